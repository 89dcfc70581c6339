/*
 * Parsed with JsonUtil.fromJson by both chat fragments. getResult can be null even when ret is 0,
 * and both callers check for that.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.Info;

import java.io.Serializable;
import java.util.List;

/**
 * 个人信息的应答（按环信账号查询，可一次查多个）：ret 为 0 时 result 是列表，否则 message 是服务器的提示
 */
public class ResponseInfo implements Serializable {

    private int ret;
    private String message;
    private List<Info> result;

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public List<Info> getResult() {
        return result;
    }
}
