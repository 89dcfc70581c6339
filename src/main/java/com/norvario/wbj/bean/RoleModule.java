/*
 * Holds one module or permission record as plain bean state: sixteen private fields, each with a
 * getter and setter that store or return the value unchanged, with no validation or derived
 * values. It implements Serializable but declares no serialVersionUID, so the runtime computes one
 * from the class shape, and adding, removing or retyping a field makes earlier serialized copies
 * unreadable.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class RoleModule implements Serializable {

    private String company_id;
    /**
     * Numeric flags and counters like this are primitives, so an unset value reads as 0 rather
     * than null and cannot be told apart from an explicit 0.
     */
    private int need_buy;
    private int sort;
    private String permission_id;
    private int status;
    private int permission_status;
    private String module_company_id;
    private String code;
    private String role_permission_id;
    /**
     * Typed as Object, so it can hold a value of any type, including null, and callers must check
     * the runtime type before casting what getUrl returns.
     */
    private Object url;
    private String module_id;
    private String description;
    private String name;
    /**
     * Stored as a raw long with no unit conversion anywhere in this class; create_time and
     * modify_time both read as 0 when never set.
     */
    private long create_time;
    private int target;
    private long modify_time;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public int getNeed_buy() {
        return need_buy;
    }

    public void setNeed_buy(int need_buy) {
        this.need_buy = need_buy;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getPermission_id() {
        return permission_id;
    }

    public void setPermission_id(String permission_id) {
        this.permission_id = permission_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPermission_status() {
        return permission_status;
    }

    public void setPermission_status(int permission_status) {
        this.permission_status = permission_status;
    }

    public String getModule_company_id() {
        return module_company_id;
    }

    public void setModule_company_id(String module_company_id) {
        this.module_company_id = module_company_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRole_permission_id() {
        return role_permission_id;
    }

    public void setRole_permission_id(String role_permission_id) {
        this.role_permission_id = role_permission_id;
    }

    public Object getUrl() {
        return url;
    }

    public void setUrl(Object url) {
        this.url = url;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public long getModify_time() {
        return modify_time;
    }

    public void setModify_time(long modify_time) {
        this.modify_time = modify_time;
    }
}
