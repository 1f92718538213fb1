/*
 * Holds eight text fields of one note and a list of image paths. The strings are plain values, set
 * and read with no checks. The list is created empty at declaration and has no setter, so images
 * are added through the list returned by getList_gridview.
 */
package com.dorvator.pipidao.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A travel note with its author, texts and counts (as text). The image paths list starts empty
 * and is filled through getList_gridview().
 */
public class TravelsBean {
    private String str_id;
    private String str_name;
    private String str_headImagePath;
    private String str_title;
    private String str_des;
    /**
     * The note's time as text, in whatever form it was set.
     */
    private String str_time;
    /**
     * View and like counts are text, so any arithmetic or ordering on them needs parsing first.
     */
    private String str_look;
    private String str_like;
    /**
     * Never null, because it is created here and never reassigned; a note without images keeps an
     * empty list.
     */
    private List<String> list_gridview = new ArrayList<String>();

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

    public String getStr_headImagePath() {
        return str_headImagePath;
    }

    public void setStr_headImagePath(String str_headImagePath) {
        this.str_headImagePath = str_headImagePath;
    }

    public String getStr_title() {
        return str_title;
    }

    public void setStr_title(String str_title) {
        this.str_title = str_title;
    }

    public String getStr_des() {
        return str_des;
    }

    public void setStr_des(String str_des) {
        this.str_des = str_des;
    }

    public String getStr_time() {
        return str_time;
    }

    public void setStr_time(String str_time) {
        this.str_time = str_time;
    }

    public String getStr_look() {
        return str_look;
    }

    public void setStr_look(String str_look) {
        this.str_look = str_look;
    }

    public String getStr_like() {
        return str_like;
    }

    public void setStr_like(String str_like) {
        this.str_like = str_like;
    }

    /**
     * Returns the list itself rather than a copy, so paths the caller adds stay in this note.
     */
    public List<String> getList_gridview() {
        return list_gridview;
    }
}
