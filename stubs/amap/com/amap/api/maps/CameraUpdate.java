/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. CameraUpdate: a new map
 * centre and zoom level, made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
