/*
 * Holds one group-member list entry: id, head image path, name, sex, isleader, getlocation and tel
 * as strings, plus a position as a LatLng. The accessors only store and return their fields, and
 * unset fields are null.
 */
package com.dorvator.pipidao.bean;

import com.amap.api.maps.model.LatLng;

public class GroupListBean {
    private String str_id;
    private String str_HeadImagePath;
    private String str_name;
    private String sex;
    /**
     * Unlike the string lon/lat pairs in other beans of this package, the position here is an
     * com.amap.api.maps.model.LatLng object. The setter keeps the reference it is passed.
     */
    private LatLng latLng;
    /**
     * isleader is text, not a boolean, so callers must compare its string value and handle null.
     */
    private String isleader;
    /**
     * The field is named getlocation, so its accessors become getGetlocation and setGetlocation,
     * and the JavaBeans property name stays getlocation.
     */
    private String getlocation;
    private String tel;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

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

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getIsleader() {
        return isleader;
    }

    public void setIsleader(String isleader) {
        this.isleader = isleader;
    }

    public String getGetlocation() {
        return getlocation;
    }

    public void setGetlocation(String getlocation) {
        this.getlocation = getlocation;
    }
}
