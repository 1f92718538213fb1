/*
 * Holds one nearby-item record as strings: ids, a name, a description, a date, two image paths,
 * poster details (ptename, userid, rolename, sex), a lon/lat pair, a distance and view and comment
 * counts. Every accessor only stores or returns its field, so unset fields read as null. No value
 * is derived from another.
 */
package com.dorvator.pipidao.bean;

public class AroundThingBean {
    private String str_id;
    private String str_name;
    private String str_ImagePath;
    private String str_des;
    private String str_date;
    private String str_HeadImagePath;
    /**
     * ptename sits beside userid as a separate string, and neither is checked against the other
     * here.
     */
    private String ptename;
    private String userid;
    /**
     * Coordinates are kept as text. Parsing to numbers, and handling null or bad input, is left to
     * whoever reads them.
     */
    private String lon;
    private String lat;
    /**
     * distance is stored as supplied, not computed from lon and lat. Updating the coordinates
     * leaves it unchanged.
     */
    private String distance;
    private String rolename;
    private String sex;
    /**
     * viewcount and commentcount are strings. Incrementing or comparing them needs parsing first,
     * and an unset count is null rather than zero.
     */
    private String viewcount;
    private String commentcount;

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getViewcount() {
        return viewcount;
    }

    public void setViewcount(String viewcount) {
        this.viewcount = viewcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_ImagePath() {
        return str_ImagePath;
    }

    public void setStr_ImagePath(String str_ImagePath) {
        this.str_ImagePath = str_ImagePath;
    }

    public String getStr_name() {
        return str_name;
    }

    public void setStr_name(String str_name) {
        this.str_name = str_name;
    }


    public String getStr_des() {
        return str_des;
    }

    public void setStr_des(String str_des) {
        this.str_des = str_des;
    }

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public String getStr_HeadImagePath() {
        return str_HeadImagePath;
    }

    public void setStr_HeadImagePath(String str_HeadImagePath) {
        this.str_HeadImagePath = str_HeadImagePath;
    }

    public String getPtename() {
        return ptename;
    }

    public void setPtename(String ptename) {
        this.ptename = ptename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
