/*
 * Holds one user's id, pet name and face, together with a list of friends. Each friend is a nested
 * static class of four text fields with its own getters and setters. The outer class exposes only
 * setters, and setMyFriendList keeps the exact list reference it is given.
 */
package com.dorvator.pipidao.bean;

import java.util.List;

/**
 * A friends reply entry: the user and the list of friends that goes with it.
 */
public class MyfriendsBean {
    private String USERID;
    private String PETNAME;
    private String USERFACE;
    /**
     * Null until setMyFriendList is called. Unlike the list fields in the other beans, it is not
     * created at declaration.
     */
    private List<MyFriendListBean> myFriendList;

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }

    public void setPETNAME(String PETNAME) {
        this.PETNAME = PETNAME;
    }

    public void setUSERFACE(String USERFACE) {
        this.USERFACE = USERFACE;
    }

    /**
     * Stores the reference, not a copy, so later changes to the caller's list show through here.
     */
    public void setMyFriendList(List<MyFriendListBean> myFriendList) {
        this.myFriendList = myFriendList;
    }

    /**
     * One friend. Static, so it is built with new MyfriendsBean.MyFriendListBean().
     */
    public static class MyFriendListBean {
        /**
         * The upper-case field names carry into the accessors, for example getUSERID and
         * getPETNAME.
         */
        private String USERID;
        private String PETNAME;
        private String USERFACE;
        /**
         * The pinyin of the friend's name, kept as text next to it; nothing in this class sorts or
         * groups by it.
         */
        private String pinyin;

        public String getUSERID() {
            return USERID;
        }

        public void setUSERID(String USERID) {
            this.USERID = USERID;
        }

        public String getPETNAME() {
            return PETNAME;
        }

        public void setPETNAME(String PETNAME) {
            this.PETNAME = PETNAME;
        }

        public String getUSERFACE() {
            return USERFACE;
        }

        public void setUSERFACE(String USERFACE) {
            this.USERFACE = USERFACE;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }
    }
}
