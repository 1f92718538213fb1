package com.dorvator.pipidao.bean;

/**
 * A user found by phone number: id, pet name, phone and face path.
 */
public class SearchFriendsBean {
    private String id;
    private String username;
    private String phone;
    private String userface;

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }
}
