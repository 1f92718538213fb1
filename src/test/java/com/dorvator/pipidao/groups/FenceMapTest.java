/*
 * Robolectric tests for AlarmActivity, the fence map, run against the replacement server's
 * in-memory state. setUp gives member 10001 a shared position and puts a switched-on 500 m fence
 * around (30.259, 120.13) on group 8001. Each test logs in as the owner 10002 or the member 10001
 * and opens the screen. It then polls with AppHarness.idleUntil, because markers, the fence switch
 * and the drawer are filled by asynchronous replies. Owner tests change switches through the UI
 * and read the server rows back. With the server stopped, they check that each switch returns to
 * the value the server still holds.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorvator.pipidao.AlarmActivity;
import com.dorvator.pipidao.AlarmLoggingActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.fragment.AlarmFrgment;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The fence map: members and the fence, the owner's switches, the records. */
@RunWith(RobolectricTestRunner.class)
public class FenceMapTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        State.Row member = ReplacementServer.state.user("10001");
        member.put("SHARE", "1");
        member.put("LAT", "30.25");
        member.put("LON", "120.15");
        GroupTestData.fence(30.259, 120.13, 500);
    }

    /**
     * setup() runs create, start and resume, so the screen sends its requests at once. The replies
     * still arrive later and must be waited for.
     */
    private AlarmActivity open() {
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("ftzId", "").putExtra("isPostion", "1");
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    /**
     * Returns the first on-screen marker whose snippet equals the argument. A null argument
     * matches a marker with no snippet, which these tests treat as the fence centre. It returns
     * null rather than throwing, so it can be polled inside idleUntil.
     */
    private static Marker marker(MapView map, String snippet) {
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (snippet == null ? marker.getSnippet() == null : snippet.equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void ownerSeesMembersAndFenceAndSwitchesFenceAndMemberAlarm() throws Exception {
        AppHarness.login("13800000002", "123456");
        final AlarmActivity screen = open();
        final MapView map = (MapView) screen.findViewById(R.id.alarm_map);
        final CheckBox fence = (CheckBox) screen.findViewById(R.id.alarm_state);
        // All three results come from separate replies, so the wait needs them together: the
        // member's marker, the centre marker, and the fence box checked from the fence row's OPEN
        // "1".
        AppHarness.idleUntil(() -> marker(map, "10001") != null && marker(map, null) != null && fence.isChecked());
        assertEquals(30.259, marker(map, null).getPosition().latitude, 1e-9);
        assertEquals(View.VISIBLE, fence.getVisibility());

        // Clicking the fence box only opens a confirmation dialog; the positive button sends the
        // change. Success is judged by the server row's OPEN becoming "0", not by the checkbox.
        fence.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final State.Row row = (State.Row) GroupTestData.group().get("FENCE");
        AppHarness.idleUntil(() -> "0".equals(row.s("OPEN")));

        screen.findViewById(R.id.alarm_morelayout).performClick();
        final ListView drawer = (ListView) screen.findViewById(R.id.alarm_left_drawer);
        // Two rows are expected: the owner and member 10001 of the seeded group.
        AppHarness.idleUntil(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 2);
        View member = drawer.getAdapter().getView(1, null, drawer);   // 小明, outside the fence
        TextView where = (TextView) member.findViewById(R.id.aroundpeople_loactiontextview);
        assertEquals(Color.RED, where.getCurrentTextColor());
        // Passing the red member row as the convertView for the owner's row checks that the
        // adapter resets the colour on a recycled view instead of leaving it red.
        drawer.getAdapter().getView(0, member, drawer);   // the row again, for the owner with no position
        assertNotEquals(Color.RED, where.getCurrentTextColor());
        // The member's alarm switch is shown to the owner. After the success toast, the member id
        // must be in the group's ALARMOFF list on the server.
        CheckBox alarm = (CheckBox) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.isopen);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        alarm.performClick();
        AppHarness.awaitToast("设置成功");
        assertTrue(GroupTestData.group().list("ALARMOFF").contains("10001"));

        // The alarm records button starts AlarmLoggingActivity, read from the shadow's queue of
        // started intents.
        screen.findViewById(R.id.alarm_btn_alarm).performClick();
        assertEquals(AlarmLoggingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesTheServerDidNotTakeAreToldAndTheMemberListShowsWhatItHolds() throws Exception {
        AppHarness.login("13800000002", "123456");
        AlarmActivity screen = open();
        final CheckBox fence = (CheckBox) screen.findViewById(R.id.alarm_state);
        screen.findViewById(R.id.alarm_morelayout).performClick();
        final ListView drawer = (ListView) screen.findViewById(R.id.alarm_left_drawer);
        // Both the fence state and the two laid-out drawer children must be present before the
        // drawer's child views can be clicked.
        AppHarness.idleUntil(() -> fence.isChecked() && drawer.getChildCount() == 2);
        drawer.getChildAt(1).findViewById(R.id.isopen).performClick();
        AppHarness.awaitToast("设置成功");
        // A row rebuilt from the adapter reflects the adapter's data, not just the clicked view,
        // so this shows the switch was stored after the server accepted it.
        assertTrue(((CheckBox) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.isopen)).isChecked());
        // Lets the work still pending finish while the server is up, so the stop below only
        // affects the requests that follow.
        AppHarness.drain();

        ReplacementServer.stop();
        // With the server gone, confirming the fence change ends in the network-failure toast. The
        // box must stay checked, matching the OPEN "1" the server still holds.
        fence.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.awaitToast("网络连接失败，请稍后重试");
        assertTrue(fence.isChecked());   // the fence the server kept on

        // The count taken before the tap means the wait needs a new toast. Together with the box
        // being checked again, that shows the refused tap was undone back to the held value.
        final int toasts = ShadowToast.shownToastCount();
        drawer.getChildAt(1).findViewById(R.id.isopen).performClick();
        AppHarness.idleUntil(() -> ShadowToast.shownToastCount() > toasts
                && ((CheckBox) drawer.getChildAt(1).findViewById(R.id.isopen)).isChecked());
        AppHarness.startServer();
    }

    @Test
    public void theFenceCentreTappedBeforeTheMembersArriveShowsNoMember() throws Exception {
        AppHarness.login("13800000002", "123456");
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("ftzId", "").putExtra("isPostion", "1");
        // Only create and start run, and nothing is idled, so no reply has arrived yet when the
        // marker is tapped.
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, intent).create().start().get();
        AlarmFrgment fragment = (AlarmFrgment) screen.getFragmentManager().findFragmentById(R.id.alarm_container);
        MapView map = (MapView) screen.findViewById(R.id.alarm_map);
        // the centre's marker as the fence's reply puts it, tapped before the group's details have come
        fragment.onMarkerClick(map.getMap().addMarker(new MarkerOptions().position(new LatLng(30.259, 120.13))));
        // The people-info panel stays hidden, because a tap on a marker with no snippet finds no
        // member.
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_relativelayout_peopleinfo).getVisibility());
    }

    @Test
    public void memberSeesTheMapWithoutTheOwnersSwitches() throws Exception {
        AppHarness.login("13800000001", "123456");
        // The location is set before the screen opens. The fix makes the screen load the members a
        // second time, which the single-marker count below must survive.
        AppHarness.setLocation(30.20, 120.10);   // the device's fix loads the members once more
        final AlarmActivity screen = open();
        final MapView map = (MapView) screen.findViewById(R.id.alarm_map);
        AppHarness.idleUntil(() -> marker(map, "10001") != null);
        // Drains the second load too, so the count checks the state after both replies.
        AppHarness.drain();
        // Exactly one marker for 10001 after two loads shows the reload replaces markers rather
        // than adding duplicates.
        assertEquals(1, map.getMap().getMapScreenMarkers().stream().filter(m -> "10001".equals(m.getSnippet())).count());
        // The fence box and the settings control are hidden for a member.
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_state).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_set).getVisibility());
        assertNull(marker(map, "10002"));   // the owner does not share the position
    }
}
