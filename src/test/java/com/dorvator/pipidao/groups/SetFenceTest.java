/*
 * Robolectric tests for creating a group fence in GroupAlarmActivity, seeing it on AlarmActivity's
 * map, and editing it from there. setUp fixes the device location and logs in before each test.
 * fill types the distance and the two times and presses submit, and next waits for the activity
 * that submit starts. The first test follows the data from the form, to the fence row in
 * GroupTestData, to the map marker, and back into the edit form. The second checks that bad times
 * are refused with a toast and that no fence row is stored.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorvator.pipidao.AlarmActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.groupchat.GroupAlarmActivity;
import com.dorvator.pipidao.server.State;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting a new fence and editing it; it then shows on the fence map. */
@RunWith(RobolectricTestRunner.class)
public class SetFenceTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // The first test's fence is centred on the device, so CENTERY is later compared with this
        // latitude 30.26 and CENTERX with this longitude 120.16.
        AppHarness.setLocation(30.26, 120.16);
        // The login happens before any activity is built, so every screen in both tests starts
        // with a logged-in user.
        AppHarness.login("13800000002", "123456");
    }

    /**
     * Sets the three fields in the form's order, then submits. A refused form shows a toast
     * instead of starting an activity, and the second test relies on that.
     */
    private static void fill(Activity screen, String metres, String start, String end) {
        ((EditText) screen.findViewById(R.id.group_alarm_distance)).setText(metres);
        ((EditText) screen.findViewById(R.id.group_alarm_start)).setText(start);
        ((EditText) screen.findViewById(R.id.group_alarm_end)).setText(end);
        screen.findViewById(R.id.group_alarm_submit).performClick();
    }

    private static Intent next(final Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
        // one-slot array. Calling it again afterwards would return the following intent or null.
        // The array is needed because a lambda cannot assign a local variable.
        AppHarness.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newFenceAroundTheDeviceThenEditedShowsOnTheFenceMap() throws Exception {
        // Stored before the activity is built, so the screen already finds the value when it is
        // set up.
        MySharedPreferencesUtils.put("sp_weilan_flags", "0");
        // An empty ftzId together with isPostion "1" make up the request for a new fence around
        // the device, as the centre checks below show.
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("ftzId", "").putExtra("isPostion", "1");
        final GroupAlarmActivity create = Robolectric.buildActivity(GroupAlarmActivity.class, intent).setup().get();
        // start is kept so the edit screen can be checked for showing it back unchanged. Ten
        // minutes ago to 120 minutes ahead is a valid window.
        String start = GroupTestData.minutesFromNow(-10);
        fill(create, "800", start, GroupTestData.minutesFromNow(120));
        Intent fenceMap = next(create);
        assertEquals(AlarmActivity.class.getName(), fenceMap.getComponent().getClassName());
        // The same row object is checked again after the edit. That check only passes if the edit
        // updates this row in place rather than storing a new one.
        State.Row fence = (State.Row) GroupTestData.group().get("FENCE");
        assertEquals("800", fence.s("DISTANCE"));
        assertEquals(30.26, Double.parseDouble(fence.s("CENTERY")), 1e-6);
        assertEquals(120.16, Double.parseDouble(fence.s("CENTERX")), 1e-6);

        AlarmActivity map = Robolectric.buildActivity(AlarmActivity.class, fenceMap).setup().get();
        final MapView mapView = (MapView) map.findViewById(R.id.alarm_map);
        // The test waits until the map holds a marker without a snippet, which is the marker
        // fenceMarker takes as the fence.
        AppHarness.idleUntil(() -> fenceMarker(mapView) != null);
        assertEquals(30.26, fenceMarker(mapView).getPosition().latitude, 1e-6);

        AppHarness.drain();   // the fence's details, which the edit screen is handed, have arrived
        // The set button hands the fence's details to a new GroupAlarmActivity, and next returns
        // that activity's intent.
        map.findViewById(R.id.alarm_set).performClick();
        GroupAlarmActivity edit = Robolectric.buildActivity(GroupAlarmActivity.class, next(map)).setup().get();
        // The edit form is pre-filled from the stored fence: 800 metres and the original start.
        assertEquals("800", ((EditText) edit.findViewById(R.id.group_alarm_distance)).getText().toString());
        assertEquals(start, ((EditText) edit.findViewById(R.id.group_alarm_start)).getText().toString());
        // Only the distance changes, from 800 to 300. The centre check after the submit makes sure
        // editing does not move the fence.
        fill(edit, "300", start, GroupTestData.minutesFromNow(120));
        // The returned intent is not used. Waiting for it only marks that the submit has finished
        // before the row is read.
        next(edit);
        assertEquals("300", fence.s("DISTANCE"));
        assertEquals(30.26, Double.parseDouble(fence.s("CENTERY")), 1e-6);
    }

    @Test
    public void anEndBeforeTheStartOrABadTimeIsRefused() throws Exception {
        // Only groupId is passed, without the extras the first test uses for a device-centred
        // fence.
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP);
        GroupAlarmActivity screen = Robolectric.buildActivity(GroupAlarmActivity.class, intent).setup().get();
        AppHarness.drain();
        // Start one hour ahead and end now: the end comes before the start, which gives the first
        // refusal.
        fill(screen, "500", GroupTestData.minutesFromNow(60), GroupTestData.minutesFromNow(0));
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // A word instead of a time fails parsing, so the format toast replaces the order toast.
        fill(screen, "500", "明天", GroupTestData.minutesFromNow(0));
        assertEquals("时间格式为 yyyy-MM-dd HH:mm", ShadowToast.getTextOfLatestToast());
        // Neither refused submit stored a fence row in the group.
        assertNull(GroupTestData.group().get("FENCE"));
    }

    /**
     * Returns the first on-screen marker whose snippet is null, or null if there is none. Markers
     * that carry a snippet are never taken as the fence.
     */
    private static Marker fenceMarker(MapView map) {
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getSnippet() == null) {
                return marker;
            }
        }
        return null;
    }
}
