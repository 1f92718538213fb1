/*
 * Holds one homepage line entry as strings: id, image path, look and comment values, name, agency,
 * and an agency image path. Each accessor only stores or returns its field, and fields never set
 * read as null.
 */
package com.dorvator.pipidao.bean;

public class HomepageLineBean {
    private String str_id;
    private String str_ImagePath;
    private String str_look;
    private String str_comment;
    private String str_name;
    /**
     * str_agency and str_agencyimagepathString are independent strings. Setting one leaves the
     * other as it was.
     */
    private String str_agency;
    /**
     * The field name ends in String, so its accessors are getStr_agencyimagepathString and
     * setStr_agencyimagepathString. The JavaBeans property name is str_agencyimagepathString.
     */
    private String str_agencyimagepathString;

    public String getStr_agencyimagepathString() {
        return str_agencyimagepathString;
    }

    public void setStr_agencyimagepathString(String str_agencyimagepathString) {
        this.str_agencyimagepathString = str_agencyimagepathString;
    }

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

    public String getStr_look() {
        return str_look;
    }

    public void setStr_look(String str_look) {
        this.str_look = str_look;
    }

    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
    }

    public String getStr_name() {
        return str_name;
    }

    public void setStr_name(String str_name) {
        this.str_name = str_name;
    }

    public String getStr_agency() {
        return str_agency;
    }

    public void setStr_agency(String str_agency) {
        this.str_agency = str_agency;
    }
}
