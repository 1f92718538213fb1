/*
 * Holds six text fields of the user's profile and writes them to a Parcel in the order name, tel,
 * email, addr, sign, sex. The Parcel constructor reads them back in that same order, and CREATOR
 * is the hook Android uses to rebuild the object on the receiving side.
 */
package com.dorvator.pipidao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's personal data, handed to the edit screen as the Parcelable extra "personaldata".
 * Sex is the text "男" or "女".
 */
public class PersonalDataBean implements Parcelable {
    private String name;
    private String tel;
    private String email;
    private String addr;
    private String sign;
    /**
     * Sex is free text; nothing here checks that it is one of the two expected values.
     */
    private String sex;

    /**
     * An empty constructor for filling the object through setters.
     */
    public PersonalDataBean() {
    }

    /**
     * This read order mirrors writeToParcel. Swapping two reads, for example tel and email, would
     * silently put the email into tel with no error.
     */
    protected PersonalDataBean(Parcel in) {
        name = in.readString();
        tel = in.readString();
        email = in.readString();
        addr = in.readString();
        sign = in.readString();
        sex = in.readString();
    }

    /**
     * Android uses this static field to recreate the object from the Parcel and to create typed
     * arrays.
     */
    public static final Creator<PersonalDataBean> CREATOR = new Creator<PersonalDataBean>() {
        @Override
        public PersonalDataBean createFromParcel(Parcel in) {
            return new PersonalDataBean(in);
        }

        @Override
        public PersonalDataBean[] newArray(int size) {
            return new PersonalDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel string methods write null fields and read them back as null, so an unset
        // field stays unset.
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(email);
        dest.writeString(addr);
        dest.writeString(sign);
        dest.writeString(sex);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
