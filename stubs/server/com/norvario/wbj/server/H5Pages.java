/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.norvario.wbj.app.ActionURL;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * app 在 WebView 里打开或分享出去的网页（h5/…）：每次请求按服务器现在的数据生成纯 HTML（标题加一张表）。
 * 镖车列表（公司的熟车，凭令牌）；运单查询、运单签收、运单管理检索（运单及状态）、单车利润、网点产值
 * （物流软件的页面，像物流接口那样只凭 userId、companyId）；线路分享、优惠券分享（给公司以外的人看，不要登录）。
 */
class H5Pages {

    /** 一个网页：读请求，返回 HTML；拒绝时抛出 ApiException */
    interface Page {
        String html(Request request) throws ApiException;
    }

    private static final int BOSS = 3;
    private static final int ROUND_TRIP = 1;

    static void addTo(Map<String, Page> pages) {
        pages.put(Server.path(ActionURL.H5_DART_CAR_LIST), H5Pages::dartCarList);
        pages.put(Server.path(ActionURL.H5_ORDER_SEARCH), request -> bills(request, "运单查询"));
        pages.put(Server.path(ActionURL.H5_ORDER_RECEIVE), request -> bills(request, "运单签收"));
        pages.put(Server.path(ActionURL.H5_ORDER_MANAGE), request -> bills(request, "运单管理检索"));
        pages.put(Server.path(ActionURL.H5_SINGLE_CAR_PROFIT), H5Pages::singleCarProfit);
        pages.put(Server.path(ActionURL.H5_WDCZ), H5Pages::outletOutput);
        pages.put(Server.path(ActionURL.LINESHARE), H5Pages::lineShare);
        // YHQ_SHARE 以 "?" 结尾，后接参数
        pages.put(Server.path(ActionURL.YHQ_SHARE).replace("?", ""), H5Pages::couponShare);
    }

    /** 镖车：公司的熟车（“我的车辆”里的熟车），新加的在前 */
    static String dartCarList(Request request) throws ApiException {
        Db.Company company = request.company();
        List<String[]> rows = new ArrayList<>();
        for (Db.DriverVehicle dv : Db.driverVehicles.values()) {
            if (dv.company_id.equals(company.company_id)) {
                Db.Vehicle vehicle = Db.vehicles.get(dv.vehicle_id);
                Db.User driver = Db.users.get(dv.driver_id);
                rows.add(0, new String[]{vehicle.vehicle_number, driver.name, driver.mobile,
                        vehicle.motorcycle_type_name, vehicle.length + "米"});
            }
        }
        return page(company.name + " 镖车", new String[]{"车牌号", "司机", "电话", "车型", "车长"}, rows);
    }

    /**
     * 运单查询、签收、管理检索：用户可见的本公司运单及状态。运单在这里只会开单（开单应答的 BillState 1），
     * 没有别的状态
     */
    static String bills(Request request, String title) throws ApiException {
        List<String[]> rows = new ArrayList<>();
        for (Db.Bill bill : bills(request)) {
            rows.add(new String[]{bill.printBillCode, bill.billDate, bill.startCityName, bill.endCityName,
                    bill.senderName, bill.gotterName, bill.goodsName, bill.billQty, bill.getheringAmount, "已开单"});
        }
        return page(title, new String[]{"运单号", "开单日期", "始发站", "到达站", "发货人", "收货人", "货名", "件数",
                "合计", "状态"}, rows);
    }

