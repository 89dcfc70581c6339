/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 车辆接口。公司一侧：车型、查司机手机号、注册/添加熟车、熟车列表、请求定位、订单监控、结束订单、
 * 车辆历史订单；司机一侧：定位中的订单、位置上报、位置记录、位置消息、合作物流与监控开关、历史订单、
 * 自己的车辆信息。
 */
class VehicleApi {

    private static final String DRIVER = "driver";
    private static final int BOSS = 3;
    /** 定位中 */
    private static final int LOCATING = 1;
    /** 未定位 */
    private static final int NOT_LOCATING = 2;
    /** 订单已结束 */
    private static final int FINISHED = -1;
    private static final int SWITCH_ON = 1;
    private static final int SWITCH_OFF = -1;

    private static final Gson GSON = new Gson();
    private static int orderSeq;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.TODAYTYPE), VehicleApi::carTypes);
        routes.put(Server.path(ActionURL.REGISTER_VEHICLE), VehicleApi::registerVehicle);
        routes.put(Server.path(ActionURL.CHECK_VEHICLE), VehicleApi::checkVehicle);
        routes.put(Server.path(ActionURL.ADD_VEHICLE), VehicleApi::addVehicle);
        routes.put(Server.path(ActionURL.MYVEHICLE_LIST), VehicleApi::myVehicleList);
        routes.put(Server.path(ActionURL.REQUEST_POSITION), VehicleApi::requestPosition);
        routes.put(Server.path(ActionURL.ORDER_MONITOR), VehicleApi::orderMonitor);
        routes.put(Server.path(ActionURL.FINISH_ORDER_MONITOR), VehicleApi::finishOrderMonitor);
        routes.put(Server.path(ActionURL.VEHICLE_HISTORY_ORDER), VehicleApi::vehicleHistoryOrder);
        routes.put(Server.path(ActionURL.ORDERVEHICLE), VehicleApi::orderVehicle);
        routes.put(Server.path(ActionURL.DRIVER_HISTORY_ORDER), VehicleApi::driverHistoryOrder);
        routes.put(Server.path(ActionURL.HEART_BEAT), VehicleApi::heartBeat);
        routes.put(Server.path(ActionURL.POSITIONHISTORY), VehicleApi::positionHistory);
        routes.put(Server.path(ActionURL.POSITION_MESSAGE), VehicleApi::positionMessage);
        routes.put(Server.path(ActionURL.DELETE_MESSAGE), VehicleApi::deleteMessage);
        routes.put(Server.path(ActionURL.COOPERATE_COMPANY), VehicleApi::cooperateCompany);
        routes.put(Server.path(ActionURL.TOGGLE_MONITOR), VehicleApi::toggleMonitor);
        routes.put(Server.path(ActionURL.MYVEHICLEINFO), VehicleApi::myVehicleInfo);
        routes.put(Server.path(ActionURL.MODMYCAR), VehicleApi::modifyMyVehicle);
    }

    /** 车型列表 */
    static JsonObject carTypes(Request request) throws ApiException {
        request.user();
        return Server.ok("获取成功", Reference.get().vehicle_types);
    }

    /** 注册熟车：公司账号为司机建账号（type driver，可用手机号和密码登录）和车辆，车辆即成为该公司的熟车 */
    static JsonObject registerVehicle(Request request) throws ApiException {
        Db.Company company = request.company();
        if (DRIVER.equals(request.user().type)) {
            throw new ApiException("司机账号不能注册熟车");
        }
        String mobile = request.mobile("mobile");
        String password = request.required("password", "请填写密码");
        if (password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        Reference.VehicleType type = vehicleType(request);
        String name = request.required("name", "请填写姓名");
        String vehicleNumber = request.required("vehicleNumber", "请填写车牌号");
        double length = length(request);
        if (Db.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册");
        }

        Db.User driver = new Db.User();
        driver.user_id = Db.newId();
        driver.company_id = company.company_id;
        driver.mobile = mobile;
        driver.name = name;
        driver.type = DRIVER;
        driver.hx_account = "wbj" + driver.user_id;
        driver.setPassword(password);
        Db.users.put(driver.user_id, driver);

        Db.Vehicle vehicle = new Db.Vehicle();
        vehicle.vehicle_id = Db.newId();
        vehicle.driver_id = driver.user_id;
        vehicle.company_id = company.company_id;
        vehicle.name = name;
        vehicle.mobile = mobile;
        vehicle.vehicle_number = vehicleNumber;
        vehicle.motorcycle_type_id = type.motorcycle_type_id;
        vehicle.motorcycle_type_name = type.motorcycle_type_name;
        vehicle.length = length;
        Db.vehicles.put(vehicle.vehicle_id, vehicle);
        link(company, vehicle);
        return Server.ok("注册成功");
    }

    /** 按手机号查司机：result 是该司机的车辆（VehicleInfo）；不是司机的手机号得到空列表 */
    static JsonObject checkVehicle(Request request) throws ApiException {
        companyUser(request.user());
        String mobile = request.mobile("mobile");
        Db.User driver = Db.userByMobile(mobile);
        List<Db.Vehicle> result = new ArrayList<>();
        if (driver != null && DRIVER.equals(driver.type)) {
            result = vehiclesOf(driver.user_id);
        }
        return Server.ok("查询成功", result);
    }

    /** 添加熟车：把已注册司机的车辆加为本公司的熟车（不带 userId，凭令牌） */
    static JsonObject addVehicle(Request request) throws ApiException {
        Db.Company company = tokenCompany(request);
        Db.Vehicle vehicle = Db.vehicles.get(request.required("vehicleId", "请选择车辆"));
        if (vehicle == null || !vehicle.driver_id.equals(request.param("driverId"))) {
            throw new ApiException("车辆不存在");
        }
        if (linkOf(company.company_id, vehicle.vehicle_id) != null) {
            throw new ApiException("该车辆已在熟车列表中");
        }
        link(company, vehicle);
        return Server.ok("添加成功");
    }

    /** 熟车列表（MyVehicle），新加的在前；typeId 按车型筛选 */
    static JsonObject myVehicleList(Request request) throws ApiException {
        Db.Company company = companyUser(request);
        String typeId = request.param("typeId");
        List<JsonObject> rows = new ArrayList<>();
        for (Db.DriverVehicle dv : Db.driverVehicles.values()) {
            Db.Vehicle vehicle = Db.vehicles.get(dv.vehicle_id);
            if (!dv.company_id.equals(company.company_id)
                    || (typeId != null && !typeId.equals(vehicle.motorcycle_type_id))) {
                continue;
            }
            Db.User driver = Db.users.get(dv.driver_id);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", driver.user_id);
            row.addProperty("driver_vehicle_id", dv.driver_vehicle_id);
            row.addProperty("vehicle_number", vehicle.vehicle_number);
            row.addProperty("name", driver.name);
            row.addProperty("mobile", driver.mobile);
            row.addProperty("motorcycle_type_name", vehicle.motorcycle_type_name);
            row.addProperty("length", vehicle.length);
            row.addProperty("hx_account", driver.hx_account);
            row.addProperty("monitor_switch", dv.monitor_switch);
            rows.add(row);
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /**
     * 请求定位：司机须允许本公司监控。不带 orderVehicleId 时为熟车新建一个订单车辆，
     * 带着时让停止定位的订单继续定位；司机收到一条位置消息和一条推送（retCode 1），之后每 period 分钟上报一次位置。
     */
    static JsonObject requestPosition(Request request) throws ApiException {
        Db.User user = request.user();
        Db.Company company = companyUser(request);
        int period;
        try {
            period = Integer.parseInt(request.required("period", "请选择定位周期"));
        } catch (NumberFormatException e) {
            throw new ApiException("定位周期格式不正确");
        }
        if (period <= 0) {
            throw new ApiException("定位周期格式不正确");
        }
        Db.DriverVehicle dv = Db.driverVehicles.get(request.required("driverVehicleId", "请选择车辆"));
        if (dv == null || !dv.company_id.equals(company.company_id)) {
            throw new ApiException("该车辆不是本公司的熟车");
        }
        if (dv.monitor_switch != SWITCH_ON) {
            throw new ApiException("该司机设置不允许监控");
        }
        Db.OrderVehicle order;
        String orderVehicleId = request.param("orderVehicleId");
        if (orderVehicleId != null) {
            order = Db.orderVehicles.get(orderVehicleId);
            if (order == null || !order.driver_vehicle_id.equals(dv.driver_vehicle_id)) {
                throw new ApiException("订单不存在");
            }
            if (order.status == FINISHED) {
                throw new ApiException("订单已结束");
            }
            if (order.position_status == LOCATING) {
                throw new ApiException("该车辆正在定位中");
            }
        } else {
            for (Db.OrderVehicle o : Db.orderVehicles.values()) {
                if (o.driver_vehicle_id.equals(dv.driver_vehicle_id) && o.position_status == LOCATING) {
                    throw new ApiException("该车辆正在定位中");
                }
            }
            order = new Db.OrderVehicle();
            order.order_vehicle_id = Db.newId();
            order.order_number = "DW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq % 10000);
            order.company_id = company.company_id;
            order.driver_vehicle_id = dv.driver_vehicle_id;
            order.driver_id = dv.driver_id;
            order.vehicle_id = dv.vehicle_id;
            order.create_time = System.currentTimeMillis();
            Db.orderVehicles.put(order.order_vehicle_id, order);
        }
        order.request_user_id = user.user_id;
        order.period = period;
        order.position_status = LOCATING;
        String content = company.name + "请求您的位置，订单" + order.order_number + "每" + period + "分钟上报一次";
        message(order, user, "请求定位", content);
        JsonObject push = pushMessage(1, content);
        push.addProperty("orderVehicleId", order.order_vehicle_id);
        push.addProperty("period", period);
        push(order.driver_id, push);
        return Server.ok("请求定位成功");
    }

    /** 订单监控（OrderMonitor）：positionStatus 1 定位中，2 未定位（含已结束的），新建的在前 */
    static JsonObject orderMonitor(Request request) throws ApiException {
        Db.Company company = companyUser(request);
        int positionStatus = intParam(request, "positionStatus", LOCATING);
        List<JsonObject> rows = new ArrayList<>();
        for (Db.OrderVehicle order : Db.orderVehicles.values()) {
            if (order.company_id.equals(company.company_id) && order.position_status == positionStatus) {
                rows.add(orderMonitorRow(order));
            }
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /** 结束订单：订单不再定位，司机收到一条位置消息和一条推送（retCode 2）（不带 userId，凭令牌） */
    static JsonObject finishOrderMonitor(Request request) throws ApiException {
        Db.User user = tokenUser(request);
        Db.Company company = companyUser(user);
        Db.OrderVehicle order = Db.orderVehicles.get(request.required("orderVehicleId", "请选择订单"));
        if (order == null || !order.company_id.equals(company.company_id)) {
            throw new ApiException("订单不存在");
        }
        if (order.status == FINISHED) {
            throw new ApiException("订单已结束");
        }
        order.status = FINISHED;
        order.position_status = NOT_LOCATING;
        String content = company.name + "已结束订单" + order.order_number + "，不再需要上报位置";
        message(order, user, "结束定位", content);
        JsonObject push = pushMessage(2, content);
        push.addProperty("orderVehicleId", order.order_vehicle_id);
        push(order.driver_id, push);
        return Server.ok("订单已结束");
    }

    /** 一辆熟车在本公司的历史订单（OrderMonitor）：userId 是司机的用户ID，公司账号凭令牌 */
    static JsonObject vehicleHistoryOrder(Request request) throws ApiException {
        Db.Company company = tokenCompany(request);
        String driverId = request.required("userId", "请选择司机");
        List<JsonObject> rows = new ArrayList<>();
        for (Db.OrderVehicle order : Db.orderVehicles.values()) {
            if (order.company_id.equals(company.company_id) && order.driver_id.equals(driverId)) {
                rows.add(orderMonitorRow(order));
            }
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /** 司机的订单车辆（OrderVehicle）：positionStatus 筛选定位状态，已结束的不列出 */
    static JsonObject orderVehicle(Request request) throws ApiException {
        Db.User driver = request.user();
        int positionStatus = intParam(request, "positionStatus", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (Db.OrderVehicle order : Db.orderVehicles.values()) {
            if (order.driver_id.equals(driver.user_id) && order.status != FINISHED
                    && (positionStatus == 0 || positionStatus == order.position_status)) {
                rows.add(orderVehicleRow(order));
            }
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /** 司机在一家合作物流的历史订单（OrderVehicle），companyId 是那家公司 */
    static JsonObject driverHistoryOrder(Request request) throws ApiException {
        Db.User driver = request.user();
        String companyId = request.required("companyId", "请选择公司");
        List<JsonObject> rows = new ArrayList<>();
        for (Db.OrderVehicle order : Db.orderVehicles.values()) {
            if (order.driver_id.equals(driver.user_id) && order.company_id.equals(companyId)) {
                rows.add(orderVehicleRow(order));
            }
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /** 司机上报位置：只接受自己的、正在定位中的订单 */
    static JsonObject heartBeat(Request request) throws ApiException {
        Db.User driver = request.user();
        Db.OrderVehicle order = Db.orderVehicles.get(request.required("orderVehicleId", "请选择订单"));
        if (order == null || !order.driver_id.equals(driver.user_id)) {
            throw new ApiException("订单不存在");
        }
        if (order.status == FINISHED || order.position_status != LOCATING) {
            throw new ApiException("该订单未在定位中");
        }
        Db.Track track = new Db.Track();
        try {
            track.latitude = Double.parseDouble(request.required("latitude", "缺少纬度"));
            track.longitude = Double.parseDouble(request.required("longitude", "缺少经度"));
        } catch (NumberFormatException e) {
            throw new ApiException("经纬度格式不正确");
        }
        track.order_vehicle_id = order.order_vehicle_id;
        track.address = request.param("address");
        track.create_time = System.currentTimeMillis();
        Db.tracks.add(track);
        order.last_address = track.address;
        order.last_time = track.create_time;
        return Server.ok("上报成功");
    }

    /** 订单车辆的位置记录（Track），新的在前；订单的司机和下单公司的账号可看 */
    static JsonObject positionHistory(Request request) throws ApiException {
        Db.User user = request.user();
        Db.OrderVehicle order = Db.orderVehicles.get(request.required("orderVehicleId", "请选择订单"));
        boolean visible = order != null && (DRIVER.equals(user.type)
                ? order.driver_id.equals(user.user_id) : order.company_id.equals(user.company_id));
        if (!visible) {
            throw new ApiException("订单不存在");
        }
        List<Db.Track> rows = new ArrayList<>();
        for (Db.Track track : Db.tracks) {
            if (track.order_vehicle_id.equals(order.order_vehicle_id)) {
                rows.add(track);
            }
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /** 司机的位置消息（PositionMessage），新的在前 */
    static JsonObject positionMessage(Request request) throws ApiException {
        Db.User driver = request.user();
        List<Db.PositionMessage> rows = new ArrayList<>();
        for (Db.PositionMessage message : Db.positionMessages.values()) {
            if (message.driver_user_id.equals(driver.user_id)) {
                rows.add(message);
            }
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /** 删除自己的一条位置消息 */
    static JsonObject deleteMessage(Request request) throws ApiException {
        Db.User driver = request.user();
        Db.PositionMessage message = Db.positionMessages.get(request.required("pushId", "请选择消息"));
        if (message == null || !message.driver_user_id.equals(driver.user_id)) {
            throw new ApiException("消息不存在");
        }
        Db.positionMessages.remove(message.push_id);
        return Server.ok("删除成功");
    }

    /** 司机的合作物流（CooperateCompany）：把司机的车加为熟车的公司，联系人是公司的老板账号 */
    static JsonObject cooperateCompany(Request request) throws ApiException {
        Db.User driver = request.user();
        List<JsonObject> rows = new ArrayList<>();
        for (Db.DriverVehicle dv : Db.driverVehicles.values()) {
            if (!dv.driver_id.equals(driver.user_id)) {
                continue;
            }
            Db.Company company = Db.companies.get(dv.company_id);
            Db.User contact = contact(company);
            JsonObject row = new JsonObject();
            row.addProperty("companyId", company.company_id);
            row.addProperty("companyName", company.name);
            row.addProperty("logo", company.logo);
            row.addProperty("name", contact == null ? null : contact.name);
            row.addProperty("mobile", contact == null ? null : contact.mobile);
            row.addProperty("hx_account", contact == null ? null : contact.hx_account);
            row.addProperty("driverId", dv.driver_id);
            row.addProperty("driverVehicleId", dv.driver_vehicle_id);
            row.addProperty("monitor_switch", dv.monitor_switch);
            rows.add(row);
        }
        Collections.reverse(rows);
        return Server.ok("获取成功", page(rows, request));
    }

    /**
     * 司机开关一家公司的监控（不带 userId，凭令牌）：monitorSwitch 是开关现在的值，改成相反的；
     * 关闭时该公司对这辆车正在定位的订单停止定位。公司的账号都收到一条推送（retCode 3）
     */
    static JsonObject toggleMonitor(Request request) throws ApiException {
        Db.User driver = tokenUser(request);
        Db.DriverVehicle dv = Db.driverVehicles.get(request.required("driverVehicleId", "请选择公司"));
        if (dv == null || !dv.driver_id.equals(driver.user_id)) {
            throw new ApiException("合作关系不存在");
        }
        if (intParam(request, "monitorSwitch", dv.monitor_switch) == SWITCH_ON) {
            dv.monitor_switch = SWITCH_OFF;
            for (Db.OrderVehicle order : Db.orderVehicles.values()) {
                if (order.driver_vehicle_id.equals(dv.driver_vehicle_id) && order.position_status == LOCATING) {
                    order.position_status = NOT_LOCATING;
                }
            }
            pushToCompany(dv.company_id, pushMessage(3, "司机" + driver.name + "已关闭监控"));
            return Server.ok("已关闭监控");
        }
        dv.monitor_switch = SWITCH_ON;
        pushToCompany(dv.company_id, pushMessage(3, "司机" + driver.name + "已开启监控"));
        return Server.ok("已开启监控");
    }

    /** 司机自己的车辆（VehicleInfo） */
    static JsonObject myVehicleInfo(Request request) throws ApiException {
        return Server.ok("获取成功", vehiclesOf(request.user().user_id));
    }

    /** 司机修改自己的车辆信息（姓名也改到司机账号上） */
    static JsonObject modifyMyVehicle(Request request) throws ApiException {
        Db.User driver = request.user();
        Db.Vehicle vehicle = Db.vehicles.get(request.required("vehicleId", "请选择车辆"));
        if (vehicle == null || !vehicle.driver_id.equals(driver.user_id)) {
            throw new ApiException("车辆不存在");
        }
        Reference.VehicleType type = vehicleType(request);
        String name = request.required("name", "请填写姓名");
        String vehicleNumber = request.required("vehicleNumber", "请填写车牌号");
        double length = length(request);
        vehicle.motorcycle_type_id = type.motorcycle_type_id;
        vehicle.motorcycle_type_name = type.motorcycle_type_name;
        vehicle.name = name;
        vehicle.vehicle_number = vehicleNumber;
        vehicle.length = length;
        driver.name = name;
        return Server.ok("保存成功");
    }

    // ---------------------------------------------------------------------------------------

    /** 登录用户须是公司账号，返回其公司 */
    private static Db.Company companyUser(Request request) throws ApiException {
        Db.Company company = request.company();
        companyUser(request.user());
        return company;
    }

    private static Db.Company companyUser(Db.User user) throws ApiException {
        if (DRIVER.equals(user.type)) {
            throw new ApiException("司机账号不能管理熟车");
        }
        Db.Company company = Db.companies.get(user.company_id);
        if (company == null) {
            throw new ApiException("公司不存在");
        }
        return company;
    }

    /** 按令牌找登录用户：这几个接口不带 userId，或 userId 是别人的 */
    private static Db.User tokenUser(Request request) throws ApiException {
        String token = request.param("token");
        if (token != null) {
            for (Db.User user : Db.users.values()) {
                if (token.equals(user.token)) {
                    return user;
                }
            }
        }
        throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效，请重新登录");
    }

    /** 凭令牌的公司账号；传了 companyId 时须是它的公司 */
    private static Db.Company tokenCompany(Request request) throws ApiException {
        Db.User user = tokenUser(request);
        String companyId = request.param("companyId");
        if (companyId != null && !companyId.equals(user.company_id)) {
            throw new ApiException("无权操作该公司");
        }
        return companyUser(user);
    }

    private static Reference.VehicleType vehicleType(Request request) throws ApiException {
        Reference.VehicleType type = Reference.get().vehicleType(request.required("motorcycleTypeId", "请选择车型"));
        if (type == null) {
            throw new ApiException("车型不存在");
        }
        return type;
    }

    private static double length(Request request) throws ApiException {
        double length;
        try {
            length = Double.parseDouble(request.required("length", "请填写车长"));
        } catch (NumberFormatException e) {
            throw new ApiException("车长格式不正确");
        }
        if (length <= 0) {
            throw new ApiException("车长格式不正确");
        }
        return length;
    }

    /** 车辆成为公司的熟车，司机默认允许监控 */
    private static void link(Db.Company company, Db.Vehicle vehicle) {
        Db.DriverVehicle dv = new Db.DriverVehicle();
        dv.driver_vehicle_id = Db.newId();
        dv.company_id = company.company_id;
        dv.driver_id = vehicle.driver_id;
        dv.vehicle_id = vehicle.vehicle_id;
        dv.monitor_switch = SWITCH_ON;
        dv.create_time = System.currentTimeMillis();
        Db.driverVehicles.put(dv.driver_vehicle_id, dv);
    }

    private static Db.DriverVehicle linkOf(String companyId, String vehicleId) {
        for (Db.DriverVehicle dv : Db.driverVehicles.values()) {
            if (dv.company_id.equals(companyId) && dv.vehicle_id.equals(vehicleId)) {
                return dv;
            }
        }
        return null;
    }

    private static List<Db.Vehicle> vehiclesOf(String driverId) {
        List<Db.Vehicle> list = new ArrayList<>();
        for (Db.Vehicle vehicle : Db.vehicles.values()) {
            if (vehicle.driver_id.equals(driverId)) {
                list.add(vehicle);
            }
        }
        return list;
    }

    /** 公司的联系人：老板账号 */
    private static Db.User contact(Db.Company company) {
        for (Db.User user : Db.users.values()) {
            if (company.company_id.equals(user.company_id) && !DRIVER.equals(user.type) && user.role_type == BOSS) {
                return user;
            }
        }
        return null;
    }

    /** 给订单的司机发一条位置消息 */
    private static void message(Db.OrderVehicle order, Db.User from, String title, String content) {
        Db.PositionMessage message = new Db.PositionMessage();
        message.push_id = Db.newId();
        message.driver_user_id = order.driver_id;
        message.from_user_id = from.user_id;
        message.order_vehicle_id = order.order_vehicle_id;
        message.title = title;
        message.content = content;
        message.position_status = order.position_status;
        message.period = order.period;
        message.status = order.status;
        message.create_time = System.currentTimeMillis();
        message.modify_time = message.create_time;
        Db.positionMessages.put(message.push_id, message);
    }

    /** 推送消息（RequestPositionPushMsg、FinishOrderPushMessage、ToggleMonitorPushMessage 的键） */
    private static JsonObject pushMessage(int retCode, String message) {
        JsonObject push = new JsonObject();
        push.addProperty("retCode", retCode);
        push.addProperty("message", message);
        return push;
    }

    /**
     * 推送给别名为 alias 的 app（登录时 app 把用户ID设为别名）：自定义消息，附加字段是只有一个键的 JSON，
     * 值就是推送消息的 JSON（app 把附加字段的值连起来读）。服务器和 app 在同一个 JVM 里，交给推送的替身。
     */
    private static void push(String alias, JsonObject push) {
        JsonObject extras = new JsonObject();
        extras.addProperty("msg", push.toString());
        JPushInterface.pushMessage(alias, push.get("message").getAsString(), extras.toString());
    }

    /** 推送给公司的每个账号（不含司机） */
    private static void pushToCompany(String companyId, JsonObject push) {
        for (Db.User user : Db.users.values()) {
            if (companyId.equals(user.company_id) && !DRIVER.equals(user.type)) {
                push(user.user_id, push);
            }
        }
    }

    /** OrderMonitor 的键（length 在 app 里是整数，不发） */
    private static JsonObject orderMonitorRow(Db.OrderVehicle order) {
        Db.Vehicle vehicle = Db.vehicles.get(order.vehicle_id);
        Db.User driver = Db.users.get(order.driver_id);
        Db.DriverVehicle dv = Db.driverVehicles.get(order.driver_vehicle_id);
        JsonObject row = new JsonObject();
        row.addProperty("order_vehicle_id", order.order_vehicle_id);
        row.addProperty("order_number", order.order_number);
        row.addProperty("company_id", order.company_id);
        row.addProperty("driver_vehicle_id", order.driver_vehicle_id);
        row.addProperty("user_id", driver.user_id);
        row.addProperty("name", driver.name);
        row.addProperty("mobile", driver.mobile);
        row.addProperty("hx_account", driver.hx_account);
        row.addProperty("vehicle_id", vehicle.vehicle_id);
        row.addProperty("vehicle_number", vehicle.vehicle_number);
        row.addProperty("motorcycle_type_id", vehicle.motorcycle_type_id);
        row.addProperty("motorcycle_type_name", vehicle.motorcycle_type_name);
        row.addProperty("period", order.period);
        row.addProperty("position_status", order.position_status);
        row.addProperty("status", order.status);
        row.addProperty("monitor_switch", dv.monitor_switch);
        row.addProperty("last_address", order.last_address);
        row.addProperty("last_time", order.last_time);
        row.addProperty("nearly_time", order.last_time);
        row.addProperty("create_time", order.create_time);
        return row;
    }

    /** OrderVehicle 的键：下单公司和发起定位的联系人 */
    private static JsonObject orderVehicleRow(Db.OrderVehicle order) {
        Db.Company company = Db.companies.get(order.company_id);
        Db.User contact = Db.users.get(order.request_user_id);
        JsonObject row = new JsonObject();
        row.addProperty("order_vehicle_id", order.order_vehicle_id);
        row.addProperty("order_number", order.order_number);
        row.addProperty("company_id", order.company_id);
        row.addProperty("companyName", company.name);
        row.addProperty("logo", company.logo);
        row.addProperty("name", contact.name);
        row.addProperty("mobile", contact.mobile);
        row.addProperty("hx_account", contact.hx_account);
        row.addProperty("period", order.period);
        return row;
    }

    /** 整数参数；没有时取 otherwise */
    private static int intParam(Request request, String name, int otherwise) throws ApiException {
        String value = request.param(name);
        if (value == null) {
            return otherwise;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiException("参数格式不正确：" + name);
        }
    }

    /** 前 pageNumber 条（app 每次取从头到 pageNumber 的全部）；不带 pageNumber 时全部 */
    private static <T> JsonArray page(List<T> rows, Request request) throws ApiException {
        int count = intParam(request, "pageNumber", Integer.MAX_VALUE);
        JsonArray array = new JsonArray();
        for (int i = 0; i < rows.size() && i < count; i++) {
            T row = rows.get(i);
            array.add(row instanceof JsonObject ? (JsonObject) row : GSON.toJsonTree(row));
        }
        return array;
    }
}
