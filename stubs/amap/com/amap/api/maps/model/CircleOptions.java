/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. CircleOptions: a circle
 * (centre, radius in metres, colours) that AMap.addCircle keeps.
 */
package com.amap.api.maps.model;

public class CircleOptions {

    LatLng center;
    double radius;
    int fillColor;
    int strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