    /**
     * 单车利润：运单里没有发车的车辆，按运单的接货车汇总；每单利润像开单页那样是合计减回扣
     */
    static String singleCarProfit(Request request) throws ApiException {
        Map<String, BigDecimal[]> cars = new LinkedHashMap<>();
        for (Db.Bill bill : bills(request)) {
            String car = LogisticsApi.isBlank(bill.getGoodsCarName) ? "未填接货车" : bill.getGoodsCarName.trim();
            BigDecimal[] sums = cars.computeIfAbsent(car, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            sums[0] = sums[0].add(BigDecimal.ONE);
            sums[1] = sums[1].add(amount(bill.getheringAmount));
            sums[2] = sums[2].add(amount(bill.finaIntroducer));
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, BigDecimal[]> car : cars.entrySet()) {
            BigDecimal[] sums = car.getValue();
            rows.add(new String[]{car.getKey(), sums[0].toPlainString(), money(sums[1]), money(sums[2]),
                    money(sums[1].subtract(sums[2]))});
        }
        return page("单车利润", new String[]{"接货车", "运单数", "合计", "回扣", "利润"}, rows);
    }

    /** 网点产值：按始发站（开单的网点）汇总运单的合计 */
    static String outletOutput(Request request) throws ApiException {
        Map<String, BigDecimal[]> outlets = new LinkedHashMap<>();
        for (Db.Bill bill : bills(request)) {
            BigDecimal[] sums = outlets.computeIfAbsent(bill.startCityName, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            sums[0] = sums[0].add(BigDecimal.ONE);
            sums[1] = sums[1].add(amount(bill.getheringAmount));
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, BigDecimal[]> outlet : outlets.entrySet()) {
            rows.add(new String[]{outlet.getKey(), outlet.getValue()[0].toPlainString(), money(outlet.getValue()[1])});
        }
        return page("网点产值", new String[]{"网点", "运单数", "产值"}, rows);
    }

    /** 线路分享：companyId、lineId；已删除的线路不存在 */
    static String lineShare(Request request) throws ApiException {
        Db.Line line = Db.lines.get(request.required("lineId", "缺少线路ID"));
        if (line == null || line.is_delete != 0 || !line.company_id.equals(request.param("companyId"))) {
            throw new ApiException("线路不存在");
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"线路", line.start_name + " → " + line.stop_name});
        rows.add(new String[]{"往返", line.status == ROUND_TRIP ? "往返" : "单程"});
        rows.add(new String[]{"轻货", price(line.light_cargo)});
        rows.add(new String[]{"重货", price(line.heavy_cargo)});
        rows.add(new String[]{"发站网点", institution(Db.institutions.get(line.start_institution_id))});
        rows.add(new String[]{"到站网点", institution(Db.institutions.get(line.stop_institution_id))});
        return page(Db.companies.get(line.company_id).name, null, rows);
    }

    /** 优惠券分享：companyId、couponId */
    static String couponShare(Request request) throws ApiException {
        Db.Coupon coupon = Db.coupons.get(request.required("couponId", "缺少优惠券ID"));
        if (coupon == null || !coupon.company_id.equals(request.param("companyId"))) {
            throw new ApiException("优惠券不存在");
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"优惠券", coupon.name});
        rows.add(new String[]{"面值", coupon.face_value + "元"});
        rows.add(new String[]{"使用条件", "满" + coupon.limit_money + "可用"});
        rows.add(new String[]{"有效期", coupon.effect_time1 + " 至 " + coupon.expire_time1});
        rows.add(new String[]{"剩余", (coupon.total_num - coupon.take_num) + "张"});
        rows.add(new String[]{"状态", MarketingApi.status(coupon) == 1 ? "发放中" : "已失效"});
        rows.add(new String[]{"使用说明", coupon.instructions});
        return page(Db.companies.get(coupon.company_id).name, null, rows);
    }

    /** 物流软件页面的运单：本公司的，老板看全部，其他人看始发站或到达站是自己网点城市的；新开的在前 */
    private static List<Db.Bill> bills(Request request) throws ApiException {
        Db.User user = LogisticsApi.appUser(request);
        Db.JzAccount account = Db.jzAccounts.get(user.user_id);
        String cityId = account == null ? null : account.cityID;
        List<Db.Bill> list = new ArrayList<>();
        for (Db.Bill bill : Db.bills) {
            if (bill.company_id.equals(user.company_id) && (user.role_type == BOSS
                    || (cityId != null && (cityId.equals(bill.startCityID) || cityId.equals(bill.endCityID))))) {
                list.add(0, bill);
            }
        }
        return list;
    }

    /** 网页：标题，一张表（head 为 null 时没有表头）；没有数据时写“暂无数据” */
    private static String page(String title, String[] head, List<String[]> rows) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(CompanyApi.escape(title))
                .append("</title></head><body><h1>").append(CompanyApi.escape(title)).append("</h1>");
        if (rows.isEmpty()) {
            html.append("<p>暂无数据</p>");
        } else {
            html.append("<table>");
            if (head != null) {
                html.append("<tr>");
                for (String cell : head) {
                    html.append("<th>").append(CompanyApi.escape(cell)).append("</th>");
                }
                html.append("</tr>");
            }
            for (String[] row : rows) {
                html.append("<tr>");
                for (int i = 0; i < row.length; i++) {
                    String tag = head == null && i == 0 ? "th" : "td";
                    html.append('<').append(tag).append('>').append(CompanyApi.escape(row[i])).append("</").append(tag).append('>');
                }
                html.append("</tr>");
            }
            html.append("</table>");
        }
        html.append("</body></html>");
        return html.toString();
    }

    /** 拒绝时的网页：只有原因 */
    static String refused(String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + CompanyApi.escape(message)
                + "</title></head><body><p>" + CompanyApi.escape(message) + "</p></body></html>";
    }

    private static String institution(Db.Institution institution) {
        return institution.provinceName + institution.cityName + institution.areaName + institution.address
                + " " + institution.contacts + " " + institution.contact_phone;
    }

    /** 运价：0 为面议 */
    private static String price(double price) {
        return price == 0 ? "面议" : price + "元";
    }

    /** 费用：空的或不是数字的算 0（同开单页） */
    private static BigDecimal amount(String value) {
        try {
            return LogisticsApi.isBlank(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
