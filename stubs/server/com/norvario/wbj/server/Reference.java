/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 服务器自带的基础数据（模块、角色、车型、版本），读自同目录下的 reference.json。
 */
public class Reference {

    /** 首页模块（一个模块即一项权限） */
    public static class Module {
        String module_id;
        String permission_id;
        String code;
        String name;
        int sort;
    }

    /** 公司注册时建立的角色，modules 是该角色默认有权限的模块和子权限的代码 */
    public static class RoleDefault {
        int type;
        String name;
        List<String> modules;
    }

    /** 模块下的子权限（如物流软件下的物流设置、运单查询……），module_code 是所属模块的代码 */
    public static class SubPermission {
        String permission_id;
        String module_code;
        String code;
        String name;
    }

    /** 可绑定的物流系统 */
    public static class LogisticsSystem {
        String logistics_system_id;
        String name;
    }

    /** “关于我们”的一段：标题和正文 */
    public static class AboutUs {
        String title;
        String content;
    }

    /** 车型 */
    public static class VehicleType {
        String motorcycle_type_id;
        String motorcycle_type_name;
    }

    /** 会员等级，第一个是新会员的等级 */
    public static class MemberLevel {
        String member_level_id;
        String member_level_name;
    }

    /** 地区：省、市、区三级，children 是下一级（区没有） */
    public static class Region {
        String region_id;
        String name;
        /** 中心点 "经度,纬度"（地理编码替身用） */
        String location;
        List<Region> children;
    }

    List<Module> modules;
    List<RoleDefault> roles;
    List<VehicleType> vehicle_types;
    List<SubPermission> sub_permissions;
    List<LogisticsSystem> logistics_systems;
    List<AboutUs> about_us;
    /** 已发布的版本，旧的在前 */
    List<Db.Version> versions;
    /** 省（含市、区） */
    List<Region> regions;
    List<MemberLevel> member_levels;
    /** 抽奖的默认奖品（“谢谢参与”，服务器自带的图片）：抽中它不算中奖 */
    Db.DrawPrize draw_default_prize;
    /** 物流系统的网点网络、托运单的付款方式和取货方式（记录类在 LogisticsApi） */
    List<LogisticsApi.Web> logistics_webs;
    List<LogisticsApi.PayModel> pay_models;
    List<LogisticsApi.ReceiveType> receive_types;

    private static Reference instance;

    static synchronized Reference get() {
        if (instance == null) {
            try (InputStream in = Reference.class.getResourceAsStream("reference.json")) {
                if (in == null) {
                    throw new IllegalStateException("reference.json is not on the class path");
                }
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                instance = new Gson().fromJson(reader, Reference.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    Module module(String code) {
        for (Module module : modules) {
            if (module.code.equals(code)) {
                return module;
            }
        }
        return null;
    }

    MemberLevel memberLevel(String id) {
        for (MemberLevel level : member_levels) {
            if (level.member_level_id.equals(id)) {
                return level;
            }
        }
        return null;
    }

    VehicleType vehicleType(String id) {
        for (VehicleType type : vehicle_types) {
            if (type.motorcycle_type_id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
