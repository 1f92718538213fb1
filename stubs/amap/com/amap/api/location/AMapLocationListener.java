/*
 * Plain stand-in written for this project for the AMap location SDK (com.amap.api.location),
 * which needs a device and AMap's servers. Only the members the app calls.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
