/*
 * Five text fields, each stored and returned unchanged through its setter and getter.
 */
package com.dorvator.pipidao.bean;

/**
 * A scenic spot found by search: id, image path, name and the view and comment counts as text.
 */
public class SearchScenicBean {
    private String id;
    /**
     * The image path, stored as given.
     */
    private String imagepath;
    private String name;
    /**
     * View and comment counts are text, so comparing or summing them needs parsing first; as
     * strings, "10" sorts before "9".
     */
    private String viewcount;
    private String commentcount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewcount() {
        return viewcount;
    }

    public void setViewcount(String viewcount) {
        this.viewcount = viewcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }
}
