/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 会员与统计接口：会员列表（按等级筛选、只看小程序用户）、会员等级、设置等级、删除会员、添加小程序用户；
 * 基本统计、订单统计、访客统计（从客户的访问和订单算出）。
 */
class MemberApi {

    private static final Pattern ID_CARD = Pattern.compile("^(\\d{17}[\\dXx]|\\d{15})$");

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.MEMBER_LIST), MemberApi::memberList);
        routes.put(Server.path(ActionURL.MEMBER_LEVEL), MemberApi::memberLevel);
        routes.put(Server.path(ActionURL.MEMBER_UPDATA), MemberApi::updateLevel);
        routes.put(Server.path(ActionURL.MEMBER_DELETE), MemberApi::deleteMember);
        routes.put(Server.path(ActionURL.MINIPROGRAM_ADD), MemberApi::addMiniProgramUser);
        routes.put(Server.path(ActionURL.JIBENTONGJI), MemberApi::basicStatistics);
        routes.put(Server.path(ActionURL.Dingdan), MemberApi::orderStatistics);
        routes.put(Server.path(ActionURL.FANGKE), MemberApi::visitorStatistics);
    }

    /**
     * 公司的会员，新来的在前：isMiniProgram 为 1 时只列小程序用户，searchItem 是逗号分隔的等级ID（空为不筛选），
     * pageNumber 是要的条数（默认 10）
     */
    static JsonObject memberList(Request request) throws ApiException {
        Db.Company company = request.company();
        boolean miniProgram = "1".equals(request.param("isMiniProgram"));
        String searchItem = request.param("searchItem");
        List<String> levelIds = searchItem == null ? null : Arrays.asList(searchItem.split(","));
        int count = 10;
        if (request.param("pageNumber") != null) {
            try {
                count = Integer.parseInt(request.param("pageNumber"));
            } catch (NumberFormatException e) {
                throw new ApiException("条数不正确");
            }
        }
        List<Db.Customer> list = new ArrayList<>();
        for (Db.Customer customer : Db.customers.values()) {
            if (customer.company_id.equals(company.company_id)
                    && (!miniProgram || customer.mini_program)
                    && (levelIds == null || levelIds.contains(customer.member_level_id))) {
                list.add(0, customer);
            }
        }
        JsonArray result = new JsonArray();
        for (Db.Customer customer : list.subList(0, Math.min(Math.max(count, 0), list.size()))) {
            result.add(member(customer));
        }
        return Server.ok("获取成功", result);
    }

    /** 会员等级 */
    static JsonObject memberLevel(Request request) throws ApiException {
        request.company();
        return Server.ok("获取成功", Reference.get().member_levels);
    }

    /** 把选中的会员（customerIds，逗号分隔）设为 memberLevelId 等级 */
    static JsonObject updateLevel(Request request) throws ApiException {
        Db.User user = request.user();
        Reference.MemberLevel level = Reference.get().memberLevel(request.required("memberLevelId", "请选择会员等级"));
        if (level == null) {
            throw new ApiException("会员等级不存在");
        }
        String customerIds = request.required("customerIds", "请选择会员");
        List<Db.Customer> chosen = new ArrayList<>();
        for (String id : customerIds.split(",")) {
            Db.Customer customer = Db.customers.get(id.trim());
            if (customer == null || !customer.company_id.equals(user.company_id)) {
                throw new ApiException("会员不存在");
            }
            chosen.add(customer);
        }
        for (Db.Customer customer : chosen) {
            customer.member_level_id = level.member_level_id;
        }
        return Server.ok("已设为" + level.member_level_name);
    }

    /** 删除公司的一个会员（app 只传 companyId 和 customerId） */
    static JsonObject deleteMember(Request request) throws ApiException {
        String companyId = request.required("companyId", "公司不存在");
        if (request.param("userId") != null && !request.user().company_id.equals(companyId)) {
            throw new ApiException("无权操作该公司");
        }
        Db.Customer customer = Db.customers.get(request.required("customerId", "会员不存在"));
        if (customer == null || !customer.company_id.equals(companyId)) {
            throw new ApiException("会员不存在");
        }
        Db.customers.remove(customer.customer_id);
        return Server.ok("删除成功");
    }

    /**
     * 添加小程序用户（app 传 companyId 和 token，须是该公司登录用户的令牌）：userName、mobile、idCard、password。
     * 已是会员的手机号开通小程序账号；result 是这个用户（会员列表的一项）
     */
    static JsonObject addMiniProgramUser(Request request) throws ApiException {
        Db.Company company = Db.companies.get(request.required("companyId", "公司不存在"));
        String token = request.param("token");
        boolean loggedIn = false;
        for (Db.User user : Db.users.values()) {
            if (company != null && company.company_id.equals(user.company_id) && token != null && token.equals(user.token)) {
                loggedIn = true;
            }
        }
        if (!loggedIn) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        String name = request.required("userName", "请输入名字");
        String mobile = request.mobile("mobile");
        String idCard = request.required("idCard", "请输入身份证");
        if (!ID_CARD.matcher(idCard).matches()) {
            throw new ApiException("身份证号格式不正确");
        }
        String password = request.required("password", "请输入密码");
        if (password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        Db.Customer customer = customerByMobile(company.company_id, mobile);
        if (customer != null && customer.mini_program) {
            throw new ApiException("该手机号已是小程序用户");
        }
        if (customer == null) {
            customer = newCustomer(company, mobile, name);
        }
        customer.customerName = name;
        customer.id_card = idCard;
        customer.mini_program = true;
        customer.setPassword(password);
        List<JsonObject> result = new ArrayList<>();
        result.add(member(customer));
        return Server.ok("添加成功", result);
    }

    /** 基本统计：昨天和全部的访问次数、订单数 */
    static JsonObject basicStatistics(Request request) throws ApiException {
        Db.Company company = request.company();
        long today = dayStart(LocalDate.now());
        long yesterday = dayStart(LocalDate.now().minusDays(1));
        int yesterCounts = 0;
        int allCounts = 0;
        for (Db.Visit visit : Db.visits) {
            if (visit.company_id.equals(company.company_id)) {
                allCounts++;
                if (visit.time >= yesterday && visit.time < today) {
                    yesterCounts++;
                }
            }
        }
        int yesterOrders = 0;
        int totalOrders = 0;
        for (Db.Order order : Db.orders.values()) {
            if (order.company_id.equals(company.company_id)) {
                totalOrders++;
                if (order.create_time >= yesterday && order.create_time < today) {
                    yesterOrders++;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("yesterCounts", yesterCounts);
        result.addProperty("allCounts", allCounts);
        result.addProperty("yesterOrders", yesterOrders);
        result.addProperty("totalOrders", totalOrders);
        return Server.ok("获取成功", result);
    }

    /** 订单统计：最近 day 天（含今天）每天下的订单数 */
    static JsonObject orderStatistics(Request request) throws ApiException {
        Db.Company company = request.company();
        List<Long> times = new ArrayList<>();
        for (Db.Order order : Db.orders.values()) {
            if (order.company_id.equals(company.company_id)) {
                times.add(order.create_time);
            }
        }
        return Server.ok("获取成功", perDay(days(request), times));
    }

    /** 访客统计：最近 day 天（含今天）每天的访问次数 */
    static JsonObject visitorStatistics(Request request) throws ApiException {
        Db.Company company = request.company();
        List<Long> times = new ArrayList<>();
        for (Db.Visit visit : Db.visits) {
            if (visit.company_id.equals(company.company_id)) {
                times.add(visit.time);
            }
        }
        return Server.ok("获取成功", perDay(days(request), times));
    }

    /** 公司里该手机号的客户，没有时为 null */
    static Db.Customer customerByMobile(String companyId, String mobile) {
        for (Db.Customer customer : Db.customers.values()) {
            if (customer.company_id.equals(companyId) && customer.mobile.equals(mobile)) {
                return customer;
            }
        }
        return null;
    }

    /** 公司的新会员：普通会员（第一个等级），有自己的环信账号 */
    static Db.Customer newCustomer(Db.Company company, String mobile, String name) {
        Db.Customer customer = new Db.Customer();
        customer.customer_id = Db.newId();
        customer.company_id = company.company_id;
        customer.mobile = mobile;
        customer.customerName = name;
        customer.hx_account = "wbjc" + customer.customer_id;
        customer.member_level_id = Reference.get().member_levels.get(0).member_level_id;
        customer.create_time = Db.now();
        Db.customers.put(customer.customer_id, customer);
        return customer;
    }

    /** 会员列表的一项（MemberInfo 的键），name 是等级名称 */
    private static JsonObject member(Db.Customer customer) {
        Reference.MemberLevel level = Reference.get().memberLevel(customer.member_level_id);
        JsonObject item = new JsonObject();
        item.addProperty("customer_id", customer.customer_id);
        item.addProperty("image", customer.image);
        item.addProperty("companyName", customer.companyName);
        item.addProperty("customerName", customer.customerName);
        item.addProperty("points", customer.points);
        item.addProperty("name", level == null ? "" : level.member_level_name);
        item.addProperty("last_login_time", customer.last_login_time);
        item.addProperty("create_time", customer.create_time);
        return item;
    }

    /** 统计的天数 day：1~90 */
    private static int days(Request request) throws ApiException {
        try {
            int days = Integer.parseInt(request.required("day", "请选择统计天数"));
            if (days >= 1 && days <= 90) {
                return days;
            }
        } catch (NumberFormatException e) {
            // 下面统一拒绝
        }
        throw new ApiException("统计天数不正确");
    }

    /** 最近 days 天（含今天，早的在前）每天落在其中的时间个数：{statistics_num, day_now（当天 0 点，毫秒）} */
    private static JsonArray perDay(int days, List<Long> times) {
        LocalDate today = LocalDate.now();
        JsonArray result = new JsonArray();
        for (int i = days - 1; i >= 0; i--) {
            long start = dayStart(today.minusDays(i));
            long end = dayStart(today.minusDays(i - 1));
            int count = 0;
            for (long time : times) {
                if (time >= start && time < end) {
                    count++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("statistics_num", String.valueOf(count));
            item.addProperty("day_now", String.valueOf(start));
            result.add(item);
        }
        return result;
    }

    private static long dayStart(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
