/*
 * Robolectric tests for the gathering-point screens, all backed by the CLUMP row of group 8001 on
 * the replacement server. ClumpActivity sets or edits the gathering, ShowClumpActivity follows a
 * successful submit, and JHAppealActivity is the view opened later. setUp fixes the device
 * location, logs in as the owner 10002, and registers an AlarmService binder for ClumpActivity's
 * bindService call. The main test runs in a fixed order: fill the form, pick a place through an
 * activity result, fail one submit with the server stopped, succeed, and switch the gathering off
 * on one screen and on on the other. Finally it edits through the reset button and checks that the
 * stored place survives the edit.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.ChooseAddressActivity;
import com.dorvator.pipidao.ClumpActivity;
import com.dorvator.pipidao.JHAppealActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.ShowClumpActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gathering point: set, shown on both gathering screens, switched off and on, edited. */
@RunWith(RobolectricTestRunner.class)
public class GatheringTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        AppHarness.setLocation(30.26, 120.16);
        AppHarness.login("13800000002", "123456");
        // Robolectric runs no service on bindService: ClumpActivity's binding gets a binder of AlarmService
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from an AlarmService created with new and never started, so only what
        // MsgBinder does on its own is available to the screen.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmService.class),
                new AlarmService().new MsgBinder());
    }

    /** Waits for the screen of the given class to be started (skipping any other). */
    private static Intent next(final Activity screen, final Class<?> type) throws Exception {
        // A one-element array lets the lambda hand the polled intent back out. Each poll removes
        // the next started intent from the shadow's queue, so intents for other classes are
        // consumed and dropped while waiting.
        final Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /**
     * Null when the group has no gathering.
     */
    private static State.Row row(State.Row group) {
        return (State.Row) group.get("CLUMP");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAReplyTheSwitchExtraShowsAndMyLocationWaitsForTheMap() throws Exception {
        // With the server stopped, no reply replaces the "switch" extra, so ShowClumpActivity
        // shows the extra's text as it was passed in.
        ReplacementServer.stop();
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("switch", "开启");
        ShowClumpActivity shown = Robolectric.buildActivity(ShowClumpActivity.class, intent).setup().get();
        JHAppealActivity appeal = Robolectric.buildActivity(JHAppealActivity.class, intent).setup().get();
        // Lets the failed requests of both screens settle before the checks.
        AppHarness.drain();
        assertEquals("开启", text(shown, R.id.clumpSwitch));
        appeal.findViewById(R.id.map_myloactions).performClick();   // no map yet: the tap does nothing
    }

    @Test
    public void ownerSetsTheGatheringAndBothScreensShowItsState() throws Exception {
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("ftzId", "");
        final ClumpActivity clump = Robolectric.buildActivity(ClumpActivity.class, intent).setup().get();
        final Button submit = (Button) clump.findViewById(R.id.submitForClump);
        clump.findViewById(R.id.clumpTime).performClick();
        // Accepts the time dialog's default value with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clump.findViewById(R.id.clumpRange).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) clump.findViewById(R.id.startFindTime)).setText("30");
        // Waits 2.2 s of real time and then runs one idle pass, so work scheduled after the text
        // change has had its chance before the submit button is checked.
        Thread.sleep(2200);
        AppHarness.idleUntil(() -> true);
        assertFalse(submit.isEnabled());   // no place yet

        clump.findViewById(R.id.clumpPlace).performClick();
        // The place is picked through startActivityForResult. The test answers it directly with
        // receiveResult instead of running ChooseAddressActivity.
        Intent choose = shadowOf(clump).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAddressActivity.class.getName(), choose.getComponent().getClassName());
        Intent place = new Intent().putExtra("adstr", "西湖").putExtra("deladdress", "断桥").putExtra("lat", 30.259).putExtra("lng", 120.13);
        shadowOf(clump).receiveResult(choose, Activity.RESULT_OK, place);
        AppHarness.idleUntil(submit::isEnabled);
        ReplacementServer.stop();   // a submit that cannot reach the server says so and stays
        submit.performClick();
        AppHarness.awaitToast("网络连接失败，请稍后重试");
        assertFalse(clump.isFinishing());
        assertEquals("", MySharedPreferencesUtils.getClumpNotifition());   // no reminder of a gathering not set
        ReplacementServer.start();
        submit.performClick();
        Intent show = next(clump, ShowClumpActivity.class);
        assertEquals("1", MySharedPreferencesUtils.getClumpNotifition());
        State.Row row = (State.Row) GroupTestData.group().get("CLUMP");
        assertEquals("西湖(断桥)", row.s("PLACENAME"));
        assertEquals("30.259", row.s("ZBX"));
        assertEquals("100", row.s("CONFINES"));

        // ShowClumpActivity is built from the intent the successful submit started.
        final ShowClumpActivity shown = Robolectric.buildActivity(ShowClumpActivity.class, show).setup().get();
        AppHarness.idleUntil(() -> text(shown, R.id.clumpPlace).equals("西湖(断桥)"));
        // The switch label names the action a tap performs. It reads 关闭 while the row's OPEN is
        // "1", and tapping it sets OPEN to "0". On JHAppealActivity the label 开启 then turns OPEN
        // back to "1".
        assertEquals("关闭", text(shown, R.id.clumpSwitch));
        shown.findViewById(R.id.clumpSwitch).performClick();
        AppHarness.awaitToast("操作成功！");
        assertEquals("0", row.s("OPEN"));

        Intent view = new Intent().putExtra("groupId", GroupTestData.GROUP).putExtra("ftzId", "");
        final JHAppealActivity appeal = Robolectric.buildActivity(JHAppealActivity.class, view).setup().get();
        AppHarness.idleUntil(() -> text(appeal, R.id.clumpSwitch).equals("开启"));
        appeal.findViewById(R.id.clumpSwitch).performClick();
        AppHarness.idleUntil(() -> "1".equals(row.s("OPEN")));

        // A fresh JHAppealActivity reads the row again, so its label 关闭 reflects the OPEN "1" just
        // stored.
        final JHAppealActivity reopened = Robolectric.buildActivity(JHAppealActivity.class, view).setup().get();
        AppHarness.idleUntil(() -> text(reopened, R.id.clumpPlace).equals("西湖(断桥)"));
        assertEquals("关闭", text(reopened, R.id.clumpSwitch));
        reopened.findViewById(R.id.reset).performClick();
        // The reset button starts ClumpActivity. Built from that intent, the form comes prefilled
        // with the stored range, lead time and place.
        ClumpActivity edit = Robolectric.buildActivity(ClumpActivity.class, next(reopened, ClumpActivity.class)).setup().get();
        assertEquals("100", text(edit, R.id.clumpRange));
        assertEquals("30", text(edit, R.id.startFindTime));
        assertEquals("西湖(断桥)", text(edit, R.id.clumpPlace));
        ((EditText) edit.findViewById(R.id.startFindTime)).setText("45");
        final Button resubmit = (Button) edit.findViewById(R.id.submitForClump);
        AppHarness.idleUntil(resubmit::isEnabled);
        resubmit.performClick();
        next(edit, ShowClumpActivity.class);   // the place is kept from the gathering being edited
        // The row is looked up again because the edit writes a fresh CLUMP row. ALARMTIME takes
        // the new 45, while ZBX still holds the place from the first submit.
        assertEquals("45", row(GroupTestData.group()).s("ALARMTIME"));
        assertEquals("30.259", row(GroupTestData.group()).s("ZBX"));
    }
}
