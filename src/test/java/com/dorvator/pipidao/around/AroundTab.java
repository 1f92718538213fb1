/*
 * Drives the app's around tab the way a user reaches it, inside a Robolectric test. The
 * constructor builds and fully sets up MainActivity, clicks the around tab button, and idles until
 * the tab fragment has a view and a child fragment. It then keeps that fragment and its first
 * child. The other helpers read the map's on-screen markers by snippet, wait for a snippet to
 * appear, send down and up touches to the map view, and open the drawer. Every lookup goes through
 * the activity built in the constructor.
 */
package com.dorvator.pipidao.around;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.fragment.AroundFragment;
import com.dorvator.pipidao.fragment.AroundpeopleFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The around tab as a user reaches it: MainActivity's tab, its map child and the drawer. */
final class AroundTab {
    final ActivityController<MainActivity> controller;
    final MainActivity main;
    final AroundFragment around;
    final AroundpeopleFragment map;

    AroundTab() throws Exception {
        // setup() carries the activity through its creation and resume steps, so the tab buttons
        // clicked on the next lines already exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.main_tab_around).performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The tab fragment is found by a tag equal to the tab button's id written as a
                // string. Waiting for a non-empty child fragment list means the map child has been
                // attached.
                Fragment tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_around));
                return tab != null && tab.getView() != null && !tab.getChildFragmentManager().getFragments().isEmpty();
            }
        });
        around = (AroundFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_around));
        // The first child fragment is cast to the map fragment, so the cast fails if another child
        // is added first.
        map = (AroundpeopleFragment) around.getChildFragmentManager().getFragments().get(0);
    }

    /** Waits until the tab's first travel-note replies have all arrived, as a user would before switching modes. */
    AroundTab loaded() throws Exception {
        // The wait uses the travel-note marker 7001, and the drain then runs whatever replies are
        // still queued.
        marker("7001");
        AppHarness.drain();
        return this;
    }

    View find(int id) {
        return main.findViewById(id);
    }

    void click(int id) {
        find(id).performClick();
    }

    AMap aMap() {
        return ((MapView) find(R.id.aroundpeople_map)).getMap();
    }

    List<String> snippets() {
        List<String> snippets = new ArrayList<String>();
        // The snippets are built in the map's screen-marker order, so an index taken here points
        // at the marker that marker() fetches from the same list.
        for (Marker marker : aMap().getMapScreenMarkers()) {
            snippets.add(marker.getSnippet());
        }
        return snippets;
    }

    /** Waits until a marker with this snippet is on the map and returns it. */
    Marker marker(final String snippet) throws Exception {
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return snippets().contains(snippet);
            }
        });
        // The marker list is read twice and indexOf returns the first match. With a repeated
        // snippet, the first marker wins.
        return aMap().getMapScreenMarkers().get(snippets().indexOf(snippet));
    }

    /** Taps the map view where the marker stands. */
    void tap(Marker marker) {
        Point point = aMap().getProjection().toScreenLocation(marker.getPosition());
        // A tap is a touch that goes down and up at the same screen point.
        touch(point.x, point.y, point.x, point.y);
    }

    void drag(int fromX, int fromY, int toX, int toY) {
        touch(fromX, fromY, toX, toY);
    }

    private void touch(int fromX, int fromY, int toX, int toY) {
        View mapView = find(R.id.aroundpeople_map);
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and come 50 ms apart, with no move events. A drag
        // is therefore only an up event at a different point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Opens the drawer and waits until it lists the given number of rows. */
    ListView drawer(final int rows) throws Exception {
        // Each call clicks the drawer button again. The wait needs the adapter count to equal rows
        // exactly, so a longer or shorter list keeps it waiting.
        click(R.id.btn_morelayout);
        final ListView list = (ListView) find(R.id.left_drawer);
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }
}
