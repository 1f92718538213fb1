/*
 * Checks the "my tags" list and the tag detail map for user 10001, using three tags seeded
 * straight into the server's "tags" table. An approved tag cannot be deleted. Two pending tags
 * deleted quickly, one after the other, must both disappear, leaving only the approved tag in the
 * list and on the server. Tapping that tag opens a detail screen whose map marker sits at the
 * tag's latitude. If the detail screen is closed before its data arrives, no dialog is shown for
 * it.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BiaoZhuXiangQingActivity;
import com.dorvator.pipidao.activity.MyBiaoZhuActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My tags with their state; delete (an approved one is refused); a tap shows the tag on the map. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest extends AppTestBase {

    /**
     * Seeds one tag for user 10001 with fixed address, phone, coordinates (Lon 120.14, Lat 30.26),
     * rank and photo. Only the id, name, category and status vary, and the pairs are read two at a
     * time.
     */
    private static void tag(String id, String name, String category, String status) {
        State.Row tag = new State.Row();
        String[] fields = { "ID", id, "USERID", "10001", "Category", category, "POIName", name, "POIAddress", "北山街",
                "Telphone", "0571-1234567", "Remark", "", "Lon", "120.14", "Lat", "30.26", "Rank", "5",
                "PhotoURL", "img/travel_7001.png", "Status", status };
        for (int i = 0; i < fields.length; i += 2) {
            tag.put(fields[i], fields[i + 1]);
        }
        ReplacementServer.state.table("tags").add(tag);
    }

    @Test
    public void myTagsDeleteAndShowOnTheMap() throws Exception {
        // The location is set before any screen opens, since the map screens read it.
        AppHarness.setLocation(30.25, 120.14);
        AppHarness.login("13800000001", "123456");
        // Rows are inserted as 9101, 9103, 9102 and listed in that order, so position 2 is the
        // approved 楼外楼.
        tag("9101", "湖畔客栈", "酒店", "待审核");
        tag("9103", "西湖小馆", "餐饮", "待审核");
        tag("9102", "楼外楼", "餐饮", "审核通过");

        MyBiaoZhuActivity mine = Robolectric.buildActivity(MyBiaoZhuActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.biaozhu_lv);
        AppHarness.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View approved = list.getAdapter().getView(2, null, list);
        assertEquals("楼外楼", ((TextView) approved.findViewById(R.id.mingcheng_biaozhu)).getText().toString());
        // An approved tag is refused on the client with a toast; no request is sent.
        approved.findViewById(R.id.delete_linear).performClick();
        assertEquals("通过审核的标注不能删除!", ShadowToast.getTextOfLatestToast());

        // two rows deleted quickly: the first reply is handled only after the second delete is sent
        View second = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_linear).performClick();
        // Polls every 20 ms until no thread named with the xutils- prefix is alive. The first
        // delete's request has then finished off the main thread, while its reply still waits on
        // the main looper.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("xutils-"))) {
            Thread.sleep(20);
        }
        second.findViewById(R.id.delete_linear).performClick();
        // The reply handling runs on the looper; once only one row is left, drain lets any
        // remaining callbacks run.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1);
        AppHarness.drain();
        assertEquals("楼外楼", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mingcheng_biaozhu)).getText().toString());
        // Both pending tags are gone on the server, and the approved one stays.
        assertNull(ReplacementServer.state.find("tags", "ID", "9101"));
        assertNull(ReplacementServer.state.find("tags", "ID", "9103"));
        assertNotNull(ReplacementServer.state.find("tags", "ID", "9102"));

        // The remaining row is 9102, and tapping it passes that id to the detail screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals("9102", open.getStringExtra("id"));
        final BiaoZhuXiangQingActivity detail = Robolectric.buildActivity(BiaoZhuXiangQingActivity.class, open).setup().get();
        assertEquals("楼外楼", ((TextView) detail.findViewById(R.id.show_title)).getText().toString());
        final AMap map = ((MapView) detail.findViewById(R.id.map_biaozhu_xiangqing)).getMap();
        // The marker and a dialog both appear asynchronously, so the test waits for both.
        AppHarness.idleUntil(() -> !map.getMapScreenMarkers().isEmpty() && ShadowDialog.getLatestDialog() != null);
        Marker marker = map.getMapScreenMarkers().get(0);
        // The marker uses the tag's stored latitude, 30.26.
        assertEquals(30.26, marker.getPosition().latitude, 1e-9);

        // left before the detail arrives: no dialog for the closed screen
        int shown = ShadowDialog.getShownDialogs().size();
        // The screen is created, started and resumed but not made visible, and is closed before
        // its detail request returns.
        BiaoZhuXiangQingActivity left = Robolectric.buildActivity(BiaoZhuXiangQingActivity.class, open).create().start().resume().get();
        left.findViewById(R.id.back_xiangqing).performClick();
        AppHarness.drain();
        // Draining the late reply must not add any shown dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
