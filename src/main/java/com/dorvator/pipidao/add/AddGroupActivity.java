/*
 * Looks up a chat group on the Hyphenate server by the id the user types and, when it is found,
 * opens GroupDetailActivity. The lookup runs on a new thread and posts its outcome back with
 * runOnUiThread. The group found is handed over through the static searchedGroup field, which is
 * set before the detail screen starts.
 */
package com.dorvator.pipidao.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 加入团: finds a group by its id and opens its details (GroupDetailActivity reads searchedGroup).
 */
public class AddGroupActivity extends Activity implements View.OnClickListener {

    /**
     * Static so GroupDetailActivity can read it; it holds the last lookup's result and is set to
     * null when a lookup fails.
     */
    public static EMGroup searchedGroup;
    private EditText groupIdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        groupIdText = (EditText) findViewById(R.id.addgroup_edittext);
        findViewById(R.id.addgroup_search).setOnClickListener(this);
        findViewById(R.id.addgroup_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addgroup_btn_back:
                finish();
                break;
            case R.id.addgroup_search:
                final String groupId = groupIdText.getText().toString().trim();
                // Empty or all-space input is stopped here with a toast, so no lookup is made.
                if ("".equals(groupId)) {
                    ToastUtil.showshort(this, "请输入群号");
                    break;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getGroupFromServer returns only once the server has answered, which
                            // is why it runs on a worker thread rather than the main thread.
                            searchedGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is written before this activity start is posted to
                                    // the main thread, so the detail screen sees this lookup's
                                    // group.
                                    startActivity(new Intent(AddGroupActivity.this, GroupDetailActivity.class));
                                }
                            });
                        } catch (HyphenateException e) {
                            searchedGroup = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showshort(AddGroupActivity.this, "没有找到该团");
                                }
                            });
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }
}
