/*
 * Plain holder for one group's fence record: setters fill it and getters hand the values back
 * unchanged, all as text, so any caller that needs a number, a position or a time must parse it
 * itself.
 */
package com.dorvator.pipidao.bean;

/**
 * A group whose fence the alarm service watches: chat id, name, open times, centre (X is the
 * longitude, Y the latitude), radius in metres and the alarm window, all as text.
 */
public class UserGroupBean {
    private String str_hxid;
    private String str_teamname;
    private String str_starttime;
    private String str_endtime;
    /**
     * Longitude as text; when a map position is built from this record, this value goes second,
     * after the latitude held in str_centerY.
     */
    private String str_centerX;
    private String str_centerY;
    /**
     * Radius in metres as text; nothing here checks that it is a number.
     */
    private String str_distance;
    /**
     * Start of the alarm window, stored exactly as the source supplied it, with no format check.
     */
    private String str_alarmstarttime;
    private String str_alarmendtime;

    public String getStr_hxid() {
        return str_hxid;
    }

    public void setStr_hxid(String str_hxid) {
        this.str_hxid = str_hxid;
    }

    public String getStr_teamname() {
        return str_teamname;
    }

    public void setStr_teamname(String str_teamname) {
        this.str_teamname = str_teamname;
    }

    public void setStr_starttime(String str_starttime) {
        this.str_starttime = str_starttime;
    }

    public void setStr_endtime(String str_endtime) {
        this.str_endtime = str_endtime;
    }

    public String getStr_centerX() {
        return str_centerX;
    }

    public void setStr_centerX(String str_centerX) {
        this.str_centerX = str_centerX;
    }

    public String getStr_centerY() {
        return str_centerY;
    }

    public void setStr_centerY(String str_centerY) {
        this.str_centerY = str_centerY;
    }

    public String getStr_distance() {
        return str_distance;
    }

    public void setStr_distance(String str_distance) {
        this.str_distance = str_distance;
    }

    public String getStr_alarmstarttime() {
        return str_alarmstarttime;
    }

    public void setStr_alarmstarttime(String str_alarmstarttime) {
        this.str_alarmstarttime = str_alarmstarttime;
    }

    public String getStr_alarmendtime() {
        return str_alarmendtime;
    }

    public void setStr_alarmendtime(String str_alarmendtime) {
        this.str_alarmendtime = str_alarmendtime;
    }
}
