/*
 * Drives the activity detail screen and the comment screen against the replacement server. Each
 * test checks both the texts on screen and the rows the server stored. Screens are built with an
 * intent carrying an activity id from the seed data. A test waits for the replies before it
 * asserts, either on a field's text, on a toast or on a drained looper. Logins switch between
 * seeded users mid-test, so each assertion depends on who is logged in at that point.
 */
package com.dorvator.pipidao.around;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvator.pipidao.ActivityCommentActivity;
import com.dorvator.pipidao.AddActivity_Activity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.AroundActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.homepage.SceneryLocationActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 8: an activity's detail screen and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        AppHarness.setLocation(30.25, 120.14);
    }

    /**
     * The name field is filled only once the detail reply has been handled. The drain then lets
     * any requests that reply started finish before the caller asserts.
     */
    private static AroundActivity open(Intent intent, final String name) throws Exception {
        final AroundActivity detail = Robolectric.buildActivity(AroundActivity.class, intent).setup().get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(text(detail, R.id.aroundActivity_namecount));
            }
        });
        AppHarness.drain();
        return detail;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheActivityJoinsAndOpensItsMapAndComments() throws Exception {
        AppHarness.login("13800000001", "123456");
        AroundActivity detail = open(new Intent().putExtra("id", "9001"), "西湖夜跑");
        assertEquals("导游小李", text(detail, R.id.aroundActivity_name));
        assertEquals("2036-05-01 19:00至2036-05-01 21:00", text(detail, R.id.aroundActivity_timecount));
        assertEquals("西湖(断桥)", text(detail, R.id.aroundActivity_adresscount));
        assertEquals("1/5人", text(detail, R.id.aroundActivity_entercount));
        assertEquals("评论(0)", text(detail, R.id.aroundActivity_pinglun));
        assertEquals(1, ((android.widget.LinearLayout) detail.findViewById(R.id.aroundActivity_linearLayout)).getChildCount());
        // A single opening of the screen has left the stored view count at 1.
        assertEquals("1", ReplacementServer.state.find("activities", "ID", "9001").s("VIEWCOUNT"));

        assertEquals("我参加", text(detail, R.id.aroundActivity_enterimage));
        detail.findViewById(R.id.aroundActivity_enterimage).performClick();
        AppHarness.awaitToast("操作成功");
        assertEquals("已参加", text(detail, R.id.aroundActivity_enterimage));
        // 10001 is the user id that the form test also sees stored for this phone's login.
        assertTrue(ReplacementServer.state.find("activities", "ID", "9001").list("ATTEND").contains("10001"));

        View map = detail.findViewById(R.id.aroundactivity_map);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap. The tap starts
        // SceneryLocationActivity with the activity's coordinates.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent location = shadowOf(detail).getNextStartedActivity();
        assertEquals(SceneryLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(30.262, location.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.151, location.getDoubleExtra("lng", 0), 1e-9);

        detail.findViewById(R.id.aroundActivity_pinglun).performClick();
        assertEquals("9001", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void joiningNeedsALoginAFullActivitySaysSoAndTheCreatorEditsIt() throws Exception {
        // No login has happened yet in this test. The edit button stays hidden, and joining raises
        // the login dialog.
        AroundActivity detail = open(new Intent().putExtra("id", "9001"), "西湖夜跑");
        assertEquals(View.GONE, detail.findViewById(R.id.aroundActivity_update).getVisibility());
        detail.findViewById(R.id.aroundActivity_enterimage).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录,请前往登录", shadowOf(login).getMessage().toString());

        AppHarness.login("13800000001", "123456");
        // The logged-in user can open 9002, but its join button shows the full state.
        assertEquals("已满", text(open(new Intent().putExtra("id", "9002"), "西溪湿地摄影"), R.id.aroundActivity_enterimage));

        AppHarness.login("13800000003", "123456");
        // As user 13800000003, 9002 shows as joined, and with "updateactiv" set the edit button
        // works. The edit button opens the form in update mode with the current values, and the
        // detail screen finishes.
        detail = open(new Intent().putExtra("id", "9002").putExtra("updateactiv", "1"), "西溪湿地摄影");
        assertEquals("已参加", text(detail, R.id.aroundActivity_enterimage));
        detail.findViewById(R.id.aroundActivity_update).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddActivity_Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("update"));
        assertEquals("西溪湿地摄影", edit.getStringExtra("name"));
        assertEquals("1", edit.getStringExtra("enter"));
        assertEquals(30.27, edit.getDoubleExtra("lat", 0), 1e-9);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void commentsArePostedAndListedPageByPage() throws Exception {
        ActivityCommentActivity comments = Robolectric.buildActivity(ActivityCommentActivity.class,
                new Intent().putExtra("id", "9001")).setup().get();
        // Posting while logged out is refused with a toast, and posting an empty text after login
        // is refused too.
        comments.findViewById(R.id.activitycomment_btn_comment).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        AppHarness.login("13800000001", "123456");
        comments.findViewById(R.id.activitycomment_btn_comment).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        final ListView list = (ListView) comments.findViewById(R.id.activitycomment_listview);
        for (int i = 1; i <= 6; i++) {
            ((TextView) comments.findViewById(R.id.activitycomment_et_report)).setText("第" + i + "条");
            comments.findViewById(R.id.activitycomment_btn_comment).performClick();
            final String newest = "第" + i + "条";
            // The newest comment always appears in row 0, so the list is ordered newest first.
            AppHarness.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() > 0 && newest.equals(comment(list, 0));
                }
            });
        }
        // After six posts only five rows show, so the first page holds five comments.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("", text(comments, R.id.activitycomment_et_report));
        assertEquals("6", ReplacementServer.state.find("activities", "ID", "9001").s("COMMENTCOUNT"));

        // A pull-up while the server is down fails; once the server is back (with the comments put again) and the
        // footer has closed, the next pull-up asks for that page again.
        List<State.Row> posted = new ArrayList<State.Row>(ReplacementServer.state.table("activitycomments"));
        // startServer reloads the seed data and drops the posted comments. They are therefore
        // copied beforehand and put back after the restart.
        ReplacementServer.stop();
        pullUp(comments);
        AppHarness.drain();
        AppHarness.startServer();
        ReplacementServer.state.table("activitycomments").addAll(posted);
        // The 3 s of looper time lets the failed footer close, so the next pull-up is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pullUp(comments);
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 6;
            }
        });
        // The sixth row, on the second page, holds the oldest comment.
        assertEquals("第1条", comment(list, 5));

        // A comment posted after paging shows at the top of the first page.
        ((TextView) comments.findViewById(R.id.activitycomment_et_report)).setText("第7条");
        comments.findViewById(R.id.activitycomment_btn_comment).performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 5 && "第7条".equals(comment(list, 0));
            }
        });

        // A comment whose reload fails leaves no stale rows on screen.
        ((TextView) comments.findViewById(R.id.activitycomment_et_report)).setText("第8条");
        comments.findViewById(R.id.activitycomment_btn_comment).performClick();
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("xutils-"))) {
            Thread.sleep(20);   // the post is answered; the reload it starts finds the server down
        }
        // The main looper is not idled in the wait loop, so the post's reply is handled only
        // during the drain, after the stop.
        ReplacementServer.stop();
        AppHarness.drain();
        assertEquals(0, list.getCount());
    }

    /** The user scrolls to the last comment and pulls the list up. */
    private static void pullUp(ActivityCommentActivity comments) {
        // Scrolling to the content's full height brings the pull-up view to the end of the
        // ScrollView.
        ScrollView scroll = (ScrollView) comments.findViewById(R.id.activity_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        View pull = comments.findViewById(R.id.activitycomment_refresh_view);
        long now = SystemClock.uptimeMillis();
        // A single gesture moves 400 px upward over 300 ms, from y 300 to y -100.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 100, -100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, -100, 0));
    }

    /**
     * Asks the adapter for a fresh row view, so it works whether or not that row is laid out on
     * screen.
     */
    private static String comment(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.item_travelsdetails_listview_tv_comment)).getText().toString();
    }
}
