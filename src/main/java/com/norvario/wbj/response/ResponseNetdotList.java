/*
 * Filled from JSON and read only through getters. A ret of 0 signals success; otherwise getResult
 * may be null and getMessage explains why.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.Netdot;

import java.io.Serializable;
import java.util.List;

/**
 * 网点列表的应答：ret 为 0 时 result 是列表，否则 message 是服务器的提示
 */
public class ResponseNetdotList implements Serializable {

    private int ret;
    private String message;
    private List<Netdot> result;

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public List<Netdot> getResult() {
        return result;
    }
}
