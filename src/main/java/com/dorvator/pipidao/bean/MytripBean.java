/*
 * Three text fields, each stored and returned unchanged.
 */
package com.dorvator.pipidao.bean;

/**
 * A trip row: id, name and date.
 */
public class MytripBean {
    private String str_id;
    private String str_name;
    /**
     * The date as the server's text, not parsed here.
     */
    private String str_date;

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_name() {
        return str_name;
    }

    public void setStr_name(String str_name) {
        this.str_name = str_name;
    }

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }
}
