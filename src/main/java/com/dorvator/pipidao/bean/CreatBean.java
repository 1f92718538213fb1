/*
 * Holds thirteen text fields for one created activity. Each setter stores its value exactly as
 * given, so any formatting or validation of dates, counts and price has to happen before the
 * values are set or after they are read.
 */
package com.dorvator.pipidao.bean;

/**
 * An activity the user created. Dates, counts and price are text as the server sent them.
 */
public class CreatBean {
    private String id;
    private String name;
    private String info;
    /**
     * Start and end are strings, so ordering or duration needs parsing by the caller; nothing here
     * ensures the start comes before the end.
     */
    private String starttime;
    private String endtime;
    private String address;
    private String deladdress;
    private String attendcontent;
    /**
     * The participant count is text; doing arithmetic on it means parsing first and dealing with a
     * value that is not a number.
     */
    private String usercount;
    /**
     * Attendance state as text; its allowed values are not defined in this class.
     */
    private String attendstate;
    /**
     * Price is text, so a formatted amount survives unchanged but cannot be summed without
     * parsing.
     */
    private String price;
    /**
     * The creator's id and name are held side by side as two separate strings.
     */
    private String userid;
    private String username;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeladdress(String deladdress) {
        this.deladdress = deladdress;
    }

    public String getAttendcontent() {
        return attendcontent;
    }

    public void setAttendcontent(String attendcontent) {
        this.attendcontent = attendcontent;
    }

    public String getUsercount() {
        return usercount;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    public String getAttendstate() {
        return attendstate;
    }

    public void setAttendstate(String attendstate) {
        this.attendstate = attendstate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
