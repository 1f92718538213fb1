/*
 * Robolectric tests of the contacts tab, of the entries that need a login, and of adding a friend
 * by invitation. friends returns the server's live FRIENDS list for a user: the tests read it to
 * check results and add to it to change what the server serves. contactsTab builds a fresh
 * MainActivity and switches it to the friends tab. Rows are read by rendering them through the
 * adapter's getView. Two tests hold the monitor of ReplacementServer.state while running the main
 * looper, which the inline comments call the chat service being busy. This checks how the screens
 * behave while the server is held.
 */
package com.dorvator.pipidao.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AddFriendsActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.FriendsInfoActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.hx.ui.ChatActivity;
import com.dorvator.pipidao.hx.ui.NewFriendsMsgActivity;
import com.dorvator.pipidao.hx.ui.PublicGroupsActivity;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Jobs 1 and 2: the contacts tab, and adding a friend through an invitation. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTestBase {

    private static List<String> friends(String id) {
        return ReplacementServer.state.user(id).list("FRIENDS");
    }

    /**
     * The list view only exists once the tab's content is inflated, so the helper waits until
     * findViewById returns it. Each call creates a new MainActivity, so the list reflects the
     * server's current data.
     */
    private static ListView contactsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_friends).performClick();
        AppHarness.idleUntil(() -> main.findViewById(R.id.friends_list) != null);
        return (ListView) main.findViewById(R.id.friends_list);
    }

    /** Waits, without running the main looper, until the replies under way have been posted to it. */
    private static void awaitNoHttp() throws InterruptedException {
        // Threads whose names start with "xutils-" are taken as the HTTP calls under way. The loop
        // polls every 20 ms and has no upper bound on the wait.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("xutils-"))) {
            Thread.sleep(20);
        }
    }

    /**
     * Passing null as convertView inflates a fresh row each time, so the read does not depend on
     * which rows the ListView has laid out.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void contactsTabSortsOpensChatAndDeletes() throws Exception {
        // The server list for 10001 becomes [10003, 10002]. The tab must still put 10002 first,
        // under section letter "D", before 10003 under "L".
        friends("10001").add(0, "10003"); // 老王 before 导游小李 on the server
        AppHarness.login("13800000001", "123456");
        final ListView list = contactsTab();
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("导游小李", row(list, 0, R.id.name));
        assertEquals("D", row(list, 0, R.id.friends_alpha));
        assertEquals("老王", row(list, 1, R.id.name));
        assertEquals("L", row(list, 1, R.id.friends_alpha));

        // A short click on row 0 (10002) starts ChatActivity for that user.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("userId"));

        // The long-click listener is called directly on row 1 (10003), which opens the delete
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        long start = System.currentTimeMillis();
        // While this thread holds the server state's monitor, pressing confirm and idling the main
        // looper must return within 5 s. The main thread therefore may not wait on that lock. The
        // success toast and the removal from both users' lists can only be seen after the block
        // ends.
        synchronized (ReplacementServer.state) { // the chat service is busy: the confirmation returns at once
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        AppHarness.awaitToast("删除成功！");
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(friends("10001").contains("10003"));
        assertFalse(friends("10003").contains("10001"));

        // Nine users are added with fresh ids and put only into 10001's list, giving ten friends
        // with mixed Chinese and Latin names.
        for (String name : new String[]{"周游", "Kiki", "白露", "安娜", "陈晨", "冯峰", "高歌", "何禾", "金晶"}) {
            State.Row user = new State.Row();
            user.put("ID", ReplacementServer.state.newId());
            user.put("PETNAME", name);
            user.put("USERFACE", "img/face_10003.png");
            ReplacementServer.state.table("users").add(user);
            friends("10001").add(user.s("ID"));
        }
        final ListView ten = contactsTab();
        AppHarness.idleUntil(() -> ten.getAdapter().getCount() == 10);
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            names[i] = row(ten, i, R.id.name);
        }
        // The expected order follows the initial letters A, B, C, D, F, G, H, J, K, Z, so "Kiki"
        // sorts by its K among the Chinese names.
        assertEquals(Arrays.asList("安娜", "白露", "陈晨", "导游小李", "冯峰", "高歌", "何禾", "金晶", "Kiki", "周游"), Arrays.asList(names));
        // Waits until all ten rows are laid out as children, so getChildAt(9) exists even though
        // that row is off screen.
        AppHarness.idleUntil(() -> ten.getChildCount() == 10);
        View zhouyou = ten.getChildAt(9);
        // The last row starts outside the visible area.
        assertFalse(zhouyou.getGlobalVisibleRect(new Rect()));
        View letters = ten.getRootView().findViewById(R.id.friends_my_letterview);
        // The touch falls 25.5/27 of the way down the letter bar, in the middle of the 26th of 27
        // equal slots. The test expects this slot to scroll the last row into view.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 25.5f / 27, 0));
        assertTrue(zhouyou.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void loggedOutEntriesOfferTheLogin() throws Exception {
        // No login happens in this test, so every entry is used while logged out.
        ListView list = contactsTab();
        Activity main = (Activity) list.getContext();
        // The new-friends and my-groups entries each show the login prompt. The login screen
        // starts asynchronously, so the test waits with peek, which leaves the intent in place,
        // and then consumes it with get so the next entry starts clean.
        for (int entry : new int[]{R.id.chat_newfriend, R.id.chat_mygroup}) {
            main.findViewById(entry).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您还没有登录,请登录", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Public groups need no login, and the screen starts at once.
        main.findViewById(R.id.chat_publicgroups).performClick();
        assertEquals(PublicGroupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitationAcceptedMakesBothFriends() throws Exception {
        AppHarness.login("13800000001", "123456");
        final AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
        EditText phone = (EditText) add.findViewById(R.id.add_friend_edittext);
        // A seven-digit number is rejected locally with a toast.
        phone.setText("1380000");
        add.findViewById(R.id.add_search).performClick();
        AppHarness.awaitToast("请输入正确的手机号");

        phone.setText("13800000001"); // one's own number: the chat service refuses to invite oneself
        add.findViewById(R.id.add_search).performClick();
        final Intent[] found = new Intent[1];
        // The one-element array lets the lambda hand the started intent back to the test.
        AppHarness.idleUntil(() -> (found[0] = shadowOf(add).getNextStartedActivity()) != null);
        FriendsInfoActivity self = Robolectric.buildActivity(FriendsInfoActivity.class, found[0]).setup().get();
        self.findViewById(R.id.friendsinfo_add).performClick();
        // After all pending work has run, no success toast has appeared for the invitation to
        // oneself.
        AppHarness.drain();
        assertFalse(ShadowToast.showedToast("发送添加好友请求成功"));

        phone.setText("13800000003");
        add.findViewById(R.id.add_search).performClick();
        AppHarness.idleUntil(() -> (found[0] = shadowOf(add).getNextStartedActivity()) != null);
        FriendsInfoActivity info = Robolectric.buildActivity(FriendsInfoActivity.class, found[0]).setup().get();
        assertEquals("老王", ((TextView) info.findViewById(R.id.friendsinfo_name)).getText().toString());
        info.findViewById(R.id.friendsinfo_add).performClick();
        // Waits for the HTTP threads so their replies are already posted. Idling under the lock
        // then shows that the screen neither toasts nor finishes while the server is held. Both
        // happen once the lock is released.
        awaitNoHttp();
        synchronized (ReplacementServer.state) { // the chat service is busy: the screen goes on, and waits for it
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowToast.showedToast("发送添加好友请求成功") || info.isFinishing());
        }
        AppHarness.awaitToast("发送添加好友请求成功");
        assertTrue(info.isFinishing());
        // After the invitation, the server holds "小明" as the NICK of user 10001.
        assertEquals("小明", ReplacementServer.state.user("10001").s("NICK"));

        AppHarness.login("13800000003", "123456");
        // For 10003 the contacts tab shows the new-friends badge, and NewFriendsMsgActivity lists
        // one invitation from 10001.
        View badge = contactsTab().getRootView().findViewById(R.id.groupchat_msg_group);
        assertEquals(View.VISIBLE, badge.getVisibility());
        final NewFriendsMsgActivity msgs = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
        final ListView list = (ListView) msgs.findViewById(R.id.newfriends_list);
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("10001：请求添加你为好友", row(list, 0, R.id.invite_text));
        // The agree button is clicked on a row rendered by getView and not attached to the list.
        // This works only because the adapter sets the click listener there.
        list.getAdapter().getView(0, null, list).findViewById(R.id.invite_agree).performClick();
        AppHarness.idleUntil(() -> friends("10003").contains("10001"));
        // Accepting appends 10003 after 10002 in 10001's list and adds 10001 to 10003's list.
        assertEquals(Arrays.asList("10002", "10003"), friends("10001"));
    }

    @Test
    public void alreadyAFriendIsToldSo() throws Exception {
        AppHarness.login("13800000001", "123456");
        // The info screen is given "id" and "name" directly. For an existing friend it shows a
        // dialog and writes no row to the "invitations" table.
        Intent intent = new Intent().putExtra("id", "10002").putExtra("name", "导游小李");
        FriendsInfoActivity info = Robolectric.buildActivity(FriendsInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.friendsinfo_add).performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("他已经是你的好友了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ReplacementServer.state.table("invitations").isEmpty());
    }
}
