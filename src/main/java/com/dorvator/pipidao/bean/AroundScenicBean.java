/*
 * Carries one scenic-point record as strings: id, wavName, wavURL, content, scenic, remark and a
 * lon/lat pair. Each field has a plain getter and setter, with no checks or conversions, and a
 * field that was never set reads as null.
 */
package com.dorvator.pipidao.bean;

public class AroundScenicBean {
    private String id;
    private String wavName;
    private String wavURL;
    private String content;
    private String scenic;
    private String remark;
    /**
     * lon and lat are plain strings, and nothing here parses them or checks their range. A caller
     * turning them into a map position must convert both and handle null or malformed text.
     */
    private String lon;
    private String lat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWavName() {
        return wavName;
    }

    public void setWavName(String wavName) {
        this.wavName = wavName;
    }

    public String getWavURL() {
        return wavURL;
    }

    public void setWavURL(String wavURL) {
        this.wavURL = wavURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScenic() {
        return scenic;
    }

    public void setScenic(String scenic) {
        this.scenic = scenic;
    }

    public String getRemark() {
        return remark;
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
}
