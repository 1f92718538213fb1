/*
 * Carries one entry of a longer homepage list as strings: id, image path, head image path, name,
 * date, title, and a comment count and a look count. Getters and setters store and return values
 * with no checks or conversions, and any field never set reads as null.
 */
package com.dorvator.pipidao.bean;

public class HomepageMoreBuwenmingBean {
    private String str_id;
    private String str_ImagePath;
    private String str_HeadImagePath;
    private String str_name;
    /**
     * str_date is held as text with no format enforced here.
     */
    private String str_date;
    private String str_title;
    /**
     * str_comment_num and str_look_num are strings. Arithmetic on them needs parsing first, and an
     * unset count is null, not "0".
     */
    private String str_comment_num;
    private String str_look_num;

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

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public String getStr_title() {
        return str_title;
    }

    public void setStr_title(String str_title) {
        this.str_title = str_title;
    }

    public String getStr_comment_num() {
        return str_comment_num;
    }

    public void setStr_comment_num(String str_comment_num) {
        this.str_comment_num = str_comment_num;
    }

    public String getStr_look_num() {
        return str_look_num;
    }

    public void setStr_look_num(String str_look_num) {
        this.str_look_num = str_look_num;
    }
}
