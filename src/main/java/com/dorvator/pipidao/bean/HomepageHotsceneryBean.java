/*
 * Holds one homepage scenery entry as strings: id, image path, city, look and like values, and
 * level. The accessors store and return values with no validation, and unset fields are null.
 */
package com.dorvator.pipidao.bean;

public class HomepageHotsceneryBean {
    private String str_id;
    private String str_ImagePath;
    private String str_city;
    /**
     * str_looknum and str_likenum are counts kept as text. Incrementing them means parsing first.
     */
    private String str_looknum;
    private String str_likenum;
    /**
     * str_level is plain text. Nothing here restricts it to a fixed set of values.
     */
    private String str_level;

    public String getStr_level() {
        return str_level;
    }

    public void setStr_level(String str_level) {
        this.str_level = str_level;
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

    public String getStr_city() {
        return str_city;
    }

    public void setStr_city(String str_city) {
        this.str_city = str_city;
    }

    public String getStr_looknum() {
        return str_looknum;
    }

    public void setStr_looknum(String str_looknum) {
        this.str_looknum = str_looknum;
    }

    public String getStr_likenum() {
        return str_likenum;
    }

    public void setStr_likenum(String str_likenum) {
        this.str_likenum = str_likenum;
    }
}
