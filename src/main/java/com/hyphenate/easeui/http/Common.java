/*
 * Shared constants for HTTP replies, paging and item categories. HttpUtil reads STATUS and MSG as
 * the JSON field names it inspects in every response body.
 */
package com.hyphenate.easeui.http;

public class Common {

    /**
     * These are status code values. HttpUtil's response callback decides success by comparing the
     * ret field with 0, not with these values.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_SYSTEM_ERROR = 99;
    public static final int STATUS_LOGOUT = 88;
    public static final int PICTURE_TOTAL_COUNT = 10000;
    /** 每次查询图片时加载的图片数量 **/
    public static final int PICTURE_COUNT_PER_LOAD = 30;

    public static final int COLUMN_COUNT = 4;
    /**
     * These are JSON field names. HttpUtil reads STATUS as the result code and shows MSG as a
     * toast when that code is not 0.
     */
    public static final String STATUS = "ret";
    public static final String MSG = "message";
    public static final String ERRMSG = "errMsg";
    public static final String RESULT = "result";

    public static final int ALL = 0;//所有

    public static final int PRODUCT= 1;//产品

    /** 消息delay**/
    public static final int MESSAGE_DELAY=200;
    public static final int  HANDLER_WHAT=1;
    /** 加密key**/
    public static final String KEY="YOUR_KEY_HERE";

    /**
     * Many of these share a value; for example NEWS, MERCHANT, SYSTEM, CHAT and SELLING are all 1.
     * They cannot be told apart by value alone, so each must only be compared within one context.
     */
    public static final int SEVEN=0;
    public static final int THIRTY=1;
    public static final int OFF=3;
    public static final int NEWS=1;
    public static final int MERCHANT=1;
    public static final int SYSTEM=1;
    public static final int CHAT=1;
    public static final int SELLING=1;
    public static final int ORDER=2;
    public static final int PENDING=2;
    public static final int NUM=2;
    public static final int PRICE=3;
    public static final int MERCHNAT=2;
    public static final int CLIENT=2;

    public static final int PARAMETER=0;
}
