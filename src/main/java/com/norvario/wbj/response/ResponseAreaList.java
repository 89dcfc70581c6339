/*
 * Has only getters, so its fields are set by a reflective JSON parser. Callers check getRet before
 * reading getResult, which may be null.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.Area;

import java.io.Serializable;
import java.util.List;

/**
 * 地区列表的应答：ret 为 0 时 result 是列表，否则 message 是服务器的提示
 */
public class ResponseAreaList implements Serializable {

    private int ret;
    private String message;
    private List<Area> result;

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public List<Area> getResult() {
        return result;
    }
}
