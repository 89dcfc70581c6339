/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.norvario.wbj.app.ActionURL;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 物流软件接口：公司绑定的物流系统、物流系统帐号（H5 权限）、网点城市、付款方式、取货方式、
 * 开单、发货/收货记录、托运单打印设置、运单签收图片
 */
class LogisticsApi {

    /** 物流系统里的一个网点网络（web_id），带各网点城市和员工所在的网点 */
    static class Web {
        String web_id;
        String name;
        String home_city_id;
        List<City> cities;

        City city(String cityId) {
            for (City city : cities) {
                if (city.cityID.equals(cityId)) {
                    return city;
                }
            }
            return null;
        }
    }

    /** 网点城市，地址和电话打印在托运单上 */
    static class City {
        String cityID;
        String cityName;
        String cityTypeaddress;
        String cityTypeTel;
    }

    /** 付款方式 */
    static class PayModel {
        int payModeID;
        String payModeDP;
        boolean isDefault;
    }

    /** 取货方式 */
    static class ReceiveType {
        int receiveTypeID;
        String receiveTypeDP;
        boolean isDefault;
    }

    /** 发货记录 */
    private static final int SENDER = 1;
    /** 收货记录 */
    private static final int RECEIVER = 2;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.GETSYSCOMPANY), LogisticsApi::getSysCompany);
        routes.put(Server.path(ActionURL.CHECK_H5_PERMISSION), LogisticsApi::checkH5Permission);
        routes.put(Server.path(ActionURL.GET_START_CITY), LogisticsApi::startCities);
        routes.put(Server.path(ActionURL.GET_INSTITUTION_CITY), LogisticsApi::institutionCities);
        routes.put(Server.path(ActionURL.PAY_MODEL_LIST), LogisticsApi::payModels);
        routes.put(Server.path(ActionURL.RECEIVE_TYPE_LIST), LogisticsApi::receiveTypes);
        routes.put(Server.path(ActionURL.INSERT_BILL), LogisticsApi::insertBill);
        routes.put(Server.path(ActionURL.SEND_HISTORY), LogisticsApi::sendHistory);
        routes.put(Server.path(ActionURL.SELECT_BILL_PRINT), LogisticsApi::selectBillPrint);
        routes.put(Server.path(ActionURL.MODIFY_BILL_PRINT), LogisticsApi::modifyBillPrint);
        routes.put(Server.path(ActionURL.WAYBILL_SIGN_UPLOAD), LogisticsApi::waybillSignUpload);
    }

    /** 公司绑定的物流系统：result 是绑定记录，还没绑定时为 null */
    static JsonObject getSysCompany(Request request) throws ApiException {
        Db.Company company = request.company();
        return Server.ok("获取成功", Db.logisticsBindings.get(company.company_id));
    }

    /**
     * 物流系统登录（H5 权限）：companyId、userId、mobile；公司须已绑定物流系统。
     * result 是用户在物流系统里的帐号 {userID, userName, cityID, cityName}，
     * 所在网点网络不在物流系统里时 cityID 为 "-1"（没有绑定网点）
     */
    static JsonObject checkH5Permission(Request request) throws ApiException {
        Db.User user = appUser(request);
        String mobile = request.required("mobile", "请填写手机号码");
        if (!mobile.equals(user.mobile)) {
            throw new ApiException("手机号与帐号不符");
        }
        Web web = web(user);
        Db.JzAccount account = Db.jzAccounts.get(user.user_id);
        if (account == null) {
            account = new Db.JzAccount();
            account.userID = Db.newId();
            account.user_id = user.user_id;
            Db.jzAccounts.put(user.user_id, account);
        }
        account.userName = user.name;
        City home = web == null ? null : web.city(web.home_city_id);
        account.cityID = home == null ? "-1" : home.cityID;
        account.cityName = home == null ? "" : home.cityName;
        return Server.ok("获取成功", account);
    }

    /** 始发站：userId、companyId；result 是用户所在网点网络的网点城市 */
    static JsonObject startCities(Request request) throws ApiException {
        return Server.ok("获取成功", cities(appUser(request)));
    }

    /** 到达站（网点所在城市）：userId、mobile、companyId；result 是网点网络的网点城市 */
    static JsonObject institutionCities(Request request) throws ApiException {
        return Server.ok("获取成功", cities(appUser(request)));
    }

    /** 付款方式：result 是 [{payModeID, payModeDP, isDefault}] */
    static JsonObject payModels(Request request) throws ApiException {
        appUser(request);
        return Server.ok("获取成功", Reference.get().pay_models);
    }

    /** 取货方式：result 是 [{receiveTypeID, receiveTypeDP, isDefault}] */
    static JsonObject receiveTypes(Request request) throws ApiException {
        appUser(request);
        return Server.ok("获取成功", Reference.get().receive_types);
    }

    /**
     * 开单：companyId、userId、jsonData（托运单的 JSON），filesIds（签收图片ID，逗号分隔，可无）。
     * 没填单号时按开单日期和当天序号生成。result 是 {msg, printBillCode, BillState}
     */
    static JsonObject insertBill(Request request) throws ApiException {
        Db.User user = appUser(request);
        Db.Bill bill;
        try {
            bill = new Gson().fromJson(request.required("jsonData", "缺少运单数据"), Db.Bill.class);
        } catch (JsonSyntaxException e) {
            throw new ApiException("运单数据格式不正确");
        }
        Db.JzAccount account = Db.jzAccounts.get(user.user_id);
        if (account == null || !account.userID.equals(bill.createUserID)) {
            throw new ApiException("开单人不是该帐号的物流系统用户");
        }
        Web web = web(user);
        City start = web == null || bill.startCityID == null ? null : web.city(bill.startCityID);
        City end = web == null || bill.endCityID == null ? null : web.city(bill.endCityID);
        if (start == null) {
            throw new ApiException("始发站不存在");
        }
        if (end == null) {
            throw new ApiException("到达站不存在");
        }
        if (start == end) {
            throw new ApiException("始发站和到达站不能相同");
        }
        if (isBlank(bill.goodsName)) {
            throw new ApiException("请填写货名");
        }
        if (bill.billQty == null || !bill.billQty.trim().matches("[1-9]\\d{0,5}")) {
            throw new ApiException("件数须为正整数");
        }
        if (payModel(bill.payModeID) == null) {
            throw new ApiException("付款方式不存在");
        }
        if (receiveType(bill.receiveTypeID) == null) {
            throw new ApiException("取货方式不存在");
        }
        BigDecimal total = BigDecimal.ZERO;
        for (String fee : new String[]{bill.carryMoney, bill.deliverFee, bill.otherGetFee, bill.safeIncome}) {
            if (!isBlank(fee)) {
                try {
                    total = total.add(new BigDecimal(fee.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiException("费用须为数字");
                }
            }
        }
        List<String> filesIds = new ArrayList<>();
        String files = request.param("filesIds");
        if (files != null) {
            for (String id : files.split(",")) {
                Db.SignFile file = Db.signFiles.get(id.trim());
                if (file == null || !file.company_id.equals(user.company_id)) {
                    throw new ApiException("图片不存在");
                }
                filesIds.add(file.files_id);
            }
        }

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        if (isBlank(bill.printBillCode)) {
            int seq = 1;
            for (Db.Bill other : Db.bills) {
                if (other.company_id.equals(user.company_id) && today.equals(other.billDate)) {
                    seq++;
                }
            }
            do {
                bill.printBillCode = today.replace("-", "") + String.format("%04d", seq++);
            } while (bill(user.company_id, bill.printBillCode) != null);
        } else {
            bill.printBillCode = bill.printBillCode.trim();
            if (bill(user.company_id, bill.printBillCode) != null) {
                throw new ApiException("单号已存在");
            }
        }
        bill.company_id = user.company_id;
        bill.files_ids = filesIds;
        bill.billDate = today;
        bill.startCityName = start.cityName;
        bill.endCityName = end.cityName;
        bill.getheringAmount = total.setScale(2, RoundingMode.HALF_UP).toPlainString();
        Db.bills.add(bill);

        JsonObject result = new JsonObject();
        result.addProperty("msg", "开单成功");
        result.addProperty("printBillCode", bill.printBillCode);
        result.addProperty("BillState", 1);
        return Server.ok("开单成功", result);
    }

    /**
     * 发货记录（type 1，按发货人）或收货记录（type 2，按收货人）：companyId、userId、name、mobile，
     * 名称包含 name 或电话等于 mobile 的本公司运单，新开的在前。
     * result 是 {status, msg, data:[运单]}；没有记录时拒绝
     */
    static JsonObject sendHistory(Request request) throws ApiException {
        Db.User user = appUser(request);
        String type = request.required("type", "缺少记录类型");
        int kind;
        try {
            kind = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            kind = 0;
        }
        if (kind != SENDER && kind != RECEIVER) {
            throw new ApiException("记录类型不正确");
        }
        String name = request.param("name");
        String mobile = request.param("mobile");
        if (name == null && mobile == null) {
            throw new ApiException("请填写名称或电话");
        }
        List<Db.Bill> data = new ArrayList<>();
        for (Db.Bill bill : Db.bills) {
            if (!bill.company_id.equals(user.company_id)) {
                continue;
            }
            String billName = kind == SENDER ? bill.senderName : bill.gotterName;
            String billPhone = kind == SENDER ? bill.senderPhone : bill.gotterPhone;
            if ((name != null && billName != null && billName.contains(name))
                    || (mobile != null && mobile.equals(billPhone))) {
                data.add(bill);
            }
        }
        if (data.isEmpty()) {
            throw new ApiException(kind == SENDER ? "没有发货记录" : "没有收货记录");
        }
        Collections.reverse(data);
        JsonObject result = new JsonObject();
        result.addProperty("status", "1");
        result.addProperty("msg", "查询成功");
        result.add("data", new Gson().toJsonTree(data));
        return Server.ok("查询成功", result);
    }

    /** 托运单打印设置：companyId；result 是只含本公司设置的数组（还没改过时为 1 份、无注意事项） */
    static JsonObject selectBillPrint(Request request) throws ApiException {
        return Server.ok("获取成功", Collections.singletonList(billPrint(company(request))));
    }

    /** 修改托运单打印设置：companyId，billQuantity（份数，正整数）和/或 shipperNote（发货人注意事项） */
    static JsonObject modifyBillPrint(Request request) throws ApiException {
        Db.Company company = company(request);
        String quantity = request.param("billQuantity");
        String note = request.param("shipperNote");
        if (quantity == null && note == null) {
            throw new ApiException("请填写托运单份数或发货人注意事项");
        }
        int billQuantity = 0;
        if (quantity != null) {
            if (!quantity.matches("[1-9]\\d{0,1}")) {
                throw new ApiException("托运单份数须为1到99的整数");
            }
            billQuantity = Integer.parseInt(quantity);
        }
        Db.BillPrint billPrint = billPrint(company);
        if (quantity != null) {
            billPrint.bill_quantity = billQuantity;
        }
        if (note != null) {
            billPrint.shipper_note = note;
        }
        return Server.ok("修改成功");
    }

    /**
     * 运单签收图片上传：companyId、token，文件在 image 下。
     * result 是 [{files_id, path}]，path 是图片的完整地址
     */
    static JsonObject waybillSignUpload(Request request) throws ApiException {
        String companyId = request.required("companyId", "缺少公司ID");
        String token = request.param("token");
        Db.User user = null;
        for (Db.User candidate : Db.users.values()) {
            if (token != null && token.equals(candidate.token) && companyId.equals(candidate.company_id)) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        List<Request.Upload> uploads = request.files("image");
        if (uploads.isEmpty() || uploads.get(0).bytes.length == 0) {
            throw new ApiException("请选择图片");
        }
        Request.Upload upload = uploads.get(0);
        String name = upload.filename.toLowerCase(Locale.ROOT);
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        if (!upload.contentType.startsWith("image/") && !name.matches(".*\\.(png|jpe?g)$")) {
            throw new ApiException("只能上传图片");
        }
        Db.SignFile file = new Db.SignFile();
        file.files_id = Db.newId();
        file.company_id = companyId;
        file.path = "logistics/sign/" + file.files_id + ext;
        Db.files.put(file.path, upload.bytes);
        Db.signFiles.put(file.files_id, file);

        JsonArray result = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("files_id", file.files_id);
        item.addProperty("path", ActionURL.URL + file.path);
        result.add(item);
        return Server.ok("上传成功", result);
    }

    /** app 在这些接口只送 userId 和 companyId：用户须存在且属于这家公司 */
    static Db.User appUser(Request request) throws ApiException {
        Db.User user = Db.users.get(request.required("userId", "缺少用户ID"));
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        String companyId = request.param("companyId");
        if (companyId != null && !companyId.equals(user.company_id)) {
            throw new ApiException("无权操作该公司");
        }
        return user;
    }

    private static Db.Company company(Request request) throws ApiException {
        Db.Company company = Db.companies.get(request.required("companyId", "缺少公司ID"));
        if (company == null) {
            throw new ApiException("公司不存在");
        }
        return company;
    }

    /** 用户所在的网点网络：用户自己的 web_id 优先，否则是公司绑定的；公司没绑定物流系统时拒绝 */
    private static Web web(Db.User user) throws ApiException {
        Db.LogisticsBinding binding = Db.logisticsBindings.get(user.company_id);
        if (binding == null) {
            throw new ApiException("公司未绑定物流软件");
        }
        String webId = !isBlank(user.web_id) ? user.web_id : binding.web_id;
        for (Web web : Reference.get().logistics_webs) {
            if (web.web_id.equalsIgnoreCase(webId == null ? "" : webId.trim())) {
                return web;
            }
        }
        return null;
    }

    private static List<City> cities(Db.User user) throws ApiException {
        Web web = web(user);
        return web == null ? new ArrayList<City>() : web.cities;
    }

    private static PayModel payModel(String id) {
        for (PayModel model : Reference.get().pay_models) {
            if (String.valueOf(model.payModeID).equals(id)) {
                return model;
            }
        }
        return null;
    }

    private static ReceiveType receiveType(String id) {
        for (ReceiveType type : Reference.get().receive_types) {
            if (String.valueOf(type.receiveTypeID).equals(id)) {
                return type;
            }
        }
        return null;
    }

    private static Db.Bill bill(String companyId, String printBillCode) {
        for (Db.Bill bill : Db.bills) {
            if (bill.company_id.equals(companyId) && bill.printBillCode.equals(printBillCode)) {
                return bill;
            }
        }
        return null;
    }

    private static Db.BillPrint billPrint(Db.Company company) {
        Db.BillPrint billPrint = Db.billPrints.get(company.company_id);
        if (billPrint == null) {
            billPrint = new Db.BillPrint();
            billPrint.company_id = company.company_id;
            billPrint.bill_quantity = 1;
            Db.billPrints.put(company.company_id, billPrint);
        }
        return billPrint;
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
