/*
 * Plain stand-in written for this project for the AMap location SDK (com.amap.api.location),
 * which needs a device and AMap's servers. Only the members the app calls. The client reports
 * the device's last known location from android.location.LocationManager (the GPS, network or
 * passive provider, the first that has one), with the city from android.location.Geocoder when
 * the option asks for an address and one can be had, else "". With no location it reports a
 * non-zero error code. Reports arrive on the main thread: one per startLocation, repeated every
 * interval unless the option is once-location, until stopLocation or onDestroy.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private static final int ERROR_NO_LOCATION = 1;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // Scheduled before the report, so a stopLocation from the listener cancels it.
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String reason = "no last known location from the GPS, network or passive provider";
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return new AMapLocation(fix, option.needAddress ? city(fix) : "");
                }
            } catch (SecurityException | IllegalArgumentException e) {
                reason = provider + ": " + e.getMessage();
            }
        }
        return new AMapLocation(ERROR_NO_LOCATION, reason);
    }

    private String city(Location fix) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // No geocoding service answered: the city stays unknown.
        }
        return "";
    }
}
