/*
 * Four text fields, each stored unchanged by its setter and returned by its getter.
 */
package com.dorvator.pipidao.bean;

/**
 * A scenic spot in a search or hot list: id, display name, address and thumbnail path.
 */
public class HomepageSearchBean {
    /**
     * The spot's id, kept as text.
     */
    private String str_id;
    private String str_name;
    private String str_addr;
    /**
     * The thumbnail path as stored; no URL is built from it here.
     */
    private String str_ImagePath;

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

    public String getStr_addr() {
        return str_addr;
    }

    public void setStr_addr(String str_addr) {
        this.str_addr = str_addr;
    }

    public String getStr_ImagePath() {
        return str_ImagePath;
    }

    public void setStr_ImagePath(String str_ImagePath) {
        this.str_ImagePath = str_ImagePath;
    }
}
