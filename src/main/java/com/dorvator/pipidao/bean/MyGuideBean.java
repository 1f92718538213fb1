/*
 * Holds eleven text fields and a list of photos for one guide profile, and flattens them into a
 * Parcel so the object can travel in an Intent. writeToParcel writes the eleven strings and then
 * the photo list in a fixed order, and the Parcel constructor reads them back in exactly that
 * order. CREATOR is the hook Android uses to rebuild the object. The list is created with the
 * object and has no setter, so photos are added through the list the getter returns.
 */
package com.dorvator.pipidao.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's guide profile, all text, handed to the edit screen as the Parcelable extra
 * "guidedata". The photo list starts empty and is filled through getList_images().
 */
public class MyGuideBean implements Parcelable {
    private String str_realname;
    private String str_birthday;
    private String str_age;
    private String str_company;
    private String str_ICcard;
    private String str_registration;
    private String str_zigezheng;
    private String str_hobby;
    private String str_character;
    private String str_introduction;
    private String str_introduce;
    /**
     * Created at declaration, so it is never null and both constructors start with it empty. The
     * Parcel constructor fills it in place with readTypedList.
     */
    private List<MyGuidePicBean> list_images = new ArrayList<MyGuidePicBean>();

    /**
     * A no-argument constructor for building the profile field by field through the setters.
     */
    public MyGuideBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Adding, removing or moving a
     * field on one side only shifts every later value; for example, a string written after str_age
     * but not read here would land in str_company.
     */
    protected MyGuideBean(Parcel in) {
        str_realname = in.readString();
        str_birthday = in.readString();
        str_age = in.readString();
        str_company = in.readString();
        str_ICcard = in.readString();
        str_registration = in.readString();
        str_zigezheng = in.readString();
        str_hobby = in.readString();
        str_character = in.readString();
        str_introduction = in.readString();
        str_introduce = in.readString();
        // The photos are read last because they were written last. readTypedList appends into the
        // empty list, using MyGuidePicBean.CREATOR to rebuild each item.
        in.readTypedList(list_images, MyGuidePicBean.CREATOR);
    }

    /**
     * Parcelable requires this public static field; Android looks it up to rebuild instances from
     * a Parcel and to create typed arrays.
     */
    public static final Creator<MyGuideBean> CREATOR = new Creator<MyGuideBean>() {
        @Override
        public MyGuideBean createFromParcel(Parcel in) {
            return new MyGuideBean(in);
        }

        @Override
        public MyGuideBean[] newArray(int size) {
            return new MyGuideBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so fields that were
        // never set survive the round trip as null.
        dest.writeString(str_realname);
        dest.writeString(str_birthday);
        dest.writeString(str_age);
        dest.writeString(str_company);
        dest.writeString(str_ICcard);
        dest.writeString(str_registration);
        dest.writeString(str_zigezheng);
        dest.writeString(str_hobby);
        dest.writeString(str_character);
        dest.writeString(str_introduction);
        dest.writeString(str_introduce);
        // writeTypedList writes the count and then each photo through its own writeToParcel. It
        // must stay after the strings to match the constructor's read order.
        dest.writeTypedList(list_images);
    }

    public String getStr_realname() {
        return str_realname;
    }

    public void setStr_realname(String str_realname) {
        this.str_realname = str_realname;
    }

    public String getStr_birthday() {
        return str_birthday;
    }

    public void setStr_birthday(String str_birthday) {
        this.str_birthday = str_birthday;
    }

    public String getStr_age() {
        return str_age;
    }

    public void setStr_age(String str_age) {
        this.str_age = str_age;
    }

    public String getStr_company() {
        return str_company;
    }

    public void setStr_company(String str_company) {
        this.str_company = str_company;
    }

    public String getStr_ICcard() {
        return str_ICcard;
    }

    public void setStr_ICcard(String str_ICcard) {
        this.str_ICcard = str_ICcard;
    }

    public String getStr_registration() {
        return str_registration;
    }

    public void setStr_registration(String str_registration) {
        this.str_registration = str_registration;
    }

    public String getStr_zigezheng() {
        return str_zigezheng;
    }

    public void setStr_zigezheng(String str_zigezheng) {
        this.str_zigezheng = str_zigezheng;
    }

    public String getStr_hobby() {
        return str_hobby;
    }

    public void setStr_hobby(String str_hobby) {
        this.str_hobby = str_hobby;
    }

    public String getStr_character() {
        return str_character;
    }

    public void setStr_character(String str_character) {
        this.str_character = str_character;
    }

    public String getStr_introduction() {
        return str_introduction;
    }

    public void setStr_introduction(String str_introduction) {
        this.str_introduction = str_introduction;
    }

    public String getStr_introduce() {
        return str_introduce;
    }

    public void setStr_introduce(String str_introduce) {
        this.str_introduce = str_introduce;
    }

    /**
     * Returns the list itself, not a copy, so whatever the caller adds becomes part of this
     * profile and is parceled with it.
     */
    public List<MyGuidePicBean> getList_images() {
        return list_images;
    }
}
