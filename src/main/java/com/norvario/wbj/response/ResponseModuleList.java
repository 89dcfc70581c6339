/*
 * Carries ret and the permitted modules. Only getRet and getResult are exposed, so callers cannot
 * read the server message through this class.
 */
package com.norvario.wbj.response;

import com.norvario.wbj.bean.ModulePermission;

import java.io.Serializable;
import java.util.List;

/**
 * 首页模块列表的应答：ret 为 0 时 result 是当前用户有权限的模块，否则 message 是服务器的提示
 */
public class ResponseModuleList implements Serializable {

    private int ret;
    private String message;
    private List<ModulePermission> result;

    public int getRet() {
        return ret;
    }

    public List<ModulePermission> getResult() {
        return result;
    }
}
