/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. LocationSource: what the
 * app hands to AMap.setLocationSource; the map calls activate when my-location is enabled.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
