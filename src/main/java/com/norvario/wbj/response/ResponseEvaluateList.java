/*
 * Fields are filled from JSON and exposed only through getters. getResult is meaningful only when
 * getRet returns 0 and may be null.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.Evaluate;

import java.io.Serializable;
import java.util.List;

/**
 * 评价列表的应答：ret 为 0 时 result 是列表，否则 message 是服务器的提示
 */
public class ResponseEvaluateList implements Serializable {

    private int ret;
    private String message;
    private List<Evaluate> result;

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public List<Evaluate> getResult() {
        return result;
    }
}
