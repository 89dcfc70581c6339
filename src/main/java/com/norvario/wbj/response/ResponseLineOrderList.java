/*
 * A read-only holder filled from JSON. Check getRet first; the list from getResult may be null
 * when the server sends no result.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.LineOrder;

import java.io.Serializable;
import java.util.List;

/**
 * 已受理订单列表的应答：ret 为 0 时 result 是列表，否则 message 是服务器的提示
 */
public class ResponseLineOrderList implements Serializable {

    private int ret;
    private String message;
    private List<LineOrder> result;

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public List<LineOrder> getResult() {
        return result;
    }
}
