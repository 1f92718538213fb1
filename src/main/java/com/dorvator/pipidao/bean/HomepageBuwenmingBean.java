/*
 * Carries one homepage tile as strings: id, image path, a look value, a comment value, head image
 * path and name. Getters and setters simply read and write their fields, with no checks, and unset
 * fields read as null.
 */
package com.dorvator.pipidao.bean;

public class HomepageBuwenmingBean {
    private String str_id;
    private String str_ImagePath;
    /**
     * str_look and str_comment are stored as text. Numeric use requires parsing by the caller.
     */
    private String str_look;
    private String str_comment;
    private String str_HeadImagePath;
    private String str_name;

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

    public String getStr_look() {
        return str_look;
    }

    public void setStr_look(String str_look) {
        this.str_look = str_look;
    }

    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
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
}
