/*
 * Robolectric tests of the chat screen, its side panel and another user's profile, run against the
 * server state held in ReplacementServer.state. Each test logs in through AppHarness as a seeded
 * phone number and builds activities from intents carrying "userId", "chatType" and a display
 * name. Results arrive asynchronously, so the tests wait with AppHarness.idleUntil or awaitToast
 * before asserting. Some rows are written straight into the server tables to show what an open
 * screen picks up. The helpers chat, send, awaitRows and row all work on the ListView with id
 * chat_list.
 */
package com.dorvator.pipidao.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.SingleMoreActivity;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.hx.ui.ChatActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 3 and 4: chatting with a friend and in a group, the chat's side panel, and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /**
     * Builds the activity and runs setup (create, start, resume), then returns its message list.
     * The controller is dropped, so a screen built here cannot be paused or resumed later; the
     * first test keeps its own controller for the chat it resumes.
     */
    private static ListView chat(Intent intent) {
        return (ListView) Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(R.id.chat_list);
    }

    private static Intent with(String userId) {
        return new Intent().putExtra("userId", userId);
    }

    /**
     * Reaches the input and send button through the list's root view, so they belong to the same
     * activity. It waits for exactly one row, so it only suits a chat that was empty before this
     * send.
     */
    private static void send(ListView list, String text) throws Exception {
        View chat = list.getRootView();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        awaitRows(list, 1);
    }

    /**
     * The check is equality, not at-least, so the same helper also waits for a list to empty
     * (count 0).
     */
    private static void awaitRows(final ListView list, final int count) throws Exception {
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == count);
    }

    /**
     * Items are compared to strings such as "我: 你好", so each adapter item is the text "sender:
     * message".
     */
    private static Object row(ListView list, int position) {
        return list.getAdapter().getItem(position);
    }

    @Test
    public void messagesReachBothSidesAndHistoryCanBeCleared() throws Exception {
        // User 10001 sends one-to-one to 10002 and then to group 8001. A chatType of 2 marks the
        // group chat, and the one-to-one title comes from the "username" extra.
        AppHarness.login("13800000001", "123456");
        ListView single = chat(with("10002").putExtra("username", "导游小李"));
        assertEquals("导游小李", ((TextView) single.getRootView().findViewById(R.id.chat_title)).getText().toString());
        send(single, "你好");
        assertEquals("我: 你好", row(single, 0));
        ListView group = chat(with("8001").putExtra("chatType", 2).putExtra("name", "杭州一日游团"));
        send(group, "九点集合");
        assertEquals("我: 九点集合", row(group, 0));

        // Logged in as 10002, the same message appears under the sender's name. The controller is
        // kept so this chat can be paused and resumed after the panel closes.
        AppHarness.login("13800000002", "123456");
        ActivityController<ChatActivity> chatWithXiaoming =
                Robolectric.buildActivity(ChatActivity.class, with("10001").putExtra("username", "小明")).setup();
        single = (ListView) chatWithXiaoming.get().findViewById(R.id.chat_list);
        awaitRows(single, 1);
        assertEquals("小明: 你好", row(single, 0));
        group = chat(with("8001").putExtra("chatType", 2));
        awaitRows(group, 1);
        // Only the text after the sender label is checked for the group message.
        assertTrue(row(group, 0).toString().endsWith(": 九点集合"));

        single.getRootView().findViewById(R.id.chat_more).performClick();
        // The more button starts SingleMoreActivity. Its intent is kept and reused further down to
        // build the panel a second time.
        Intent more = shadowOf((ChatActivity) single.getContext()).getNextStartedActivity();
        assertEquals(SingleMoreActivity.class.getName(), more.getComponent().getClassName());
        SingleMoreActivity panel = Robolectric.buildActivity(SingleMoreActivity.class, more).setup().get();
        panel.findViewById(R.id.remove_history_chat).performClick();
        // Confirming the clear-history dialog finishes the panel.
        click(ShadowDialog.getLatestDialog(), "确认");
        assertTrue(panel.isFinishing());
        // The pause and resume make the chat reload, and awaitRows with 0 waits for the emptied
        // list.
        chatWithXiaoming.pause().resume(); // back from the panel: the conversation is empty now
        awaitRows(single, 0);
        // Back as 10001, the chat with 10002 still holds its one row, so clearing history from
        // 10002's side leaves the other side untouched.
        AppHarness.login("13800000001", "123456");
        ListView open = chat(with("10002"));
        awaitRows(open, 1);
        // The message row is added directly to the "messages" table, from 10002 to 10001, with a
        // fresh id and the current time.
        State.Row message = new State.Row(); // 导游小李 sends while the chat is open
        message.put("ID", ReplacementServer.state.newId());
        message.put("FROM", "10002");
        message.put("TO", "10001");
        message.put("TEXT", "在吗");
        message.put("TIME", System.currentTimeMillis());
        ReplacementServer.state.table("messages").add(message);
        // Runs main-looper tasks delayed by up to 3 seconds. This is what brings the new message
        // into the already open chat as row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitRows(open, 2);
        assertTrue(row(open, 1).toString().endsWith(": 在吗"));

        // The panel is rebuilt from the intent saved in 10002's chat with 10001, so the profile it
        // opens is 10001's.
        panel = Robolectric.buildActivity(SingleMoreActivity.class, more).setup().get();
        panel.findViewById(R.id.single_info).performClick();
        Intent profile = shadowOf(panel).getNextStartedActivity();
        assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen reads the key "userid" in lower case, while the chat screen uses
        // "userId".
        assertEquals("10001", profile.getStringExtra("userid"));
    }

    /**
     * Scans the touchable views of the dialog's decor view and clicks the first Button whose label
     * equals the text. If none matches it throws AssertionError, which fails the test with the
     * missing label.
     */
    private static void click(Dialog dialog, String text) {
        ViewGroup views = (ViewGroup) dialog.getWindow().getDecorView();
        for (View v : views.getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void profileShowsTheUserAndOpensTheChat() throws Exception {
        // The profile loads asynchronously, so the test waits for the name before it checks the
        // signature and address.
        AppHarness.login("13800000001", "123456");
        final OtherDataActivity profile = Robolectric.buildActivity(OtherDataActivity.class,
                new Intent().putExtra("userid", "10003")).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.otherdata_head_tv_name);
        AppHarness.idleUntil(() -> "老王".equals(name.getText().toString()));
        assertEquals("读万卷书，行万里路", ((TextView) profile.findViewById(R.id.otherdata_head_tv_sign)).getText().toString());
        assertEquals("北京", ((TextView) profile.findViewById(R.id.otherdata_tv_address)).getText().toString());
        // The chat button forwards the profile's id as "userId", and the chat screen shows the
        // user's name as its title.
        profile.findViewById(R.id.otherdata_btn_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10003", chat.getStringExtra("userId"));
        assertEquals("老王", ((TextView) Robolectric.buildActivity(ChatActivity.class, chat).setup().get()
                .findViewById(R.id.chat_title)).getText().toString());

        // This opens the logged-in user's own profile (10001): the chat button only shows a toast
        // and starts no activity.
        OtherDataActivity self = Robolectric.buildActivity(OtherDataActivity.class,
                new Intent().putExtra("userid", "10001")).setup().get();
        self.findViewById(R.id.otherdata_btn_chat).performClick();
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(self).getNextStartedActivity());
    }

    @Test
    public void refusalsAreShown() throws Exception {
        // User 10003 is not yet a member of group 8001, so the send is refused. The toast carries
        // the server's reason after the "操作失败：" prefix, and no message is stored.
        AppHarness.login("13800000003", "123456");
        ListView group = chat(with("8001").putExtra("chatType", 2));
        ((EditText) group.getRootView().findViewById(R.id.chat_input)).setText("x");
        group.getRootView().findViewById(R.id.chat_send).performClick();
        AppHarness.awaitToast("操作失败：10003 is not a member of 8001");
        assertTrue(ReplacementServer.state.table("messages").isEmpty());

        // An unknown user id gives a failure toast, and the profile screen finishes itself.
        OtherDataActivity nobody = Robolectric.buildActivity(OtherDataActivity.class,
                new Intent().putExtra("userid", "99999")).setup().get();
        AppHarness.awaitToast("操作失败");
        assertTrue(nobody.isFinishing());
    }
}
