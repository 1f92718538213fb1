/*
 * Lists the pending friend invitations and lets the user accept them one by one. onCreate reads
 * the invitations through InviteMessgeDao on a worker thread and copies them into msgs on the UI
 * thread. accept calls the service on its own thread and, once that succeeds, records the inviter
 * in agreed. InviteAdapter draws each row from msgs and disables the button of anyone in agreed;
 * both lists change only on the UI thread, before notifyDataSetChanged.
 */
package com.dorvator.pipidao.hx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.hx.db.InviteMessgeDao;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友: the friend invitations to the user; "同意" accepts one.
 */
public class NewFriendsMsgActivity extends HXBaseActivity {

    private InviteMessgeDao inviteMessgeDao;
    /**
     * Each entry is {inviter id, reason}, in the order the returned map iterates.
     */
    private final List<String[]> msgs = new ArrayList<String[]>();
    /**
     * Ids whose invitation the service accepted; their rows show "已同意".
     */
    private final List<String> agreed = new ArrayList<String>();
    private InviteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_msg);
        inviteMessgeDao = new InviteMessgeDao(this);
        adapter = new InviteAdapter();
        ((ListView) findViewById(R.id.newfriends_list)).setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, String> invitations = inviteMessgeDao.getMessagesList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Map.Entry<String, String> invitation : invitations.entrySet()) {
                                msgs.add(new String[]{invitation.getKey(), invitation.getValue()});
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (HyphenateException e) {
                    // This runs on the worker thread; toast() moves the message onto the UI
                    // thread.
                    toast("获取好友请求失败：" + e.getMessage());
                }
            }
        }).start();
    }

    private void accept(final String from) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, hence the thread. agreed grows only after it returns
                    // without an exception, so the button stays enabled while the request runs.
                    inviteMessgeDao.acceptInvitation(from);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            agreed.add(from);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (HyphenateException e) {
                    // On failure the row stays enabled, so the user can tap again to retry.
                    toast("同意失败：" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread, so the worker threads above can call it.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showshort(NewFriendsMsgActivity.this, text);
            }
        });
    }

    private class InviteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the list has no row to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewFriendsMsgActivity.this).inflate(R.layout.item_invite_msg, parent, false);
            }
            final String from = msgs.get(position)[0];
            ((TextView) convertView.findViewById(R.id.invite_text)).setText(from + "：" + msgs.get(position)[1]);
            Button agree = (Button) convertView.findViewById(R.id.invite_agree);
            // Text and enabled state are set for every row, because a recycled view may carry
            // another row's state.
            agree.setText(agreed.contains(from) ? "已同意" : "同意");
            agree.setEnabled(!agreed.contains(from));
            // A fresh listener per bind captures this row's inviter, so a recycled view never
            // accepts the previous row's invitation.
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept(from);
                }
            });
            return convertView;
        }
    }
}
