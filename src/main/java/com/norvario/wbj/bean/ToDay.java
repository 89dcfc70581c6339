/*
 * Carries one record of ten fields with plain getters and setters and no logic. It implements
 * Serializable without a serialVersionUID, so changing the field set changes the computed
 * identifier and breaks reading older serialized instances.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class ToDay implements Serializable {

    private String lineDepartId;
    private String memo;
    /**
     * An int, so only whole numbers fit here, while vehicle_weight below is kept as a String.
     */
    private int vehicle_length;
    /**
     * light_cargo and heavy_cargo are doubles that default to 0.0, whereas d_light_cargo and
     * d_heavy_cargo are Strings that default to null. Each of the four is set on its own, and
     * nothing keeps the pairs consistent.
     */
    private double light_cargo;
    /**
     * Stored as free text; no format is checked or parsed here.
     */
    private String departure_time;
    private String province_code;
    private String d_light_cargo;
    private String d_heavy_cargo;
    private double heavy_cargo;
    /**
     * Kept as a String, so unlike vehicle_length it can be null or non-numeric.
     */
    private String vehicle_weight;

    public String getLineDepartId() {
        return lineDepartId;
    }

    public void setLineDepartId(String lineDepartId) {
        this.lineDepartId = lineDepartId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getVehicle_length() {
        return vehicle_length;
    }

    public void setVehicle_length(int vehicle_length) {
        this.vehicle_length = vehicle_length;
    }

    public double getLight_cargo() {
        return light_cargo;
    }

    public void setLight_cargo(double light_cargo) {
        this.light_cargo = light_cargo;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getD_light_cargo() {
        return d_light_cargo;
    }

    public void setD_light_cargo(String d_light_cargo) {
        this.d_light_cargo = d_light_cargo;
    }

    public String getD_heavy_cargo() {
        return d_heavy_cargo;
    }

    public void setD_heavy_cargo(String d_heavy_cargo) {
        this.d_heavy_cargo = d_heavy_cargo;
    }

    public double getHeavy_cargo() {
        return heavy_cargo;
    }

    public void setHeavy_cargo(double heavy_cargo) {
        this.heavy_cargo = heavy_cargo;
    }

    public String getVehicle_weight() {
        return vehicle_weight;
    }

    public void setVehicle_weight(String vehicle_weight) {
        this.vehicle_weight = vehicle_weight;
    }
}
