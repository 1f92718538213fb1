/*
 * Six text fields for one collected spot, each stored unchanged by its setter and returned by its
 * getter.
 */
package com.dorvator.pipidao.bean;

/**
 * A collected scenic spot: the collection id, the spot's id (tourid) and what the row shows.
 */
public class MyCollectionBean {
    /**
     * This is the id of the collection entry, not of the spot. The two ids can differ, so keep
     * them apart wherever one of them is used.
     */
    private String str_id;
    private String str_tourid;
    private String str_ImagePath;
    private String str_name;
    /**
     * Description and date are display text and are not parsed here.
     */
    private String str_des;
    private String str_date;

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_tourid() {
        return str_tourid;
    }

    public void setStr_tourid(String str_tourid) {
        this.str_tourid = str_tourid;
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
}
