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
 * 设置接口：修改手机号、意见反馈、关于我们、内部用户、角色权限、绑定物流系统
 */
class SettingApi {

    private static final String MOBILE = "mobile";
    private static final int BOSS = 3;
    /** 老板角色不能关闭的模块（设置）的 sort */
    private static final int SETTING_SORT = 11;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.SENGCODE2), SettingApi::sendMobileCode);
        routes.put(Server.path(ActionURL.UPDATEMOBILE), SettingApi::updateMobile);
        routes.put(Server.path(ActionURL.FEEDBACK), SettingApi::feedback);
        routes.put(Server.path(ActionURL.ABOUTUS), SettingApi::aboutUs);
        routes.put(Server.path(ActionURL.INTERNAL_USER), SettingApi::internalUsers);
        routes.put(Server.path(ActionURL.GET_INTERNAL_USER_INFO), SettingApi::internalUserInfo);
        routes.put(Server.path(ActionURL.INTERNAL_USER_LOGON), SettingApi::addInternalUser);
        routes.put(Server.path(ActionURL.INTERNAL_USER_UPDATA), SettingApi::updateInternalUser);
        routes.put(Server.path(ActionURL.DELETE_USER), SettingApi::deleteInternalUser);
        routes.put(Server.path(ActionURL.GET_ROLE_LIST), SettingApi::roleList);
        routes.put(Server.path(ActionURL.GET_PERMISSION_ROLE_LIST), SettingApi::permissionRoleList);
        routes.put(Server.path(ActionURL.GET_PERMISSION_SINGLETON_ROLE_INFO), SettingApi::rolePermissions);
        routes.put(Server.path(ActionURL.GET_SUBPERMISSION_SINGLETON_ROLE_INFO), SettingApi::roleSubPermissions);
        routes.put(Server.path(ActionURL.UPDATA_PERMISSION_ROLE_INFO), SettingApi::updateRolePermissions);
        routes.put(Server.path(ActionURL.GETLOGISTICSSYSTEM), SettingApi::logisticsSystems);
        routes.put(Server.path(ActionURL.ADDSYSCOMPANY), SettingApi::bindLogisticsSystem);
    }

    /** 修改手机号的验证码，发给新手机号：result 是这次验证码的 uuid */
    static JsonObject sendMobileCode(Request request) throws ApiException {
        String mobile = request.mobile("mobile");
        if (Db.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册");
        }
        return Server.ok("验证码已发送", Db.sendCode(MOBILE, mobile).uuid);
    }

    /** 修改手机号：mobile 旧手机号，mobileNew 新手机号，凭密码和发给新手机号的验证码；之后用新手机号登录 */
    static JsonObject updateMobile(Request request) throws ApiException {
        Db.User user = request.user();
        String oldMobile = request.required("mobile", "请填写旧手机号");
        String password = request.required("password", "请填写密码");
        if (!oldMobile.equals(user.mobile)) {
            throw new ApiException("旧手机号不正确");
        }
        if (!user.passwordIs(password)) {
            throw new ApiException("密码错误");
        }
        String newMobile = request.mobile("mobileNew");
        if (newMobile.equals(oldMobile)) {
            throw new ApiException("新旧手机号不能相同");
        }
        if (Db.userByMobile(newMobile) != null) {
            throw new ApiException("该手机号已注册");
        }
        Db.checkCode(MOBILE, newMobile, request.required("verifyCode", "验证码不能为空"), request.param("uuid"));
        user.mobile = newMobile;
        return Server.ok("手机号修改成功");
    }

    /** 意见反馈：suggestion 建议，mobile 联系电话 */
    static JsonObject feedback(Request request) throws ApiException {
        Db.User user = request.user();
        Db.Feedback feedback = new Db.Feedback();
        feedback.suggestion = request.required("suggestion", "请填写建议");
        feedback.mobile = request.required("mobile", "请填写手机号");
        feedback.feedback_id = Db.newId();
        feedback.user_id = user.user_id;
        feedback.company_id = user.company_id;
        feedback.create_time = Db.now();
        Db.feedbacks.add(feedback);
        return Server.ok("提交成功，感谢您的反馈");
    }

    /** 关于我们：result 是 [{title, content}] */
    static JsonObject aboutUs(Request request) throws ApiException {
        request.user();
        return Server.ok("获取成功", Reference.get().about_us);
    }

    /** 公司内部用户中角色类型为 type（1 员工，2 主管，3 老板）的，按手机号排序，最多 pageNumber 个 */
    static JsonObject internalUsers(Request request) throws ApiException {
        Db.Company company = request.company();
        int type = number(request.required("type", "请选择用户类型"), "type");
        String pageNumber = request.param("pageNumber");
        int limit = pageNumber == null ? Integer.MAX_VALUE : number(pageNumber, "pageNumber");
        List<Db.User> users = new ArrayList<>();
        for (Db.User user : Db.users.values()) {
            Db.Role role = user.role_id == null ? null : Db.roles.get(user.role_id);
            if (isInternal(user, company) && role != null && role.type == type) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparing((Db.User user) -> user.mobile));
        JsonArray result = new JsonArray();
        for (Db.User user : users.subList(0, Math.min(limit, users.size()))) {
            result.add(internalUserInfo(user));
        }
        return Server.ok("获取成功", result);
    }

    /** 内部用户详情：tUserId 是要看的用户 */
    static JsonObject internalUserInfo(Request request) throws ApiException {
        Db.Company company = request.company();
        return Server.ok("获取成功", internalUserInfo(internalUser(request, company)));
    }

    /** 老板添加内部用户：手机号、密码、姓名、角色（本公司的），所属网点 webId；新用户以该角色登录 */
    static JsonObject addInternalUser(Request request) throws ApiException {
        Db.Company company = bossCompany(request);
        String name = request.required("name", "请填写姓名");
        String mobile = request.mobile("mobile");
        String password = request.required("password", "请填写密码");
        if (password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        Db.Role role = companyRole(request.required("roleId", "请选择角色"), company);
        if (Db.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册");
        }
        Db.User user = new Db.User();
        user.user_id = Db.newId();
        user.company_id = company.company_id;
        user.mobile = mobile;
        user.name = name;
        user.type = "company";
        user.hx_account = "wbj" + user.user_id;
        user.role_id = role.role_id;
        user.role_type = role.type;
        user.web_id = request.param("webId");
        user.setPassword(password);
        Db.users.put(user.user_id, user);
        return Server.ok("添加成功");
    }

    /**
     * 老板修改内部用户 tUserId：手机号、姓名、所属网点，传了 roleId 时换角色，传了 password 时换密码（该用户须重新登录）
     */
    static JsonObject updateInternalUser(Request request) throws ApiException {
        Db.Company company = bossCompany(request);
        Db.User user = internalUser(request, company);
        String name = request.required("name", "请填写姓名");
        String mobile = request.mobile("mobile");
        String password = request.param("password");
        if (password != null && password.length() > 20) {
            throw new ApiException("密码长度最大长度是20个字符");
        }
        String roleId = request.param("roleId");
        Db.Role role = roleId == null ? null : companyRole(roleId, company);
        Db.User holder = Db.userByMobile(mobile);
        if (holder != null && holder != user) {
            throw new ApiException("该手机号已注册");
        }
        user.name = name;
        user.mobile = mobile;
        user.web_id = request.param("webId");
        if (role != null) {
            user.role_id = role.role_id;
            user.role_type = role.type;
        }
        if (password != null) {
            user.setPassword(password);
            user.token = null;
        }
        return Server.ok("修改成功");
    }

    /** 老板删除内部用户 tUserId（不能删除自己） */
    static JsonObject deleteInternalUser(Request request) throws ApiException {
        Db.Company company = bossCompany(request);
        Db.User user = internalUser(request, company);
        if (user.user_id.equals(request.param("userId"))) {
            throw new ApiException("不能删除自己的帐号");
        }
        Db.users.remove(user.user_id);
        return Server.ok("删除成功");
    }

    /** 公司的角色，供选择：[{role_id, name}] */
    static JsonObject roleList(Request request) throws ApiException {
        JsonArray result = new JsonArray();
        for (Db.Role role : companyRoles(request.company())) {
            JsonObject item = new JsonObject();
            item.addProperty("role_id", role.role_id);
            item.addProperty("name", role.name);
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    /** 公司的角色，供管理权限：[{role_id, company_id, name, type}] */
    static JsonObject permissionRoleList(Request request) throws ApiException {
        return Server.ok("获取成功", companyRoles(request.company()));
    }

    /** 角色 roleId 对每个模块的权限（开和关的），按 sort 排序 */
    static JsonObject rolePermissions(Request request) throws ApiException {
        Db.Role role = companyRole(request.required("roleId", "请选择角色"), request.company());
        List<Reference.Module> modules = new ArrayList<>(Reference.get().modules);
        modules.sort(Comparator.comparingInt(module -> module.sort));
        Gson gson = new Gson();
        JsonArray result = new JsonArray();
        for (Reference.Module module : modules) {
            Db.RolePermission permission = Db.rolePermission(role.role_id, module.permission_id);
            if (permission == null) {
                continue;
            }
            JsonObject item = gson.toJsonTree(module).getAsJsonObject();
            item.addProperty("company_id", role.company_id);
            item.addProperty("role_permission_id", permission.role_permission_id);
            item.addProperty("permission_status", permission.permission_status);
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    /** 角色 roleId 在模块 permissionId 下的子权限；传了 status 时只列该状态的 */
    static JsonObject roleSubPermissions(Request request) throws ApiException {
        Db.Role role = companyRole(request.required("roleId", "请选择角色"), request.company());
        String permissionId = request.required("permissionId", "请选择权限");
        Reference.Module module = null;
        for (Reference.Module candidate : Reference.get().modules) {
            if (candidate.permission_id.equals(permissionId)) {
                module = candidate;
            }
        }
        if (module == null) {
            throw new ApiException("权限不存在");
        }
        String status = request.param("status");
        JsonArray result = new JsonArray();
        for (Reference.SubPermission sub : Reference.get().sub_permissions) {
            Db.RolePermission permission = Db.rolePermission(role.role_id, sub.permission_id);
            if (!sub.module_code.equals(module.code) || permission == null
                    || (status != null && !status.equals(String.valueOf(permission.permission_status)))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("role_permission_id", permission.role_permission_id);
            item.addProperty("permission_id", sub.permission_id);
            item.addProperty("code", sub.code);
            item.addProperty("name", sub.name);
            item.addProperty("permission_status", permission.permission_status);
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    /**
     * 开关角色的权限：rolePermissionId 和 permissionStatus（1 开 0 关）是一一对应的逗号列表，全部合法才保存。
     * 角色权限页不带登录信息；带了 userId 时（子权限页）只能改本公司的角色。老板的“设置”不能关闭。
     */
    static JsonObject updateRolePermissions(Request request) throws ApiException {
        String[] ids = request.required("rolePermissionId", "请选择权限").split(",");
        String[] statuses = request.required("permissionStatus", "请选择权限状态").split(",");
        if (ids.length != statuses.length) {
            throw new ApiException("权限与状态个数不一致");
        }
        String companyId = request.param("userId") == null ? null : request.company().company_id;
        List<Db.RolePermission> permissions = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Db.RolePermission permission = null;
            for (Db.RolePermission candidate : Db.rolePermissions) {
                if (candidate.role_permission_id.equals(ids[i].trim())) {
                    permission = candidate;
                }
            }
            Db.Role role = permission == null ? null : Db.roles.get(permission.role_id);
            if (role == null || (companyId != null && !companyId.equals(role.company_id))) {
                throw new ApiException("权限不存在");
            }
            String status = statuses[i].trim();
            if (!status.equals("0") && !status.equals("1")) {
                throw new ApiException("权限状态不正确");
            }
            if (role.type == BOSS && status.equals("0") && isSettingModule(permission.permission_id)) {
                throw new ApiException("老板的设置权限不能关闭");
            }
            permissions.add(permission);
        }
        for (int i = 0; i < permissions.size(); i++) {
            permissions.get(i).permission_status = Integer.parseInt(statuses[i].trim());
        }
        return Server.ok("保存成功");
    }

    /** 可绑定的物流系统：[{logistics_system_id, name}] */
    static JsonObject logisticsSystems(Request request) throws ApiException {
        request.user();
        return Server.ok("获取成功", Reference.get().logistics_systems);
    }

    /**
     * 绑定物流系统：systemId 物流系统，webId 公司在该系统中的网点ID，isUnion 1 是联合集团 -1 不是；
     * 已绑定时传 logisticsId（绑定记录ID）修改它。result 是绑定记录（GETSYSCOMPANY 读的那一条）
     */
    static JsonObject bindLogisticsSystem(Request request) throws ApiException {
        Db.Company company = request.company();
        Db.LogisticsBinding binding = Db.logisticsBindings.get(company.company_id);
        String logisticsId = request.param("logisticsId");
        if (logisticsId != null && (binding == null || !logisticsId.equals(binding.logistics_system_company_id))) {
            throw new ApiException("绑定记录不存在");
        }
        String systemId = request.param("systemId");
        Reference.LogisticsSystem system = null;
        if (systemId != null) {
            for (Reference.LogisticsSystem candidate : Reference.get().logistics_systems) {
                if (candidate.logistics_system_id.equals(systemId)) {
                    system = candidate;
                }
            }
            if (system == null) {
                throw new ApiException("物流系统不存在");
            }
        } else if (binding == null) {
            throw new ApiException("请选择物流软件");
        }
        String isUnion = request.param("isUnion");
        if (isUnion != null && !isUnion.equals("1") && !isUnion.equals("-1")) {
            throw new ApiException("联合集团参数不正确");
        }
        if (binding == null) {
            binding = new Db.LogisticsBinding();
            binding.logistics_system_company_id = Db.newId();
            Db.logisticsBindings.put(company.company_id, binding);
        }
        if (system != null) {
            binding.system_id = system.logistics_system_id;
            binding.name = system.name;
        }
        binding.web_id = request.param("webId");
        if (isUnion != null) {
            company.is_union = Integer.parseInt(isUnion);
            company.modify_time = Db.now();
        }
        return Server.ok("提交成功", binding);
    }

    /** 登录用户须是老板，返回其公司 */
    private static Db.Company bossCompany(Request request) throws ApiException {
        Db.Company company = request.company();
        Db.User user = request.user();
        Db.Role role = user.role_id == null ? null : Db.roles.get(user.role_id);
        if (role == null || role.type != BOSS) {
            throw new ApiException("只有老板可以管理内部用户");
        }
        return company;
    }

    /** tUserId 指的本公司内部用户 */
    private static Db.User internalUser(Request request, Db.Company company) throws ApiException {
        Db.User user = Db.users.get(request.required("tUserId", "请选择用户"));
        if (user == null || !isInternal(user, company)) {
            throw new ApiException("用户不存在");
        }
        return user;
    }

    private static boolean isInternal(Db.User user, Db.Company company) {
        return "company".equals(user.type) && company.company_id.equals(user.company_id);
    }

    private static JsonObject internalUserInfo(Db.User user) {
        Db.Role role = user.role_id == null ? null : Db.roles.get(user.role_id);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", user.user_id);
        info.addProperty("name", user.name);
        info.addProperty("mobile", user.mobile);
        info.addProperty("role_name", role == null ? null : role.name);
        info.addProperty("web_id", user.web_id);
        return info;
    }

    /** 本公司的角色 roleId */
    private static Db.Role companyRole(String roleId, Db.Company company) throws ApiException {
        Db.Role role = Db.roles.get(roleId);
        if (role == null || !role.company_id.equals(company.company_id)) {
            throw new ApiException("角色不存在");
        }
        return role;
    }

    /** 公司的角色，按类型排序（员工、主管、老板） */
    private static List<Db.Role> companyRoles(Db.Company company) {
        List<Db.Role> roles = new ArrayList<>();
        for (Db.Role role : Db.roles.values()) {
            if (role.company_id.equals(company.company_id)) {
                roles.add(role);
            }
        }
        roles.sort(Comparator.comparingInt(role -> role.type));
        return roles;
    }

    private static boolean isSettingModule(String permissionId) {
        for (Reference.Module module : Reference.get().modules) {
            if (module.sort == SETTING_SORT && module.permission_id.equals(permissionId)) {
                return true;
            }
        }
        return false;
    }

    private static int number(String value, String name) throws ApiException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiException("参数 " + name + " 不正确");
        }
    }
}
