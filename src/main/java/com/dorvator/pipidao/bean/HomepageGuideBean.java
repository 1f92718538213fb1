/*
 * Holds one homepage guide entry as strings: id, image path, score, head image path and name. Each
 * accessor only reads or writes its field, so unset values are null.
 */
package com.dorvator.pipidao.bean;

public class HomepageGuideBean {
    private String str_id;
    private String str_ImagePath;
    /**
     * str_score is a string. Comparing or averaging scores needs parsing, with null handled
     * separately.
     */
    private String str_score;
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

    public String getStr_score() {
        return str_score;
    }

    public void setStr_score(String str_score) {
        this.str_score = str_score;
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
