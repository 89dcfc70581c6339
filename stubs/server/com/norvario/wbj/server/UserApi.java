/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 用户与系统接口：验证码、注册、登录、退出、修改密码、找回密码、首页模块、版本
 */
class UserApi {

    private static final String REGISTER = "register";
    private static final String FORGET = "forget";
    private static final int BOSS = 3;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.SENGCODE), UserApi::sendRegisterCode);
        routes.put(Server.path(ActionURL.REISTER), UserApi::register);
        routes.put(Server.path(ActionURL.LOGIN), UserApi::login);
        routes.put(Server.path(ActionURL.LOGOUT), UserApi::logout);
        routes.put(Server.path(ActionURL.UPDATEPWD), UserApi::updatePassword);
        routes.put(Server.path(ActionURL.SENGCODE1), UserApi::sendForgetCode);
        routes.put(Server.path(ActionURL.UPDATEPASS), UserApi::forgetPassword);
        routes.put(Server.path(ActionURL.INDEXMODULE), UserApi::indexModule);
        routes.put(Server.path(ActionURL.CHECKVERSION), UserApi::checkVersion);
    }

    /** 注册验证码：result 是这次验证码的 uuid（注册时连同验证码送回） */
    static JsonObject sendRegisterCode(Request request) throws ApiException {
        String mobile = request.mobile("mobile");
        if (Db.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册");
        }
        return Server.ok("验证码已发送", Db.sendCode(REGISTER, mobile).uuid);
    }

    /** 注册公司账号：建公司、公司的老板角色（默认模块权限）和老板账号 */
    static JsonObject register(Request request) throws ApiException {
        String mobile = request.mobile("mobile");
        String companyName = request.required("companyName", "公司名不能为空");
        String password = checkedPassword(request);
        String verifyCode = request.required("verifyCode", "验证码不能为空");
        if (Db.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册");
        }
        Db.checkCode(REGISTER, mobile, verifyCode, request.param("uuid"));

        Db.Company company = new Db.Company();
        company.company_id = Db.newId();
        company.name = companyName;
        company.referee = request.param("referee");
        company.create_time = Db.now();
        company.modify_time = company.create_time;
        Db.companies.put(company.company_id, company);

        Db.Role boss = null;
        for (Reference.RoleDefault roleDefault : Reference.get().roles) {
            Db.Role role = addRole(company, roleDefault);
            if (roleDefault.type == BOSS) {
                boss = role;
            }
        }

        Db.User user = new Db.User();
        user.user_id = Db.newId();
        user.company_id = company.company_id;
        user.mobile = mobile;
        user.name = mobile;
        user.type = "company";
        user.hx_account = "wbj" + user.user_id;
        user.role_id = boss.role_id;
        user.role_type = boss.type;
        user.setPassword(password);
        Db.users.put(user.user_id, user);
        return Server.ok("注册成功");
    }

    /** 登录：换一个新令牌，result 是用户 */
    static JsonObject login(Request request) throws ApiException {
        String mobile = request.mobile("mobile");
        String password = request.required("password", "请填写密码");
        Db.User user = Db.userByMobile(mobile);
        if (user == null) {
            throw new ApiException("该手机号未注册");
        }
        if (!user.passwordIs(password)) {
            throw new ApiException("密码错误");
        }
        user.token = Db.newId();
        return Server.ok("登录成功", user);
    }

    /** 退出登录：令牌作废 */
    static JsonObject logout(Request request) throws ApiException {
        request.user().token = null;
        return Server.ok("退出成功");
    }

    /** 修改密码：password 旧密码，passwords 新密码，passwordst 确认密码；改后令牌作废，须重新登录 */
    static JsonObject updatePassword(Request request) throws ApiException {
        Db.User user = request.user();
        String oldPassword = request.required("password", "请填写旧密码");
        String password = request.required("passwords", "请填写新密码");
        String again = request.param("passwordst");
        if (again != null && !again.equals(password)) {
            throw new ApiException("两次填写密码不一致");
        }
        if (!user.passwordIs(oldPassword)) {
            throw new ApiException("旧密码错误");
        }
        if (password.equals(oldPassword)) {
            throw new ApiException("新旧密码不能相同");
        }
        if (password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        user.setPassword(password);
        user.token = null;
        return Server.ok("密码修改成功");
    }

    /** 找回密码验证码：result 是 {"uuid": ...} */
    static JsonObject sendForgetCode(Request request) throws ApiException {
        String mobile = request.mobile("mobile");
        if (Db.userByMobile(mobile) == null) {
            throw new ApiException("该手机号未注册");
        }
        JsonObject result = new JsonObject();
        result.addProperty("uuid", Db.sendCode(FORGET, mobile).uuid);
        return Server.ok("验证码已发送", result);
    }

    /** 凭验证码设置新密码 */
    static JsonObject forgetPassword(Request request) throws ApiException {
        String mobile = request.mobile("mobile");
        request.required("passwords", "请再次输入密码");
        String password = checkedPassword(request);
        String verifyCode = request.required("verifyCode", "验证码不能为空");
        Db.User user = Db.userByMobile(mobile);
        if (user == null) {
            throw new ApiException("该手机号未注册");
        }
        Db.checkCode(FORGET, mobile, verifyCode, request.param("uuid"));
        user.setPassword(password);
        return Server.ok("密码修改成功");
    }

    /**
     * 首页模块：登录用户看到其角色有权限的模块，未登录（没有 userId）看到全部模块；按 sort 排序
     */
    static JsonObject indexModule(Request request) throws ApiException {
        List<Reference.Module> modules = new ArrayList<>(Reference.get().modules);
        modules.sort(Comparator.comparingInt(module -> module.sort));
        Gson gson = new Gson();
        JsonArray result = new JsonArray();
        if (request.param("userId") == null) {
            for (Reference.Module module : modules) {
                result.add(gson.toJsonTree(module));
            }
            return Server.ok("获取成功", result);
        }
        Db.User user = request.user();
        for (Reference.Module module : modules) {
            Db.RolePermission permission = user.role_id == null ? null
                    : Db.rolePermission(user.role_id, module.permission_id);
            if (permission != null && permission.permission_status == 1) {
                JsonObject item = gson.toJsonTree(module).getAsJsonObject();
                item.addProperty("role_permission_id", permission.role_permission_id);
                item.addProperty("permission_status", permission.permission_status);
                result.add(item);
            }
        }
        return Server.ok("获取成功", result);
    }

    /** 版本：新的在前，url 为安装包的完整地址 */
    static JsonObject checkVersion(Request request) {
        Gson gson = new Gson();
        JsonArray result = new JsonArray();
        List<Db.Version> versions = new ArrayList<>(Db.versions);
        versions.sort(Comparator.comparingDouble((Db.Version version) -> version.version).reversed());
        for (Db.Version version : versions) {
            JsonObject item = gson.toJsonTree(version).getAsJsonObject();
            item.addProperty("url", ActionURL.URL + version.url);
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    /** 公司的一个角色，按默认代码建立它对每个模块和子权限的权限 */
    private static Db.Role addRole(Db.Company company, Reference.RoleDefault roleDefault) {
        Db.Role role = new Db.Role();
        role.role_id = Db.newId();
        role.company_id = company.company_id;
        role.name = roleDefault.name;
        role.type = roleDefault.type;
        Db.roles.put(role.role_id, role);
        for (Reference.Module module : Reference.get().modules) {
            Db.RolePermission permission = new Db.RolePermission();
            permission.role_permission_id = Db.newId();
            permission.role_id = role.role_id;
            permission.permission_id = module.permission_id;
            permission.permission_status = roleDefault.modules.contains(module.code) ? 1 : 0;
            Db.rolePermissions.add(permission);
        }
        // 模块下的子权限，同样按默认代码开关
        for (Reference.SubPermission sub : Reference.get().sub_permissions) {
            Db.RolePermission permission = new Db.RolePermission();
            permission.role_permission_id = Db.newId();
            permission.role_id = role.role_id;
            permission.permission_id = sub.permission_id;
            permission.permission_status = roleDefault.modules.contains(sub.code) ? 1 : 0;
            Db.rolePermissions.add(permission);
        }
        return role;
    }

    /** 密码和确认密码（找回密码时传 passwords）：不能为空，一致，最长 20 个字符 */
    private static String checkedPassword(Request request) throws ApiException {
        String password = request.required("password", "密码不能为空");
        String again = request.param("passwords");
        if (again != null && !again.equals(password)) {
            throw new ApiException("两次输入密码不一样");
        }
        if (password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        return password;
    }
}
