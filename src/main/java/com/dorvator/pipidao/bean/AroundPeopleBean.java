/*
 * Holds nine text fields for one person. Each is stored and returned unchanged through a matching
 * setter and getter, with no checks or conversion, so whatever the reader stores, including null,
 * comes back as is.
 */
package com.dorvator.pipidao.bean;

/**
 * A person near the user or in a group. Lat and Lon are text and may be the word "null";
 * Isopen is "1" when the person shares a location.
 */
public class AroundPeopleBean {
    /**
     * The person's id is kept as text rather than a number, so comparing two ids means string
     * equality.
     */
    private String str_id;
    private String str_HeadImagePath;
    private String str_name;
    /**
     * Longitude and latitude are separate strings. A caller that needs numbers must parse them
     * itself and handle the non-numeric case described above.
     */
    private String lon;
    private String lat;
    private String sex;
    private String rolename;
    /**
     * Distance is display text only; nothing here computes it from lat and lon.
     */
    private String distance;
    private String isopen;

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_HeadImagePath() {
        return str_HeadImagePath;
    }

    public void setStr_HeadImagePath(String str_HeadImagePath) {
        this.str_HeadImagePath = str_HeadImagePath;
    }

    public String getStr_name() {
        return str_name;
    }

    public void setStr_name(String str_name) {
        this.str_name = str_name;
    }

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }
}
