/*
 * Three text fields of one photo are written to a Parcel in the order id, path, date, and the
 * Parcel constructor reads them back in that same order. CREATOR lets MyGuideBean's readTypedList
 * rebuild each photo from its share of the parent's parcel.
 */
package com.dorvator.pipidao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of the guide profile: its id, image path and date added. Parcelable so that it
 * travels inside MyGuideBean.
 */
public class MyGuidePicBean implements Parcelable {
    private String AGUID;
    private String IMGPATH;
    private String ADDDATE;

    public MyGuidePicBean() {
    }

    /**
     * The read order must match writeToParcel exactly; otherwise, for example, the image path ends
     * up in AGUID and every later value shifts.
     */
    protected MyGuidePicBean(Parcel in) {
        AGUID = in.readString();
        IMGPATH = in.readString();
        ADDDATE = in.readString();
    }

    public static final Creator<MyGuidePicBean> CREATOR = new Creator<MyGuidePicBean>() {
        @Override
        public MyGuidePicBean createFromParcel(Parcel in) {
            return new MyGuidePicBean(in);
        }

        @Override
        public MyGuidePicBean[] newArray(int size) {
            return new MyGuidePicBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AGUID);
        dest.writeString(IMGPATH);
        dest.writeString(ADDDATE);
    }

    public void setAGUID(String AGUID) {
        this.AGUID = AGUID;
    }

    public void setIMGPATH(String IMGPATH) {
        this.IMGPATH = IMGPATH;
    }

    public void setADDDATE(String ADDDATE) {
        this.ADDDATE = ADDDATE;
    }
}
