/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. Marker: a marker that
 * AMap.addMarker placed on the map. AMap creates it and overrides the two hooks, through which
 * the marker asks the map to show or hide its info window and to drop it.
 */
package com.amap.api.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onInfoWindow(true);
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onInfoWindow(false);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        hideInfoWindow();
        onRemove();
    }

    /** Called by the map's marker when its info window opens (true) or closes (false). */
    protected void onInfoWindow(boolean shown) {
    }

    /** Called by the map's marker when it is removed. */
    protected void onRemove() {
    }
}
