/*
 * Creates a chat group from a typed name, an optional description and friends chosen in a picker
 * screen. Picking replaces the held id list. Confirming checks the name, then calls the chat SDK
 * on a new thread and reports back on the UI thread, closing the screen on success.
 */
package com.dorvator.pipidao.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvator.pipidao.AllFriendsActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;

/**
 * 创建团: a name, a description and friends picked in AllFriendsActivity. The chat group it creates is
 * the backend group too (same id), owned by the user.
 */
public class CreatGroupActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that ties the picker's result back to this screen in onActivityResult.
     */
    private static final int PICK_FRIENDS = 1;

    private EditText name, description;
    private Button members;
    /**
     * Ids of the chosen friends; it stays empty until a pick returns, and the group is then
     * created with no invited members.
     */
    private ArrayList<String> ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_group);
        name = (EditText) findViewById(R.id.creatgroup_name);
        description = (EditText) findViewById(R.id.creatgroup_description);
        members = (Button) findViewById(R.id.creatgroup_members);
        members.setOnClickListener(this);
        findViewById(R.id.creatgroup_ok).setOnClickListener(this);
        findViewById(R.id.creatgroup_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.creatgroup_btn_back:
                finish();
                break;
            case R.id.creatgroup_members:
                startActivityForResult(new Intent(this, AllFriendsActivity.class), PICK_FRIENDS);
                break;
            case R.id.creatgroup_ok:
                final String groupName = name.getText().toString().trim();
                // The name is trimmed first, so a name made only of spaces is rejected too; the
                // description may be empty.
                if ("".equals(groupName)) {
                    ToastUtil.showshort(this, "请输入团名称");
                    break;
                }
                final String desc = description.getText().toString().trim();
                // The SDK call runs on its own thread so the UI thread is not held up; its outcome
                // is posted back with runOnUiThread because the toast and finish must run there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EMClient.getInstance().groupManager().createGroup(groupName, desc,
                                    ids.toArray(new String[ids.size()]), true, false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showshort(CreatGroupActivity.this, "创建成功");
                                    finish();
                                }
                            });
                        } catch (final HyphenateException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the screen stays open with the entered values, so
                                    // the user can retry; the toast carries the SDK's message.
                                    ToastUtil.showshort(CreatGroupActivity.this, "创建失败：" + e.getMessage());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier selection as it was; checkNum only labels the button
        // and defaults to 0 when absent.
        if (requestCode == PICK_FRIENDS && resultCode == RESULT_OK) {
            ids = data.getStringArrayListExtra("ids");
            members.setText("已选择" + data.getIntExtra("checkNum", 0) + "位好友");
        }
    }
}
