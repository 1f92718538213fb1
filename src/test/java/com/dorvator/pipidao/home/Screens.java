package com.dorvator.pipidao.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.server.ReplacementServer;

import org.robolectric.Robolectric;

/** Small steps the home-area tests share: start a screen, read its lists, pull, tap. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    /** Runs what is due on the main looper (fragment transactions, posted work). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the list holds n rows. */
    static void awaitRows(final AdapterView<?> list, final int n) throws Exception {
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    /** The text a row of the list shows in the view with this id; null while the list is shorter. */
    static String row(AdapterView<?> list, int position, int id) {
        if (position >= list.getAdapter().getCount()) {
            return null;
        }
        View row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitText(final Activity activity, final int id, final String text) throws Exception {
        AppHarness.idleUntil(() -> text.equals(text(activity, id)));
    }

    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The screen the activity started last, checked to be of this class. */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Clicks the view; once its request is answered, and before the reply is handled, the server stops. */
    static void clickThenStopTheServer(View view) throws Exception {
        view.performClick();
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("xutils-"))) {
            Thread.sleep(20);
        }
        ReplacementServer.stop();
        AppHarness.drain();
    }

    /** Drags the finger up over the pull-to-refresh layout at the end of its content, as for "load more". */
    static void pullUp(View refreshLayout, ScrollView content) {
        if (content != null) {
            content.scrollTo(0, content.getChildAt(0).getHeight());
        }
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /** Drags the finger down over the layout at the top of its content, as for "refresh". */
    static void pullDown(View refreshLayout) {
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 20; y <= 400; y += 20) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }
}
