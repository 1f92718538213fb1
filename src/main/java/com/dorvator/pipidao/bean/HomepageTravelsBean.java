/*
 * Holds eight text fields of one travel line, each stored unchanged by its setter and returned by
 * its getter. No counts are parsed and no dates are formatted here, so the strings keep the
 * server's form.
 */
package com.dorvator.pipidao.bean;

/**
 * A travel line on the home page. The view and comment counts are text; the caller parses the
 * comment count before adding to it.
 */
public class HomepageTravelsBean {
    private String str_id;
    private String str_addr;
    /**
     * The date as text, in whatever format it was set.
     */
    private String str_date;
    /**
     * Two image paths: the author's head picture, then the line's main picture.
     */
    private String str_HeadImagePath;
    private String str_ImagePath;
    /**
     * The view count as text, stored and returned as is.
     */
    private String str_look;
    /**
     * The comment count as text. To increment it, a caller parses it, adds, then writes the new
     * string back through setStr_comment; for example "4" is parsed to 4, becomes 5, and is stored
     * as "5".
     */
    private String str_comment;
    private String str_petname;

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_addr() {
        return str_addr;
    }

    public void setStr_addr(String str_addr) {
        this.str_addr = str_addr;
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

    public String getStr_petname() {
        return str_petname;
    }

    public void setStr_petname(String str_petname) {
        this.str_petname = str_petname;
    }
}
