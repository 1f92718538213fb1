/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. CameraPosition: the centre
 * and zoom level of the map.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
