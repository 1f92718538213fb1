package com.dorvator.pipidao.bean;

/**
 * A story tile of a scenic spot: its id, cover image path and comment count (text).
 */
public class SceneryDetailGridViewBean {
    private String str_id;
    private String str_headImagePath;
    private String str_comment;

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_headImagePath() {
        return str_headImagePath;
    }

    public void setStr_headImagePath(String str_headImagePath) {
        this.str_headImagePath = str_headImagePath;
    }

    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
    }
}
