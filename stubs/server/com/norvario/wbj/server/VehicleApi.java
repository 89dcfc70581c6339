/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.util.Map;

/**
 * 车辆接口：车型、注册熟车（为公司建立司机账号和车辆）
 */
class VehicleApi {

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.TODAYTYPE), VehicleApi::carTypes);
        routes.put(Server.path(ActionURL.REGISTER_VEHICLE), VehicleApi::registerVehicle);
    }

    /** 车型列表 */
    static JsonObject carTypes(Request request) throws ApiException {
        request.user();
        return Server.ok("获取成功", Reference.get().vehicle_types);
    }

    /** 注册熟车：公司账号为司机建账号（type driver，可用手机号和密码登录）和车辆 */
    static JsonObject registerVehicle(Request request) throws ApiException {
        Db.Company company = request.company();
        if ("driver".equals(request.user().type)) {
            throw new ApiException("司机账号不能注册熟车");
        }
        String mobile = request.mobile("mobile");
        String password = request.required("password", "请填写密码");
        if (password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        Reference.VehicleType type = Reference.get().vehicleType(request.required("motorcycleTypeId", "请选择车型"));
        if (type == null) {
            throw new ApiException("车型不存在");
        }
        String name = request.required("name", "请填写姓名");
        String vehicleNumber = request.required("vehicleNumber", "请填写车牌号");
        double length;
        try {
            length = Double.parseDouble(request.required("length", "请填写车长"));
        } catch (NumberFormatException e) {
            throw new ApiException("车长格式不正确");
        }
        if (length <= 0) {
            throw new ApiException("车长格式不正确");
        }
        if (Db.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册");
        }

        Db.User driver = new Db.User();
        driver.user_id = Db.newId();
        driver.company_id = company.company_id;
        driver.mobile = mobile;
        driver.name = name;
        driver.type = "driver";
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
        return Server.ok("注册成功");
    }
}
