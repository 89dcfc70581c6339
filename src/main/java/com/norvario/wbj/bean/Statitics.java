/*
 * Holds two text values, statistics_num and day_now, as a serializable bean; both stay strings, so
 * any count or date in them must be parsed by the caller.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class Statitics implements Serializable {

    private String statistics_num;
    private String day_now;

    public String getStatistics_num() {
        return statistics_num;
    }

    public void setStatistics_num(String statistics_num) {
        this.statistics_num = statistics_num;
    }

    public String getDay_now() {
        return day_now;
    }

    public void setDay_now(String day_now) {
        this.day_now = day_now;
    }
}
