/*
 * Four text fields of one member, each stored and returned unchanged by its setter and getter.
 */
package com.dorvator.pipidao.bean;

/**
 * A member of a group: user id, face path, pet name and role (e.g. "副团主").
 */
public class GroupUserBean {
    /**
     * The member's user id as text, not a number.
     */
    private String userid;
    private String face;
    private String petname;
    /**
     * The role is kept as text, so any test on it is a string comparison that depends on the exact
     * characters.
     */
    private String identity;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPetname() {
        return petname;
    }

    public void setPetname(String petname) {
        this.petname = petname;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
