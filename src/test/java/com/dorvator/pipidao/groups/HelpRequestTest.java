/*
 * Robolectric tests for help requests sent by member 10001 to the owner of group 8001. A request
 * is sent either as custom text through MoreAppealActivity or as a ready text chosen in
 * AppealActivity's quick dialog. Each accepted request becomes a row in AlarmLoggingActivity's
 * list, with the newest first. Sending empty text closes the screen without a confirmation toast
 * and leaves the server's alarms table empty.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvator.pipidao.AlarmLoggingActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.AppealActivity;
import com.dorvator.pipidao.MoreAppealActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's help request to the owner reaches the group's alarm records. */
@RunWith(RobolectricTestRunner.class)
public class HelpRequestTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        AppHarness.login("13800000001", "123456");
    }

    private AppealActivity appeal() {
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP);
        return Robolectric.buildActivity(AppealActivity.class, intent).setup().get();
    }

    @Test
    public void ownTextAndReadyTextReachTheRecords() throws Exception {
        AppealActivity appeal = appeal();
        // The custom button starts MoreAppealActivity. The test builds that screen from the
        // started intent, so it gets the same extras.
        appeal.findViewById(R.id.appeal_btn_custom).performClick();
        Intent next = shadowOf(appeal).getNextStartedActivity();
        assertEquals(MoreAppealActivity.class.getName(), next.getComponent().getClassName());
        MoreAppealActivity more = Robolectric.buildActivity(MoreAppealActivity.class, next).setup().get();
        ((EditText) more.findViewById(R.id.more_appeal_edittext)).setText("我在断桥迷路了");
        more.findViewById(R.id.more_appeal_top_sure).performClick();
        AppHarness.awaitToast("已向团主发送求助信息");

        // A new AppealActivity is used for the quick request.
        appeal = appeal();
        appeal.findViewById(R.id.appeal_btn_quick).performClick();
        // The fourth option in the quick dialog is the cancel choice. Tapping it only closes the
        // dialog and sends nothing.
        RadioButton cancel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text4);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        appeal.findViewById(R.id.appeal_btn_quick).performClick();
        // The first option sends its ready text at once, and the help screen finishes once the
        // request is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text1).performClick();
        final AppealActivity quick = appeal;
        AppHarness.idleUntil(quick::isFinishing);

        Intent records = new Intent().putExtra("groupId", GroupTestData.GROUP);
        final ListView list = (ListView) Robolectric.buildActivity(AlarmLoggingActivity.class, records).setup().get()
                .findViewById(R.id.alarmlogging_list);
        // Two records, one for each request. Index 0 is the newer, quick request.
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView newest = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_alarmlogging_content);
        // Only the prefix of the sender's name and label is checked for the quick request, since
        // its ready text is not fixed here.
        assertTrue(newest.getText().toString().startsWith("小明发起求助："));
        TextView older = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_alarmlogging_content);
        assertEquals("小明发起求助：我在断桥迷路了", older.getText().toString());
    }

    @Test
    public void emptyTextIsSentAndRefusedWithoutARecord() throws Exception {
        Intent intent = new Intent().putExtra("groupId", GroupTestData.GROUP);
        MoreAppealActivity more = Robolectric.buildActivity(MoreAppealActivity.class, intent).setup().get();
        // The screen finishes even with empty text.
        more.findViewById(R.id.more_appeal_top_sure).performClick();
        assertTrue(more.isFinishing());
        // Draining lets any reply arrive, so the missing toast and the empty alarms table show
        // that nothing was stored.
        AppHarness.drain();
        assertFalse(ShadowToast.showedToast("已向团主发送求助信息"));
        assertTrue(ReplacementServer.state.table("alarms").isEmpty());
    }
}
