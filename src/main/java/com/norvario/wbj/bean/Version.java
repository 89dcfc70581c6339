/*
 * Holds one version record of eight fields with plain accessors and no logic. serialVersionUID is
 * fixed at 1L, so the stream identifier does not depend on the field set, and compatible field
 * changes can still read older serialized copies.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private long modify_date;
    private long create_date;
    private boolean is_force;
    private String code;
    private String url;
    /**
     * A double, so version numbers are compared as floating-point values: 1.1 and 1.10 are the
     * same value and cannot be told apart, and equality tests are subject to rounding.
     */
    private double version;
    private String version_id;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getModify_date() {
        return modify_date;
    }

    public void setModify_date(long modify_date) {
        this.modify_date = modify_date;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public boolean is_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion_id() {
        return version_id;
    }

    public void setVersion_id(String version_id) {
        this.version_id = version_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }
}
