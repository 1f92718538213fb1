package com.dorvator.pipidao.bean;

/**
 * One tagged place (food, fun or lodging) shown as a marker on the around map. Every value is
 * text as the server sent it; Lat and Lon are parsed by the reader.
 */
public class AroundClassificationBean {
    private String ID;
    private String category;
    private String lat;
    private String lon;
    private String poiName;
    private String poiAddress;
    private String telphone;
    private String remark;
    private String rank;
    private String photoUrl;
    private String status;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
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

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
