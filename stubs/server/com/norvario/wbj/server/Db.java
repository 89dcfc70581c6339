/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 服务器的全部数据，存在内存里。记录的字段名就是应答 JSON 的键（与 app 的 bean 一致），
 * transient 字段不发给 app。接口在 Server 的锁内读写这里。
 */
public class Db {

    /** 用户：公司账号（type company）或司机（type driver） */
    public static class User {
        String user_id;
        String company_id;
        String token;
        String mobile;
        String name;
        String type;
        String hx_account;
        String role_id;
        int role_type;
        String web_id;
        transient String salt;
        transient String password_hash;

        void setPassword(String password) {
            salt = newId();
            password_hash = hash(salt, password);
        }

        boolean passwordIs(String password) {
            return password_hash.equals(hash(salt, password));
        }
    }

    public static class Company {
        String company_id;
        String name;
        String logo;
        String referee;
        String create_time;
        String modify_time;
        int audit_status;
        int is_union;
    }

    /** 公司的角色；type 3 为老板 */
    public static class Role {
        String role_id;
        String company_id;
        String name;
        int type;
    }

    /** 角色对一个模块的权限，permission_status 1 为有权限 */
    public static class RolePermission {
        String role_permission_id;
        String role_id;
        String permission_id;
        int permission_status;
    }

    /** 公司图片：image_type 2 logo，3 二维码，4 轮播，5 合作伙伴，6 资质…… */
    public static class Image {
        String image_id;
        String company_id;
        String image_type;
        String image_src;
    }

    /** 公司绑定的物流系统 */
    public static class LogisticsBinding {
        String logistics_system_company_id;
        String system_id;
        String name;
        String web_id;
    }

    public static class Vehicle {
        String vehicle_id;
        String driver_id;
        String company_id;
        String name;
        String mobile;
        String vehicle_number;
        String motorcycle_type_id;
        String motorcycle_type_name;
        double length;
    }

    /** 发布的版本；url 是相对服务器根地址的安装包路径，应答时拼成完整地址 */
    public static class Version {
        String version_id;
        double version;
        String code;
        String content;
        String url;
        boolean is_force;
        long create_date;
        long modify_date;
    }

    /** 发出的短信验证码 */
    static class Code {
        String mobile;
        String code;
        String uuid;
        long sentAt;
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Company> companies = new HashMap<>();
    static final Map<String, Role> roles = new HashMap<>();
    static final List<RolePermission> rolePermissions = new ArrayList<>();
    static final List<Image> images = new ArrayList<>();
    /** 公司ID -> 绑定的物流系统 */
    static final Map<String, LogisticsBinding> logisticsBindings = new HashMap<>();
    static final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    /** 已发布的版本，旧的在前 */
    static final List<Version> versions = new ArrayList<>(Reference.get().versions);
    /** 用途（register / forget）+ 手机号 -> 最近发出的验证码 */
    static final Map<String, Code> codes = new HashMap<>();
    /** 最近发给每个手机号的验证码（任何用途） */
    static final Map<String, String> lastCodes = new HashMap<>();
    /** 服务器生成的文件（路径相对服务器根地址） */
    static final Map<String, byte[]> files = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    static RolePermission rolePermission(String roleId, String permissionId) {
        for (RolePermission permission : rolePermissions) {
            if (permission.role_id.equals(roleId) && permission.permission_id.equals(permissionId)) {
                return permission;
            }
        }
        return null;
    }

    /** 发一个新的 6 位验证码（顶替该用途下原来的），记日志，返回它 */
    static Code sendCode(String purpose, String mobile) {
        Code code = new Code();
        code.mobile = mobile;
        code.code = String.format("%06d", RANDOM.nextInt(1000000));
        code.uuid = newId();
        code.sentAt = System.currentTimeMillis();
        codes.put(purpose + ":" + mobile, code);
        lastCodes.put(mobile, code.code);
        System.out.println("sms code for " + mobile + ": " + code.code);
        return code;
    }

    /** 校验验证码：须是发给该手机号、该用途的最近一个，10 分钟内有效，用过即失效 */
    static void checkCode(String purpose, String mobile, String verifyCode, String uuid) throws ApiException {
        Code code = codes.get(purpose + ":" + mobile);
        if (code == null || uuid == null || !code.uuid.equals(uuid)) {
            throw new ApiException("请先获取验证码");
        }
        if (System.currentTimeMillis() - code.sentAt > 10 * 60 * 1000L) {
            codes.remove(purpose + ":" + mobile);
            throw new ApiException("验证码已过期，请重新获取");
        }
        if (!code.code.equals(verifyCode)) {
            throw new ApiException("验证码错误");
        }
        codes.remove(purpose + ":" + mobile);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
