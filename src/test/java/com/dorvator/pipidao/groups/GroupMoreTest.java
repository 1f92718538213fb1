/*
 * Robolectric tests for GroupMoreActivity, the group panel opened from the group chat's more
 * button. panel() captures the panel's intent from a ChatActivity once per test. It then builds a
 * fresh panel on each call and drains it, so every check starts from new server replies. The
 * helpers tap a button and wait for either the next started screen or a newly shown dialog. The
 * tests check where each button leads for the owner and for the member, before and after a fence
 * and gathering are seeded. They also check that a panel closed before its replies arrive shows no
 * dialog.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorvator.pipidao.AlarmActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.AppealActivity;
import com.dorvator.pipidao.ClumpActivity;
import com.dorvator.pipidao.GroupMoreActivity;
import com.dorvator.pipidao.JHAppealActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.groupchat.GroupAlarmActivity;
import com.dorvator.pipidao.groupchat.GroupListActivity;
import com.dorvator.pipidao.hx.ui.ChatActivity;
import com.dorvator.pipidao.hx.ui.GroupDetailsActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The group side panel sends each button where the server's reply and the user's role say. */
@RunWith(RobolectricTestRunner.class)
public class GroupMoreTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test method, so this cached intent lives for one
     * test only.
     */
    private Intent fromChat;

    /** Opens the panel from the group chat's menu and waits for its ISPOSTION request. */
    private GroupMoreActivity panel() throws Exception {
        if (fromChat == null) {
            // chatType 2 with the group id as userId opens the chat as a group chat. The captured
            // intent must name the panel and carry the group id under "id".
            Intent chat = new Intent().putExtra("chatType", 2).putExtra("userId", GroupTestData.GROUP).putExtra("name", "杭州一日游团");
            ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
            chatScreen.findViewById(R.id.chat_more).performClick();
            fromChat = shadowOf(chatScreen).getNextStartedActivity();
            assertEquals(GroupMoreActivity.class.getName(), screen(fromChat));
            assertEquals(GroupTestData.GROUP, fromChat.getStringExtra("id"));
        }
        GroupMoreActivity panel = Robolectric.buildActivity(GroupMoreActivity.class, fromChat).setup().get();
        AppHarness.drain();
        return panel;
    }

    /** Taps a button and waits for the screen it opens. */
    private Intent tap(final GroupMoreActivity panel, int button) throws Exception {
        panel.findViewById(button).performClick();
        return next(panel);
    }

    /**
     * Unlike GatheringTest's helper, this accepts the first started intent of any class.
     */
    private Intent next(final GroupMoreActivity panel) throws Exception {
        final Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(panel).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a button and waits for the dialog it shows. */
    private AlertDialog dialog(GroupMoreActivity panel, int button) throws Exception {
        // The latest dialog is compared by identity before and after the tap, so a dialog left
        // over from an earlier tap is not taken as the new one. before may be null.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        panel.findViewById(button).performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void ownerIsRefusedHelpAndIsOfferedToSetFenceAndGathering() throws Exception {
        AppHarness.login("13800000002", "123456");
        Intent location = tap(panel(), R.id.group_loaction);
        assertEquals(GroupListActivity.class.getName(), screen(location));
        // For the owner, the location button opens the members map with isPostion "1".
        assertEquals("1", location.getStringExtra("isPostion"));
        assertEquals(GroupDetailsActivity.class.getName(), screen(tap(panel(), R.id.group_xiangqing)));

        assertEquals("该功能是团成员向团主发起的紧急求助！您是团主，不能进行该操作",
                shadowOf(dialog(panel(), R.id.group_qiuzhu)).getMessage().toString());

        GroupMoreActivity panel = panel();
        // Without a fence, the fence button asks first. Accepting opens GroupAlarmActivity to set
        // one and stores the fence flag "0" in preferences.
        dialog(panel, R.id.group_weilan).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(GroupAlarmActivity.class.getName(), screen(next(panel)));
        assertEquals("0", MySharedPreferencesUtils.getWeilanFlags());

        panel = panel();
        AlertDialog clump = dialog(panel, R.id.group_clump);
        assertEquals("前往设置集合点", shadowOf(clump).getMessage().toString());
        clump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ClumpActivity.class.getName(), screen(next(panel)));

        // Once a fence and a gathering exist on the server, fresh panels open AlarmActivity and
        // JHAppealActivity directly, without a dialog.
        GroupTestData.fence(30.259, 120.13, 500);
        GroupTestData.clump(30.259, 120.13, 100);
        assertEquals(AlarmActivity.class.getName(), screen(tap(panel(), R.id.group_weilan)));
        assertEquals(JHAppealActivity.class.getName(), screen(tap(panel(), R.id.group_clump)));
    }

    @Test
    public void aPanelClosedBeforeItsRepliesShowsNoDialog() throws Exception {
        AppHarness.login("13800000001", "123456");
        GroupMoreActivity panel = panel();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        panel.findViewById(R.id.group_weilan).performClick();
        panel.findViewById(R.id.group_clump).performClick();
        // Clicking the panel's root view stands in for a touch outside it. Both pending replies
        // then arrive after the panel has closed.
        panel.findViewById(R.id.groupmoreactivity).performClick();   // as a touch outside the panel
        AppHarness.drain();
        // The latest dialog is unchanged, so neither late reply opened a dialog.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void memberAsksForHelpAndSeesWhatTheOwnerSet() throws Exception {
        AppHarness.login("13800000001", "123456");
        // For a member, the help button opens AppealActivity for the group.
        Intent help = tap(panel(), R.id.group_qiuzhu);
        assertEquals(AppealActivity.class.getName(), screen(help));
        assertEquals(GroupTestData.GROUP, help.getStringExtra("groupId"));
        // Without a fence or a gathering, the member gets a dialog message instead of a screen.
        assertEquals("团主未设置电子围栏，无法查看", shadowOf(dialog(panel(), R.id.group_weilan)).getMessage().toString());
        assertEquals("团主尚未设置集合点", shadowOf(dialog(panel(), R.id.group_clump)).getMessage().toString());

        GroupTestData.fence(30.259, 120.13, 500);
        GroupTestData.group().put("CLUMP", null);
        GroupTestData.clump(30.259, 120.13, 100);
        ((com.dorvator.pipidao.server.State.Row) GroupTestData.group().get("FENCE")).put("OPEN", "0");
        ((com.dorvator.pipidao.server.State.Row) GroupTestData.group().get("CLUMP")).put("OPEN", "0");
        // With both rows present but OPEN set to "0", the messages change to say each one is
        // switched off.
        assertEquals("围栏已关闭", shadowOf(dialog(panel(), R.id.group_weilan)).getMessage().toString());
        assertEquals("集合尚未开启", shadowOf(dialog(panel(), R.id.group_clump)).getMessage().toString());
    }
}
