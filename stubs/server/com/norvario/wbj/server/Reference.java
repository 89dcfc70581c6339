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

    /** 公司注册时建立的角色，modules 是该角色默认有权限的模块代码 */
    public static class RoleDefault {
        int type;
        String name;
        List<String> modules;
    }

    /** 车型 */
    public static class VehicleType {
        String motorcycle_type_id;
        String motorcycle_type_name;
    }

    List<Module> modules;
    List<RoleDefault> roles;
    List<VehicleType> vehicle_types;
    /** 已发布的版本，旧的在前 */
    List<Db.Version> versions;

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

    VehicleType vehicleType(String id) {
        for (VehicleType type : vehicle_types) {
            if (type.motorcycle_type_id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
