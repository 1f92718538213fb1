/*
 * Checks the "my activities" screen against activity rows seeded straight into the replacement
 * server's "activities" table. The logged-in user owns two rows, one ending in the future and one
 * in the past, and attends a third owned by someone else. The test loads the created page and
 * checks each row's state label. It opens a row for editing, deletes the other after confirming,
 * and confirms the server row is gone. It then switches to the attended page and finally swipes
 * back to check the tab colours and the stored page flag.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.AroundActivity;
import com.dorvator.pipidao.MyhuodongActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** My activities — the created ones (open for editing, delete after a confirmation) and the attended ones. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends AppTestBase {

    /**
     * Builds one activity row from name/value pairs and appends it to the server table. Only the
     * id, owner, name, end date and attendee ids vary; every other column is fixed. The row must
     * be added before the screen is built, since the lists load from the server when it opens.
     */
    private static void activity(String id, String owner, String name, String end, String... attend) {
        State.Row row = new State.Row();
        String[] fields = { "ID", id, "USERID", owner, "NAME", name, "INFO", "一起走走", "USERCOUNT", "10",
                "PRICE", "免费", "STARTDATE", "2016-05-01 09:00", "ENDDATE", end, "ADDRESS", "西湖", "DELADDRESS", "断桥" };
        // Reads the array two entries at a time, so it must hold an even count: for example,
        // entries 0 and 1 give ID = id.
        for (int i = 0; i < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        // ATTEND holds the ids of users taking part; a mutable list is stored so later code can
        // add or remove ids.
        row.put("ATTEND", new ArrayList<Object>(Arrays.asList(attend)));
        ReplacementServer.state.table("activities").add(row);
    }

    /**
     * Both pages inflate a ListView with the same id, so the page is told apart by its fragment
     * class. Throws if no fragment of that class is currently attached.
     */
    private static ListView list(MyhuodongActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.creat_listview);
            }
        }
        throw new AssertionError(page + " not shown");
    }

    /**
     * Asks the adapter for a fresh row (null convert view), so the name reflects the adapter's
     * current data rather than a recycled view.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.creatactivity_name)).getText().toString();
    }

    @Test
    public void createdOnesOpenAndDeleteTheTappedRowAttendedOnesShow() throws Exception {
        // Per the other tests, this phone number logs in as user 10001, the owner of the first two
        // rows below.
        AppHarness.login("13800000001", "123456");
        activity("9901", "10001", "西湖夜游", "2099-01-01 22:00");
        activity("9902", "10001", "断桥赏雪", "2016-01-01 12:00");
        activity("9903", "10002", "灵隐寺徒步", "2099-02-01 17:00", "10001");

        MyhuodongActivity my = Robolectric.buildActivity(MyhuodongActivity.class).setup().get();
        // The list is filled asynchronously from the server, so the test waits until it has the
        // two rows owned by 10001; row 9903 belongs to 10002 and must not appear here.
        AppHarness.idleUntil(() -> list(my, CreatFragment.class).getAdapter() != null
                && list(my, CreatFragment.class).getAdapter().getCount() == 2);
        final ListView created = list(my, CreatFragment.class);
        View first = created.getAdapter().getView(0, null, created);
        View second = created.getAdapter().getView(1, null, created);
        // The state label follows the end date: 2099 is still running, while 2016 has already
        // passed.
        assertEquals("正在进行中", ((TextView) first.findViewById(R.id.creatactivity_state)).getText().toString());
        assertEquals("已过期", ((TextView) second.findViewById(R.id.creatactivity_state)).getText().toString());

        // Tapping a created row opens AroundActivity in edit mode, carrying the row's id and
        // updateactiv = "1".
        created.performItemClick(first, 0, 0);
        Intent open = shadowOf(my).getNextStartedActivity();
        assertEquals(AroundActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9901", open.getStringExtra("id"));
        assertEquals("1", open.getStringExtra("updateactiv"));

        // the list binds the first row again (a relayout); the second row's button still deletes the second row
        created.getAdapter().getView(0, first, created);
        // This delete button belongs to the view bound for position 1 before the first row was
        // rebound. It must still target 9902, not whatever row the adapter bound last.
        second.findViewById(R.id.creatactivity_delete).performClick();
        // Deletion happens only after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> created.getAdapter().getCount() == 1);
        assertEquals("西湖夜游", name(created, 0));
        // The row must also be removed on the server, not just from the adapter.
        assertNull(ReplacementServer.state.find("activities", "ID", "9902"));

        // The attended page lists 9903, because 10001 appears in its ATTEND list.
        my.findViewById(R.id.attend_activity).performClick();
        final ListView attended = list(my, AttendFragment.class);
        AppHarness.idleUntil(() -> attended.getAdapter().getCount() == 1);
        assertEquals("灵隐寺徒步", name(attended, 0));
        View row = attended.getAdapter().getView(0, null, attended);
        // Rows on the attended page hide the delete button, since the user does not own them.
        assertEquals(View.GONE, row.findViewById(R.id.creatactivity_delete).getVisibility());

        // a swipe back to the first page marks its tab as a tap would
        ((ViewPager) my.findViewById(R.id.myhuodong_viewpager)).setCurrentItem(0);
        // The selected tab's text turns blue and the other turns gray. The same page is also
        // recorded in preferences as iscreat = "1".
        assertEquals(Color.rgb(78, 168, 221), ((Button) my.findViewById(R.id.creat_activity)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((Button) my.findViewById(R.id.attend_activity)).getCurrentTextColor());
        assertEquals("1", MySharedPreferencesUtils.getIscreat());
    }
}
