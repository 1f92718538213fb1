/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. TextureMapView behaves
 * as MapView.
 */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
