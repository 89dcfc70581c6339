/*
 * Pairs webID with custName as a plain bean with getters and setters; it does not implement
 * Serializable.
 */
package com.norvario.wbj.bean;

public class WebRoute {
    private String webID;
    private String custName;

    public String getWebID() {
        return webID;
    }

    public void setWebID(String webID) {
        this.webID = webID;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }
}
