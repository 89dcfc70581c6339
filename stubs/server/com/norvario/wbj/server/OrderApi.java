/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 订单与消息接口：订单列表、受理订单、线路评价、聊天对象的个人信息、备注。
 * <p>
 * 订单、评价和访问来自公司的小程序（不是这个 app）：客户那一边的操作是服务器自己的调用
 * （Server.visit、placeOrder、cancelOrder、evaluate，走 _server/ 路径），由 customer 执行。
 */
class OrderApi {

    private static final int BOOKED = 0;
    private static final int ACCEPTED = 1;
    private static final int CANCELLED = 2;

    /** 订单号的序号，同一秒内下的单也不重号 */
    private static int orderSeq;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.ORDERLIST), OrderApi::orderList);
        routes.put(Server.path(ActionURL.ACCEPT), OrderApi::accept);
        routes.put(Server.path(ActionURL.EVALUATELIST), OrderApi::evaluateList);
        routes.put(Server.path(ActionURL.USERINFO), OrderApi::userInfo);
        routes.put(Server.path(ActionURL.SETREMARK), OrderApi::setRemark);
    }

    /** 公司某个状态（status 0 已预约，1 已受理，2 已取消）的订单，新下的在前 */
    static JsonObject orderList(Request request) throws ApiException {
        Db.Company company = request.company();
        int status = status(request.required("status", "请选择订单状态"));
        List<Db.Order> list = new ArrayList<>();
        for (Db.Order order : Db.orders.values()) {
            if (order.company_id.equals(company.company_id) && order.status == status) {
                list.add(0, order);
            }
        }
        Gson gson = new Gson();
        JsonArray result = new JsonArray();
        for (Db.Order order : list) {
            JsonObject item = gson.toJsonTree(order).getAsJsonObject();
            Db.Customer customer = Db.customers.get(order.customer_id);
            if (customer != null) {
                item.addProperty("faceImage", customer.image);
                item.addProperty("hx_account", customer.hx_account);
            }
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    /** 受理订单：只能受理本公司已预约的订单（status 传 1） */
    static JsonObject accept(Request request) throws ApiException {
        Db.User user = request.user();
        Db.Order order = Db.orders.get(request.required("orderId", "订单不存在"));
        if (order == null || !order.company_id.equals(user.company_id)) {
            throw new ApiException("订单不存在");
        }
        if (status(request.required("status", "订单状态不正确")) != ACCEPTED) {
            throw new ApiException("订单状态不正确");
        }
        if (order.status == ACCEPTED) {
            throw new ApiException("订单已受理");
        }
        if (order.status == CANCELLED) {
            throw new ApiException("订单已取消，不能受理");
        }
        order.status = ACCEPTED;
        order.accept_time = System.currentTimeMillis();
        return Server.ok("受理成功");
    }

    /** 本公司一条线路的评价，新的在前 */
    static JsonObject evaluateList(Request request) throws ApiException {
        Db.User user = request.user();
        String lineId = request.required("lineId", "线路不存在");
        JsonArray result = new JsonArray();
        for (int i = Db.evaluations.size() - 1; i >= 0; i--) {
            Db.Evaluation evaluation = Db.evaluations.get(i);
            if (evaluation.company_id.equals(user.company_id) && evaluation.line_id.equals(lineId)) {
                Db.Customer customer = Db.customers.get(evaluation.customer_id);
                JsonObject item = new JsonObject();
                item.addProperty("nick_name", customer == null ? "" : customer.customerName);
                item.addProperty("image", customer == null ? null : customer.image);
                item.addProperty("level", evaluation.level);
                item.addProperty("content", evaluation.content);
                item.addProperty("create_time", evaluation.create_time);
                result.add(item);
            }
        }
        return Server.ok("获取成功", result);
    }

    /**
     * 按环信账号（huanxins，逗号分隔）查聊天对象（客户或 app 用户）的个人信息，按传入的顺序；
     * 带上给对方设的备注。一个也查不到时拒绝。
     */
    static JsonObject userInfo(Request request) throws ApiException {
        String huanxins = request.required("huanxins", "用户不存在");
        JsonArray result = new JsonArray();
        for (String account : huanxins.split(",")) {
            JsonObject info = info(account.trim());
            if (info != null) {
                result.add(info);
            }
        }
        if (result.size() == 0) {
            throw new ApiException("用户不存在");
        }
        return Server.ok("获取成功", result);
    }

    /** 给聊天对象（userInfoId：客户ID 或用户ID）设置备注 */
    static JsonObject setRemark(Request request) throws ApiException {
        Db.User user = request.user();
        String targetId = request.required("userInfoId", "用户不存在");
        if (!Db.customers.containsKey(targetId) && !Db.users.containsKey(targetId)) {
            throw new ApiException("用户不存在");
        }
        String memo = request.required("memo", "请设置备注");
        // 备注记在聊天对象上（查看资料页的 USERINFO 不带登录）
        Db.memos.put(targetId, memo);
        return Server.ok("备注设置成功");
    }

    /**
     * 客户在小程序上的操作（服务器自己的调用）：返回新记录的ID；违反规则时返回 "error: 原因"，
     * 不认识的调用返回 null
     */
    static String customer(String name, Request request) {
        try {
            switch (name) {
                case "visit":
                    return visit(request);
                case "placeOrder":
                    return placeOrder(request);
                case "cancelOrder":
                    return cancelOrder(request);
                case "evaluate":
                    return evaluate(request);
                default:
                    return null;
            }
        } catch (ApiException e) {
            return "error: " + e.getMessage();
        }
    }

    /**
     * 客户访问一次公司的小程序：companyId、mobile，可带 name、companyName（客户的公司）、
     * time（访问时间，毫秒，默认现在）。第一次来的客户成为公司的会员。返回客户ID
     */
    private static String visit(Request request) throws ApiException {
        Db.Company company = company(request);
        long time = time(request);
        Db.Customer customer = customer(company, request, time);
        Db.Visit visit = new Db.Visit();
        visit.company_id = company.company_id;
        visit.customer_id = customer.customer_id;
        visit.time = time;
        Db.visits.add(visit);
        return customer.customer_id;
    }

    /**
     * 客户在线路上下单：companyId、mobile（发货人电话）、sender（发货人）、lineId、startCityName、
     * stopCityName、goods，可带 volume、weight、quantity、address、receiver、receiverPhone、remarks、
     * time（下单时间，毫秒）。返回订单ID
     */
    private static String placeOrder(Request request) throws ApiException {
        Db.Company company = company(request);
        long time = time(request);
        Db.Order order = new Db.Order();
        order.sender = request.required("sender", "请填写发货人");
        order.line_id = request.required("lineId", "请选择线路");
        order.startCityName = request.required("startCityName", "请选择始发地");
        order.stopCityName = request.required("stopCityName", "请选择目的地");
        order.goods = request.required("goods", "请填写货物");
        Db.Customer customer = customer(company, request, time);
        order.order_id = Db.newId();
        order.order_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + String.format("%04d", ++orderSeq % 10000);
        order.company_id = company.company_id;
        order.customer_id = customer.customer_id;
        order.status = BOOKED;
        order.sender_phone = customer.mobile;
        order.volume = request.param("volume");
        order.weight = request.param("weight");
        order.quantity = request.param("quantity");
        order.address = request.param("address");
        order.receiver = request.param("receiver");
        order.receiver_phone = request.param("receiverPhone");
        order.remarks = request.param("remarks");
        order.create_time = time;
        Db.orders.put(order.order_id, order);
        return order.order_id;
    }

    /** 客户取消订单（orderId）：公司受理前才能取消 */
    private static String cancelOrder(Request request) throws ApiException {
        Db.Order order = Db.orders.get(request.required("orderId", "订单不存在"));
        if (order == null) {
            throw new ApiException("订单不存在");
        }
        if (order.status != BOOKED) {
            throw new ApiException(order.status == ACCEPTED ? "订单已受理，不能取消" : "订单已取消");
        }
        order.status = CANCELLED;
        return order.order_id;
    }

    /** 客户评价已受理的订单（orderId、level 1~5、content），一个订单评价一次。返回评价ID */
    private static String evaluate(Request request) throws ApiException {
        Db.Order order = Db.orders.get(request.required("orderId", "订单不存在"));
        if (order == null) {
            throw new ApiException("订单不存在");
        }
        if (order.status != ACCEPTED) {
            throw new ApiException("订单受理后才能评价");
        }
        for (Db.Evaluation evaluation : Db.evaluations) {
            if (evaluation.order_id.equals(order.order_id)) {
                throw new ApiException("该订单已评价");
            }
        }
        int level;
        try {
            level = Integer.parseInt(request.required("level", "请选择评价等级"));
        } catch (NumberFormatException e) {
            level = 0;
        }
        if (level < 1 || level > 5) {
            throw new ApiException("评价等级为1~5");
        }
        Db.Evaluation evaluation = new Db.Evaluation();
        evaluation.evaluate_id = Db.newId();
        evaluation.order_id = order.order_id;
        evaluation.line_id = order.line_id;
        evaluation.company_id = order.company_id;
        evaluation.customer_id = order.customer_id;
        evaluation.level = level;
        evaluation.content = request.param("content");
        evaluation.create_time = Db.now();
        Db.evaluations.add(evaluation);
        return evaluation.evaluate_id;
    }

    /** 公司的客户（按手机号），第一次来时建立（普通会员）；记下最近登录时间和新填的名字 */
    private static Db.Customer customer(Db.Company company, Request request, long time) throws ApiException {
        String mobile = request.mobile("mobile");
        String name = request.param("name") != null ? request.param("name") : request.param("sender");
        Db.Customer customer = MemberApi.customerByMobile(company.company_id, mobile);
        if (customer == null) {
            customer = MemberApi.newCustomer(company, mobile, name == null ? mobile : name);
        } else if (name != null) {
            customer.customerName = name;
        }
        if (request.param("companyName") != null) {
            customer.companyName = request.param("companyName");
        }
        customer.last_login_time = Math.max(customer.last_login_time, time);
        return customer;
    }

    private static Db.Company company(Request request) throws ApiException {
        Db.Company company = Db.companies.get(request.required("companyId", "公司不存在"));
        if (company == null) {
            throw new ApiException("公司不存在");
        }
        return company;
    }

    private static long time(Request request) throws ApiException {
        String time = request.param("time");
        try {
            return time == null ? System.currentTimeMillis() : Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new ApiException("时间格式不正确");
        }
    }

    private static int status(String value) throws ApiException {
        try {
            int status = Integer.parseInt(value);
            if (status >= BOOKED && status <= CANCELLED) {
                return status;
            }
        } catch (NumberFormatException e) {
            // 下面统一拒绝
        }
        throw new ApiException("订单状态不正确");
    }

    /** 环信账号对应的客户或用户的个人信息（带上给对方设的备注），没有时为 null */
    private static JsonObject info(String account) {
        JsonObject info = new JsonObject();
        Db.Customer found = null;
        for (Db.Customer customer : Db.customers.values()) {
            // 同一个环信账号只属于一个客户
            if (account.equals(customer.hx_account)) {
                found = customer;
                break;
            }
        }
        if (found != null) {
            info.addProperty("user_id", found.customer_id);
            info.addProperty("name", found.customerName);
            info.addProperty("mobile", found.mobile);
            info.addProperty("companyName", found.companyName);
            info.addProperty("image", found.image);
        } else {
            Db.User user = null;
            for (Db.User candidate : Db.users.values()) {
                if (account.equals(candidate.hx_account)) {
                    user = candidate;
                    break;
                }
            }
            if (user == null) {
                return null;
            }
            Db.Company company = Db.companies.get(user.company_id);
            info.addProperty("user_id", user.user_id);
            info.addProperty("name", user.name);
            info.addProperty("mobile", user.mobile);
            info.addProperty("companyName", company == null ? null : company.name);
        }
        info.addProperty("hx_account", account);
        info.addProperty("memo", Db.memos.get(info.get("user_id").getAsString()));
        return info;
    }
}
