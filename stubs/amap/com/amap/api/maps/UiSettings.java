/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. The map view draws no
 * buttons, so only the gesture switch has an effect (it turns dragging the map on or off).
 */
package com.amap.api.maps;

public class UiSettings {

    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled = true;
    boolean compassEnabled;
    boolean gesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
