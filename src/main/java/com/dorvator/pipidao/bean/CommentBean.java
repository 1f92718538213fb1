/*
 * Holds one comment entry as strings: id, head image path, name, time and comment text. Each
 * accessor only reads or writes its field, so unset values are null.
 */
package com.dorvator.pipidao.bean;

public class CommentBean {
    private String str_id;
    private String str_headImagePath;
    private String str_name;
    /**
     * str_time is kept as text with no format enforced here. Sorting or formatting it is the
     * caller's job.
     */
    private String str_time;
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

    public String getStr_name() {
        return str_name;
    }

    public void setStr_name(String str_name) {
        this.str_name = str_name;
    }

    public String getStr_time() {
        return str_time;
    }

    public void setStr_time(String str_time) {
        this.str_time = str_time;
    }

    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
    }
}
