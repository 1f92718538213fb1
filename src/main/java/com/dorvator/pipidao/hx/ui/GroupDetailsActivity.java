/*
 * Loads one group from the chat service to fill the detail screen, then asks the app's server for
 * the owner's pet name. onCreate fetches the group on a worker thread and passes it to showGroup
 * on the UI thread, or shows a failure toast. The members and QR buttons get their click handler
 * only inside showGroup, so they do nothing until the group has loaded. showGroup also starts
 * getOwnerName, which fills the owner line when its HTTP reply arrives.
 */
package com.dorvator.pipidao.hx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.TuanChengYuanActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.groupchat.GroupQRCodeActivity;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情: a group's name, owner, description and members ("groupId"); opens the member list and the
 * group's QR code.
 */
public class GroupDetailsActivity extends HXBaseActivity implements View.OnClickListener {

    /**
     * From the "groupId" extra; used for the service fetch and passed on to both child screens.
     */
    private String groupId;
    /**
     * Filled later by getOwnerName; it keeps what the layout gives when the lookup fails or
     * returns a code.
     */
    private TextView owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        groupId = getIntent().getStringExtra("groupId");

        owner = (TextView) findViewById(R.id.groupdetails_owner);
        // The service call blocks, so it runs off the main thread, and its result is shown only
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGroup(group);
                        }
                    });
                } catch (HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showlong(GroupDetailsActivity.this, getResources().getString(R.string.toast_fail));
                        }
                    });
                }
            }
        }).start();
    }

    /** Shows the group as the chat service holds it now. */
    private void showGroup(EMGroup group) {
        ((TextView) findViewById(R.id.groupdetails_name)).setText(group.getGroupName());
        ((TextView) findViewById(R.id.groupdetails_description)).setText("群简介：" + group.getDescription());
        Button members = (Button) findViewById(R.id.groupdetails_members);
        // The label counts the member list, e.g. 12 members give "团成员(12)".
        members.setText("团成员(" + group.getMembers().size() + ")");
        members.setOnClickListener(this);
        findViewById(R.id.groupdetails_qrcode).setOnClickListener(this);
        // The owner lookup can start only now, once the group and so its owner id are known.
        getOwnerName(group.getOwner());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.groupdetails_members:
                intent = new Intent(this, TuanChengYuanActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            case R.id.groupdetails_qrcode:
                intent = new Intent(this, GroupQRCodeActivity.class);
                // GroupQRCodeActivity gets the literal "ppdGroupId" under "id" and the group id
                // under "ppdGroupId".
                intent.putExtra("id", "ppdGroupId");
                intent.putExtra("ppdGroupId", groupId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** Shows the owner's pet name. */
    private void getOwnerName(String userid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "getpetname");
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        // Gives up after 10000 ms and reports through onFailure.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, HttpURL.getUserPetName, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // realuts is read as a string first, so that a code can be told apart from a
                    // nested object.
                    String realuts = new JSONObject(responseInfo.result).getString("realuts");
                    // The values "9" and "1" leave the owner line unset. Any other value is parsed
                    // as a JSON object whose "petname" is shown after "团主：".
                    if (!"9".equals(realuts) && !"1".equals(realuts)) {
                        owner.setText("团主：" + new JSONObject(realuts).getString("petname"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the screen stays as it is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the shared failure toast; the rest of the group details
                // stay shown.
                ToastUtil.showlong(GroupDetailsActivity.this, getResources().getString(R.string.toast_fail));
            }
        });
    }
}
