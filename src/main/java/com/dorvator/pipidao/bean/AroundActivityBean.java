/*
 * Holds one activity record as text fields plus a list of AttendUserBean entries, with a getter
 * and setter per field and no other logic. Nothing is validated, parsed or computed: each setter
 * stores what it is given and each getter returns it unchanged. A field that was never set reads
 * as null. Values named as counts, a price, dates or a distance stay strings here, so callers that
 * do arithmetic or formatting must parse them and handle null or non-numeric text themselves.
 */
package com.dorvator.pipidao.bean;

import java.util.List;

public class AroundActivityBean {
    private String str_id;
    private String str_name;
    private String str_user_count;
    private String str_price;
    private String str_startdata;
    private String str_comment;
    /**
     * str_zbx and str_zby are kept as two independent strings. Setting one never touches the
     * other, so a caller building a position must read both and check each for null.
     */
    private String str_zbx;
    private String str_zby;
    private String str_info;
    private String str_enddata;
    private String str_attendstate;
    private String str_addrerss;
    private String str_userid;
    private String str_viewcount;
    private String str_petname;
    private String str_sex;
    private String str_attendcount;
    /**
     * str_distance is stored as given and is not derived from str_zbx/str_zby here. Changing the
     * coordinates leaves it as it was until setStr_distance is called.
     */
    private String str_distance;
    private String str_deladdress;
    /**
     * The field name starts with a capital letter, but under JavaBeans naming the accessor pair
     * below exposes the property as activityAttendList. Code that maps by field name and code that
     * maps by accessor therefore see different keys.
     */
    private List<AttendUserBean> ActivityAttendList;

    /**
     * Returns the very List instance last passed to the setter, or null. Adding or removing
     * entries through the result changes this bean's list.
     */
    public List<AttendUserBean> getActivityAttendList() {
        return ActivityAttendList;
    }

    /**
     * Keeps the caller's list reference without copying it. Later changes the caller makes to that
     * list show up through getActivityAttendList.
     */
    public void setActivityAttendList(List<AttendUserBean> activityAttendList) {
        ActivityAttendList = activityAttendList;
    }

    public String getStr_deladdress() {
        return str_deladdress;
    }

    public void setStr_deladdress(String str_deladdress) {
        this.str_deladdress = str_deladdress;
    }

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

    public String getStr_info() {
        return str_info;
    }

    public void setStr_info(String str_info) {
        this.str_info = str_info;
    }

    public String getStr_user_count() {
        return str_user_count;
    }

    public void setStr_user_count(String str_user_count) {
        this.str_user_count = str_user_count;
    }
    public String getStr_price() {
        return str_price;
    }

    public void setStr_price(String str_price) {
        this.str_price = str_price;
    }

    public String getStr_startdata() {
        return str_startdata;
    }

    public void setStr_startdata(String str_startdata) {
        this.str_startdata = str_startdata;
    }

    public String getStr_enddata() {
        return str_enddata;
    }

    public void setStr_enddata(String str_enddata) {
        this.str_enddata = str_enddata;
    }

    public String getStr_attendstate() {
        return str_attendstate;
    }

    public void setStr_attendstate(String str_attendstate) {
        this.str_attendstate = str_attendstate;
    }

    public String getStr_addrerss() {
        return str_addrerss;
    }

    public void setStr_addrerss(String str_addrerss) {
        this.str_addrerss = str_addrerss;
    }

    public String getStr_viewcount() {
        return str_viewcount;
    }

    public void setStr_viewcount(String str_viewcount) {
        this.str_viewcount = str_viewcount;
    }
    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
    }
public String getStr_zbx() {
        return str_zbx;
    }

    public void setStr_zbx(String str_zbx) {
        this.str_zbx = str_zbx;
    }
    public String getStr_zby() {
        return str_zby;
    }

    public void setStr_zby(String str_zby) {
        this.str_zby = str_zby;
    }
    public String getStr_userid() {
        return str_userid;
    }

    public void setStr_userid(String str_userid) {
        this.str_userid = str_userid;
    }
    public String getStr_petname() {
        return str_petname;
    }

    public void setStr_petname(String str_petname) {
        this.str_petname = str_petname;
    }
    public String getStr_sex() {
        return str_sex;
    }

    public void setStr_sex(String str_sex) {
        this.str_sex = str_sex;
    }

    public String getStr_attendcount() {
        return str_attendcount;
    }

    public void setStr_attendcount(String str_attendcount) {
        this.str_attendcount = str_attendcount;
    }
    public String getStr_distance() {
        return str_distance;
    }

    public void setStr_distance(String str_distance) {
        this.str_distance = str_distance;
    }
}
