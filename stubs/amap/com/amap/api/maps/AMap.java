/*
 * Plain stand-in written for this project for the AMap 3D map SDK (com.amap.api.maps), which is a
 * native renderer that cannot run here. Only the members the app calls. AMap keeps the markers,
 * circles, camera and listeners in memory and calls the listeners as the map would:
 * setMyLocationEnabled(true) activates the LocationSource at once, a camera move is followed on
 * the main thread by onCameraChange and onCameraChangeFinish, onMapLoaded follows the first
 * layout of the map view, and taps and drags on the view become marker clicks, map clicks and
 * camera moves.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    /** How near a tap must be to a marker's point to hit it, in dp. */
    private static final int TAP_RADIUS_DP = 24;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private boolean loaded;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoMarker;
    private View infoView;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        boolean wasEnabled = myLocationEnabled;
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(myLocationListener);
        } else if (wasEnabled) {
            locationSource.deactivate();
        }
    }

    /**
     * The type here and the style below are only stored. This stub draws no my-location marker,
     * whereas the SDK shows one in that type and style.
     */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            protected void onInfoWindow(boolean shown) {
                if (shown) {
                    openInfoWindow(this);
                } else if (this == infoMarker) {
                    closeInfoWindow();
                }
            }

            @Override
            protected void onRemove() {
                markers.remove(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    /** Adds each option as a marker. The app always passes false, so the camera is not moved. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        for (MarkerOptions option : options) {
            added.add(addMarker(option));
        }
        return added;
    }

    /**
     * Only the options are kept. The SDK returns a Circle from this call and draws it, while this
     * stub returns nothing and draws nothing.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /**
     * Every marker added is returned. The SDK returns only the markers inside the visible area of
     * the map.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
        markers.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    /** Moves at once; the callback hears onFinish once the given duration has passed. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        // onCancel is never called here, because the stub has no running animation that a later
        // move could interrupt.
        moveTo(update.target, update.zoom);
        if (callback != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    private void moveTo(LatLng target, float zoom) {
        final CameraPosition position = new CameraPosition(target, zoom);
        camera = position;
        if (infoView != null) {
            view.requestLayout();
        }
        // Each move gives exactly one onCameraChange, then onCameraChangeFinish. The SDK calls
        // onCameraChange repeatedly while the camera is moving.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    private void openInfoWindow(final Marker marker) {
        if (infoMarker != null && infoMarker != marker) {
            infoMarker.hideInfoWindow();
        }
        closeInfoWindow();
        infoMarker = marker;
        if (infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window != null) {
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            infoView = window;
            view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void closeInfoWindow() {
        if (infoView != null) {
            view.removeView(infoView);
            infoView = null;
        }
        infoMarker = null;
    }

    /** Called by the map view after each layout: the first one loads the map. */
    void laidOut() {
        if (!loaded) {
            loaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedListener != null) {
                        mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
        if (infoView != null) {
            // The info window stands centred above its marker's point.
            Point point = getProjection().toScreenLocation(infoMarker.getPosition());
            int width = infoView.getMeasuredWidth();
            int height = infoView.getMeasuredHeight();
            infoView.layout(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
        }
    }

    /** A tap on the map view: the nearest marker within reach is clicked, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float reach = TAP_RADIUS_DP * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = reach * reach;
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            if (distance <= best) {
                best = distance;
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A drag on the map view by (dx, dy) pixels moves the camera with the finger. */
    void drag(float dx, float dy) {
        if (uiSettings.gesturesEnabled) {
            LatLng target = getProjection().fromScreenLocation(
                    new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
            moveTo(target, camera.zoom);
        }
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
