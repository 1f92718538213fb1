/*
 * Plain stand-in written for this project for the AMap location SDK (com.amap.api.location),
 * which needs a device and AMap's servers. Only the members the app calls. AMapLocation: a fix
 * (error code 0) or a failure (non-zero code with its reason), as AMapLocationClient reports it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String city;

    AMapLocation(Location fix, String city) {
        super(fix);
        errorCode = 0;
        errorInfo = "";
        this.city = city;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        city = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
