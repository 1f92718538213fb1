/*
 * Carries eleven text fields of one tagged place through plain setters and, for most, getters.
 * There is no parsing, defaulting or checking, so a null stored by the reader stays null.
 */
package com.dorvator.pipidao.bean;

/**
 * One place the user has tagged, with its review status. Every value is text as the server sent
 * it.
 */
public class BiaoZhuAddBean {
    /**
     * The tag's server-side id, kept as text.
     */
    private String ID;
    private String category;
    /**
     * The upper-case POI prefix carries into the accessor names, getPOIName and getPOIAddress,
     * unlike the camel-case names in AroundClassificationBean.
     */
    private String POIName;
    private String POIAddress;
    private String telphone;
    private String remark;
    /**
     * Longitude is declared before latitude, and both are strings, so any numeric use means
     * parsing them at the caller.
     */
    private String lon;
    private String lat;
    private String rank;
    private String photoURL;
    /**
     * Review status exactly as the server sent it; this class defines and checks no allowed
     * values.
     */
    private String status;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPOIName() {
        return POIName;
    }

    public void setPOIName(String POIName) {
        this.POIName = POIName;
    }

    public String getPOIAddress() {
        return POIAddress;
    }

    public void setPOIAddress(String POIAddress) {
        this.POIAddress = POIAddress;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
