package com.dorvator.pipidao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.hyphenate.chat.EMClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Shared by the tests: the replacement server, the main looper, the device's location and the login. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the replacement server in this process (once) with its seed data loaded afresh. */
    public static void startServer() throws Exception {
        ReplacementServer.start();
        ReplacementServer.reset();
    }

    /** Runs the main looper until the condition holds (replies arrive from background threads), or fails after 20 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 20 s");
    }

    /**
     * Waits until no request of the stand-ins is under way (their threads are named xutils-* and chat-*) and the main
     * looper has nothing due: every reply has arrived, and what it started too.
     */
    public static void drain() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().startsWith("xutils-") || thread.getName().startsWith("chat-")) {
                        return false;
                    }
                }
                return shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Idles until a toast with this text has been shown. */
    public static void awaitToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Gives the device a last known location, which the location client reports. */
    public static void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Gives the device a last known location, and its geocoder names that location's city (needs {@link DeviceGeocoder}). */
    public static void setLocation(double lat, double lng, String city) {
        setLocation(lat, lng);
        DeviceGeocoder.city = city;
    }

    /** The device's geocoder, for classes that run with it in their config: it names the city set with the location. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static String city;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }

        @Resetter
        public static void reset() {
            city = null;
        }
    }

    /** Logs in through LoginActivity as a user would, and waits until the chat login is done too. */
    public static void login(String phone, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_et_password)).setText(password);
        activity.findViewById(R.id.login_btn_login).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() && MySharedPreferencesUtils.getUserId().equals(EMClient.getInstance().getCurrentUser());
            }
        });
    }
}
