/*
 * Five text fields for one guide, each set and read back exactly as given.
 */
package com.dorvator.pipidao.bean;

/**
 * A guide in the list of all guides. Age and score are display text, the score with "分".
 */
public class HomepageMoreGuideBean {
    /**
     * The guide's id, kept as text.
     */
    private String str_id;
    private String str_name;
    /**
     * Age and score already hold their display form, so getting a number needs stripping the
     * suffix from the score and parsing.
     */
    private String str_age;
    private String str_score;
    /**
     * Path of the guide's picture as stored; loading the image is left to the caller.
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

    public String getStr_age() {
        return str_age;
    }

    public void setStr_age(String str_age) {
        this.str_age = str_age;
    }

    public String getStr_score() {
        return str_score;
    }

    public void setStr_score(String str_score) {
        this.str_score = str_score;
    }

    public String getStr_ImagePath() {
        return str_ImagePath;
    }

    public void setStr_ImagePath(String str_ImagePath) {
        this.str_ImagePath = str_ImagePath;
    }
}
