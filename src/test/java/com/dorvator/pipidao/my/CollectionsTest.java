/*
 * Checks a scenic spot's collection from end to end. The test opens the spot's detail screen with
 * aguid 3001, taps its collect icon and confirms, then waits for the server to hold a collection
 * row for user 10001. It next opens the collection list, checks that the one row shows the spot's
 * name, and taps it to reopen the detail screen with the same aguid. Finally, a long press
 * followed by a confirmation deletes the row from both the list and the server.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The spots collected on their detail screen; open one, delete one after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends AppTestBase {

    /**
     * Presses the positive button of the most recently shown alert dialog; it assumes a dialog has
     * just been shown.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void collectedSpotIsListedOpenedAndDeleted() throws Exception {
        AppHarness.login("13800000001", "123456");
        // The detail screen takes the spot id from the "aguid" extra.
        Intent spot = new Intent().putExtra("aguid", "3001");
        SceneryDetailActivity detail = Robolectric.buildActivity(SceneryDetailActivity.class,
                spot.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SceneryDetailActivity.class)).setup().get();
        TravelsTest.awaitBroadcast("2"); // the view count's reply, so that no reply is left for the next test
        // Collecting asks for a confirmation before anything is sent to the server.
        detail.findViewById(R.id.scenerydetail_iv_collection).performClick();
        confirm();
        // The save is asynchronous, so the test waits until the server has a collection row for
        // 10001 before opening the list.
        AppHarness.idleUntil(() -> !ReplacementServer.state.where("collections", "USERID", "10001").isEmpty());

        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.mycollection_listview);
        // The list loads from the server after setup, so the test waits for its single row.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("西湖", ((TextView) row.findViewById(R.id.item_mycollection_listview_tv_name)).getText().toString());

        // Tapping a row reopens the spot's detail screen with its aguid.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(SceneryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3001", open.getStringExtra("aguid"));

        // Returning true shows that the long press was consumed, so no item click follows it.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        confirm();
        // The deletion is confirmed by a toast. After that, both the adapter and the server must
        // be empty for this user.
        AppHarness.awaitToast("删除成功");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ReplacementServer.state.where("collections", "USERID", "10001").isEmpty());
    }
}
