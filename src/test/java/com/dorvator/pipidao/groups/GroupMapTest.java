/*
 * Robolectric tests for GroupListActivity, which shows the members of group 8001 on a map with a
 * member drawer. setUp shares member 10001's position at (30.25, 120.15) and logs in as the owner.
 * open passes isPostion, and drawer opens the side list and waits for its two rows. As owner with
 * isPostion "1", the map shows the sharing member and drawer taps either toast or focus the map on
 * that member. As member with isPostion "0", positions are hidden both in the drawer and on the
 * map.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.groupchat.GroupListActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The group members on a map, with the member drawer. */
@RunWith(RobolectricTestRunner.class)
public class GroupMapTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        State.Row member = ReplacementServer.state.user("10001");
        member.put("SHARE", "1");
        member.put("LAT", "30.25");
        member.put("LON", "120.15");
        AppHarness.login("13800000002", "123456");
    }

    private GroupListActivity open(String isPostion) {
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("ftzId", "").putExtra("isPostion", isPostion);
        return Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
    }

    /**
     * Opens the drawer from the chat menu button and waits until the adapter holds both members,
     * the owner and 10001.
     */
    private ListView drawer(GroupListActivity screen) throws Exception {
        screen.findViewById(R.id.chat_morelayout).performClick();
        final ListView drawer = (ListView) screen.findViewById(R.id.group_left_drawer);
        AppHarness.idleUntil(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 2);
        return drawer;
    }

    @Test
    public void sharingMembersShowOnTheMapAndATapShowsThem() throws Exception {
        GroupListActivity screen = open("1");
        final MapView map = (MapView) screen.findViewById(R.id.grouplist_map);
        // 10001 is the only member sharing a position, so the first marker to appear must be that
        // member's.
        AppHarness.idleUntil(() -> !map.getMap().getMapScreenMarkers().isEmpty());
        Marker marker = map.getMap().getMapScreenMarkers().get(0);
        assertEquals("10001", marker.getSnippet());
        assertEquals(30.25, marker.getPosition().latitude, 1e-9);

        ListView drawer = drawer(screen);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);   // the owner does not share
        // The toast is read without waiting, so it is shown synchronously on the tap.
        assertEquals("用户关闭了位置共享", ShadowToast.getTextOfLatestToast());
        // Tapping the sharing member's row opens an info window with custom_name beginning with
        // the member's name. It also moves the camera to the member's latitude, 30.25.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        AppHarness.idleUntil(() -> map.findViewById(R.id.custom_name) != null);
        assertTrue(((TextView) map.findViewById(R.id.custom_name)).getText().toString().startsWith("小明"));
        assertEquals(30.25, map.getMap().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void hiddenPositionsAreNotShownToMembers() throws Exception {
        // Logging in as the member replaces the owner login made in setUp.
        AppHarness.login("13800000001", "123456");
        GroupListActivity screen = open("0");
        ListView drawer = drawer(screen);
        TextView detail = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.aroundpeople_loactiontextview);
        assertEquals("团主禁止查看成员位置", detail.getText().toString());
        AppHarness.drain();   // the screen's first reply too
        MapView map = (MapView) screen.findViewById(R.id.grouplist_map);
        // Even though 10001 shares a position, with isPostion "0" a member gets no markers.
        assertTrue(map.getMap().getMapScreenMarkers().isEmpty());
    }
}
