/*
 * Shows one conversation as plain text rows and sends what the user types, polling the chat
 * service for the whole message list. onCreate reads the chat type and target id from the intent
 * and wires the list, the input and both buttons. onResume starts the reload runnable, which calls
 * sendAndLoad(null) and reposts itself every 3000 ms until onPause removes it. sendAndLoad makes
 * the service calls on a new thread and hands the formatted rows back to the UI thread, which
 * alone touches rows and the adapter.
 */
package com.dorvator.pipidao.hx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.GroupMoreActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.SingleMoreActivity;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面: the conversation with one user ("chatType" 1 or absent, "userId" = the user's id) or of a
 * group ("chatType" 2, "userId" = the group id, "name" = the group name).
 */
public class ChatActivity extends HXBaseActivity implements View.OnClickListener {
    /**
     * Values of the "chatType" extra; sendAndLoad and the More button branch on them.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    private int chatType;
    /**
     * The user id or group id from "userId"; it keys sending, loading and the More screens.
     */
    private String toChatUsername;
    private String title;
    private EditText input;
    /**
     * Backing list of adapter; it is replaced wholesale on the UI thread after each load and is
     * never touched from the worker thread.
     */
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * Created on the main thread, so the reload runnable runs there and only starts worker
     * threads.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Defaults to CHATTYPE_SINGLE when the caller passes no "chatType".
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        toChatUsername = getIntent().getStringExtra("userId");

        // Worked out once, after chatType and toChatUsername are set, because title() reads both;
        // sender() reuses it for the other side of a single chat.
        title = title();
        ((TextView) findViewById(R.id.chat_title)).setText(title);
        input = (EditText) findViewById(R.id.chat_input);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_more).setOnClickListener(this);
    }

    /** Reloads the conversation now and every 3 s while the chat shows, so that what the other side sends appears. */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            sendAndLoad(null);
            // The repost follows right after the worker thread starts, not when it finishes, so
            // polling goes on every 3 s whatever the last load's outcome.
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Loads at once on resume rather than waiting 3 s for the first poll.
        reload.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further polls; a load already running on its worker thread still posts its rows.
        handler.removeCallbacks(reload);
    }

    /** The group's name, or the user's name as the caller or the kept user info gives it. */
    private String title() {
        if (chatType == CHATTYPE_GROUP) {
            String name = getIntent().getStringExtra("name");
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            // Order of precedence: the "name" extra, then the name of the group getGroup returns,
            // then the raw id. For example, with no extra and no group found, the title is the
            // group id itself.
            return name != null ? name : group != null ? group.getGroupName() : toChatUsername;
        }
        String name = getIntent().getStringExtra("username");
        EaseUser user = DemoHelper.getInstance().getUserInfo(toChatUsername);
        // The same order for a single chat: the "username" extra, then the nick from DemoHelper's
        // user info, then the id. A user entry with a null nick falls through to the id.
        return name != null ? name : user != null && user.getNick() != null ? user.getNick() : toChatUsername;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                String text = input.getText().toString().trim();
                // Whitespace-only input sends nothing. The field is cleared before the send
                // starts, so a second tap reads an empty field.
                if (!"".equals(text)) {
                    input.setText("");
                    sendAndLoad(text);
                }
                break;
            case R.id.chat_more:
                if (chatType == CHATTYPE_SINGLE) {
                    Intent intent = new Intent(this, SingleMoreActivity.class);
                    intent.putExtra("id", toChatUsername);
                    startActivity(intent);
                } else {
                    // The group screen gets the group id as "id" and "ifChat" set to "1".
                    startActivity(new Intent(this, GroupMoreActivity.class).putExtra("id", toChatUsername)
                            .putExtra("ifChat", "1").putExtra("ftzId", ""));
                }
                break;
            default:
                break;
        }
    }

    /** Sends a text (unless null) and reloads the conversation, off the main thread. */
    private void sendAndLoad(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (text != null) {
                        // The boolean selects group delivery. Sending comes before the reload, so
                        // the new message shows in the same pass.
                        EMClient.getInstance().chatManager().sendTextMessage(toChatUsername, text, chatType == CHATTYPE_GROUP);
                    }
                    final List<String> messages = new ArrayList<String>();
                    // The whole conversation is read again each time, and each row becomes
                    // "sender: text".
                    for (EMMessage message : EMClient.getInstance().chatManager().getMessages(toChatUsername)) {
                        messages.add(sender(message.getFrom()) + ": " + message.getText());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Swapping the contents on the UI thread keeps the adapter and its
                            // list in step.
                            rows.clear();
                            rows.addAll(messages);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (final HyphenateException e) {
                    // A failed send or load shows the service's message, and rows keep their
                    // previous content.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showshort(ChatActivity.this, "操作失败：" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Label for a sender: "我" for the logged-in user, the chat title for the other side of a
     * single chat, otherwise the member's nick or id. from must be non-null, because equals is
     * called on it.
     */
    private String sender(String from) {
        if (from.equals(EMClient.getInstance().getCurrentUser())) {
            return "我";
        }
        if (chatType == CHATTYPE_SINGLE) {
            return title;
        }
        EaseUser user = DemoHelper.getInstance().getUserInfo(from);
        return user != null && user.getNick() != null ? user.getNick() : from;
    }
}
