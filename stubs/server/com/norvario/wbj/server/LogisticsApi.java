/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.util.Map;

/**
 * 物流软件接口：公司绑定的物流系统
 */
class LogisticsApi {

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.GETSYSCOMPANY), LogisticsApi::getSysCompany);
    }

    /** 公司绑定的物流系统：result 是绑定记录，还没绑定时为 null */
    static JsonObject getSysCompany(Request request) throws ApiException {
        Db.Company company = request.company();
        return Server.ok("获取成功", Db.logisticsBindings.get(company.company_id));
    }
}
