/*
 * Holds the two strings str_enterid and str_enterface for one element of AroundActivityBean's
 * attend list. The accessors only store and return them, and unset values read as null.
 */
package com.dorvator.pipidao.bean;

public class AttendUserBean {
    private String str_enterid;
    private String str_enterface;
    public String getStr_enterid() {
        return str_enterid;
    }

    public void setStr_enterid(String str_enterid) {
        this.str_enterid = str_enterid;
    }

    public String getStr_enterface() {
        return str_enterface;
    }

    public void setStr_enterface(String str_enterface) {
        this.str_enterface = str_enterface;
    }

}
