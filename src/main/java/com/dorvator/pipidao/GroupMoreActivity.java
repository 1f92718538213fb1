/*
 * Shows a right-aligned, full-height side panel over a group chat that routes the user to the
 * location, details, help request, electronic fence and gathering screens. onCreate reads the
 * "id", "ifChat" and "ftzId" extras, wires the buttons, and asks the server for the group's
 * ISPOSTION flag. That flag is stored in isPostion and forwarded as an extra to the location and
 * fence screens. The fence and gathering buttons each post to the server with xUtils HttpUtils and
 * pick a screen or dialog in the callback, comparing the stored user id with the Hyphenate group
 * owner and ftzId to tell leaders from members. Most paths finish the panel after starting the
 * next screen or when a dialog is closed.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.bean.GroupDetailBean;
import com.dorvator.pipidao.bean.GroupUserBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.groupchat.GroupAlarmActivity;
import com.dorvator.pipidao.groupchat.GroupListActivity;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.hx.ui.GroupDetailsActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.CustomAlarmDialog;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch handles every view that initview
 * registers, including the background layout.
 */
public class GroupMoreActivity extends Activity implements View.OnClickListener {
    /**
     * Progress indicator used only around the custom alarm submission. It is created in onCreate
     * before any request can start, so its callbacks always find it set.
     */
    private MyProcessDialog myProcessDialog;
    private LinearLayout group_more, groupmoreactivity;
    private Button loaction, xiangqing, qiuzhu, weilan, clump;
    /**
     * groupId is the Hyphenate group id from the "id" extra and is sent as hxid in every request.
     * ifChat is never read here and is passed unchanged to the group details screen.
     */
    private String groupId, ifChat;
    private String showOpen;
    /**
     * Filled asynchronously by isPostionOpen. Until that reply arrives the field is null, and null
     * is what the location and fence screens receive if a button is pressed first.
     */
    private String isPostion;//电子围栏状态
    /**
     * Replaced with a fresh list for each fence record in getGroupdetails and handed to that
     * record's bean. After the loop it holds only the last record's members.
     */
    private List<GroupDetailBean.GroupUserListBean> userlist ;
    /**
     * The empty default is overwritten in onCreate by the "ftzId" extra, which is null when the
     * caller omits it. The fence and gathering checks treat a user matching this id as a leader,
     * alongside the group owner.
     */
    private String ftzId = "";
    /**
     * Member list appended to by getGroupAllUser and cleared by isPostionOpen when its reply
     * arrives.
     */
    private List<GroupUserBean> list = new ArrayList<GroupUserBean>();
    /**
     * Each fence reply appends its parsed records here, and nothing in this class clears the list
     * between button presses.
     */
    private List<GroupDetailBean> groupDetaillist = new ArrayList<GroupDetailBean>();
    /**
     * Log tag; the two failure logs append a numeric suffix to it.
     */
    private String TAG="GroupMoreActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a touch outside the window finish the activity, so the panel closes like a dialog.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_group_more);
        WindowManager m = getWindowManager();
        m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值

        p.height = ViewGroup.LayoutParams.MATCH_PARENT;   //高度填满屏幕
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;    //宽度随内容
        // Editing p alone does not change the window; writing it back with setAttributes applies
        // the full height and content width.
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.RIGHT);  //设置靠右对齐
        // The caller supplies the group id under "id", while every screen launched from here
        // receives it as "groupId".
        groupId = getIntent().getStringExtra("id");
        ifChat = getIntent().getStringExtra("ifChat");
        ftzId = getIntent().getStringExtra("ftzId");
        Log.i("ftzId", "GroupMoreActivity中  ftzId= " + ftzId);
        // Built once here, so submitCustomAlarm's start, success and failure callbacks all show
        // and dismiss the same instance.
        myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
        // Binds views and listeners before the request below. The reply to that request updates
        // only isPostion and list, never the views.
        initview();
        // Fetches ISPOSTION as soon as the panel opens, so the location and fence buttons can
        // forward it. The request is a type=details post to HttpURL.getLoaction.
        isPostionOpen(HttpURL.getLoaction, groupId);
    }

    /**
     * Binds four feature buttons, the gathering button and two layouts, and registers this
     * activity as the single listener for all of them except group_more, which is bound but gets
     * no listener.
     */
    private void initview() {
        group_more = (LinearLayout) findViewById(R.id.group_more_linear);
        loaction = (Button) findViewById(R.id.group_loaction);
        xiangqing = (Button) findViewById(R.id.group_xiangqing);
        qiuzhu = (Button) findViewById(R.id.group_qiuzhu);
        weilan = (Button) findViewById(R.id.group_weilan);
        // The outer layout is clickable, so a tap on the empty part of the panel reaches onClick
        // and finishes the activity.
        groupmoreactivity = (LinearLayout) findViewById(R.id.groupmoreactivity);
        clump = (Button) findViewById(R.id.group_clump);
        clump.setOnClickListener(this);
        groupmoreactivity.setOnClickListener(this);
        loaction.setOnClickListener(this);
        xiangqing.setOnClickListener(this);
        qiuzhu.setOnClickListener(this);
        weilan.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case either starts another screen and finishes this panel at once, or sends a
        // server request whose callback makes that choice later.
        switch (v.getId()) {
            case R.id.groupmoreactivity:
                finish();
                break;
            // Location forwards groupId, ftzId and the isPostion value fetched in onCreate to the
            // group member list screen.
            case R.id.group_loaction:
                Intent intent2 = new Intent(GroupMoreActivity.this, GroupListActivity.class);
                intent2.putExtra("groupId", groupId);
                intent2.putExtra("ftzId", ftzId);
                intent2.putExtra("isPostion", isPostion);
                Log.i("isPostion", "即将传入GroupListActivity中的值为" + isPostion);
                startActivity(intent2);
                finish();
                break;
            case R.id.group_weilan: //查看围栏
                // Posts groupdetail with the current user id. getGroupdetails then chooses between
                // the fence screen, a fence setup prompt and a notice.
                getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferencesUtils.getUserId());
                break;
            case R.id.group_clump: //判断该集合有没有开启
                // The reply chooses between the gathering screen, the gathering point setup screen
                // and a notice; ifClumpIsOpen holds the rules.
                ifClumpIsOpen(HttpURL.getClump, groupId);
                break;
            case R.id.group_qiuzhu://只有群成员才能进行该操作
                // Compares the stored user id with the owner of the group in the local Hyphenate
                // cache. The owner gets an explanatory dialog instead of the help request screen;
                // ftzId is not consulted in this check.
                if (MySharedPreferencesUtils.getUserId().equals(EMClient.getInstance().groupManager().getGroup(groupId).getOwner())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    // The message says the feature lets members send an emergency request to the
                    // leader, so the leader cannot use it.
                    builder.setMessage("该功能是团成员向团主发起的紧急求助！您是团主，不能进行该操作");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                } else {
                    // Any user who is not the owner reaches AppealActivity, which receives only
                    // groupId.
                    Intent intent = new Intent(this, AppealActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.group_xiangqing:
                // Group details receives groupId and the ifChat extra exactly as this panel got
                // them.
                Intent intent1 = new Intent(this, GroupDetailsActivity.class);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("ifChat", ifChat);
                startActivity(intent1);
                finish();
                break;
        }
    }

    /*查看围栏*/
    private void getGroupdetails(String url, final String hxid, final String userid) {
        // Sends type, hxid and userid as query parameters of a POST. The callback branches on the
        // "realuts" field of the JSON reply.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "groupdetail");
        params.addQueryStringParameter("hxid", hxid);
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        //设置超时时间：10秒
        http.configTimeout(10 * 1000);
        Log.i("info", hxid + "    " + userid);
        // Start and failure callbacks are empty, so a timeout or network error leaves the panel
        // open with no message.
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A panel closed before the reply shows nothing more.
                        if (isFinishing()) {
                            return;
                        }
                        // The group is read from the local Hyphenate cache before parsing because
                        // every leader check below calls getOwner on it, so it must be present in
                        // that cache.
                        String json = responseInfo.result;
                        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            // realuts is first read as a string only to test for "9". Any other
                            // value is then read again as an array of fence records.
                            String realuts = jsonObj.getString("realuts");
                            Log.i("info", realuts);
                            if (!"9".equals(realuts)) {
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    // Each array element is re-parsed from its string form into
                                    // its own JSONObject before its fields are copied.
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                    GroupDetailBean groupDetailBean = new GroupDetailBean();
                                    // A record missing any of these keys throws JSONException,
                                    // which ends parsing. The catch below only prints it, so
                                    // nothing is shown and the panel stays open.
                                    groupDetailBean.setOPENSTATE(userJsonObject.getString("OPENSTATE"));
                                    groupDetailBean.setALARMSTARTTIME(userJsonObject.getString("ALARMSTARTTIME"));
                                    groupDetailBean.setALARMENDTIME(userJsonObject.getString("ALARMENDTIME"));
                                    groupDetailBean.setCENTERX(userJsonObject.getString("CENTERX"));
                                    groupDetailBean.setCENTERY(userJsonObject.getString("CENTERY"));
                                    groupDetailBean.setDISTANCE(userJsonObject.getString("DISTANCE"));
                                    groupDetailBean.setHXGUID(userJsonObject.getString("HXGUID"));
                                    JSONArray groupUserArray = userJsonObject.getJSONArray("GroupUserList");
                                    // Fresh list per record, so each bean keeps its own members
                                    // rather than sharing one list.
                                    userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();
                                    for (int j = 0; j < groupUserArray.length(); j++) {
                                        GroupDetailBean.GroupUserListBean groupUserListBean = new GroupDetailBean.GroupUserListBean();
                                        // Every member field below is required; one missing key
                                        // aborts the whole reply through the same catch.
                                        JSONObject attendObject = new JSONObject(groupUserArray.get(j).toString());
                                        groupUserListBean.setAGUID(attendObject.getString("AGUID"));
                                        groupUserListBean.setPETNAME(attendObject.getString("PETNAME"));
                                        groupUserListBean.setUSERFACE(attendObject.getString("USERFACE"));
                                        groupUserListBean.setSEX(attendObject.getString("SEX"));
                                        groupUserListBean.setISFRIEND(attendObject.getString("ISFRIEND"));
                                        groupUserListBean.setISOPEN(attendObject.getString("ISOPEN"));
                                        groupUserListBean.setIDENTITY(attendObject.getString("IDENTITY"));
                                        groupUserListBean.setZBX(attendObject.getString("ZBX"));
                                        groupUserListBean.setZBY(attendObject.getString("ZBY"));
                                        groupUserListBean.setALARMSTATE(attendObject.getString("ALARMSTATE"));
                                        groupUserListBean.setDETAILED(attendObject.getString("DETAILED"));
                                        groupUserListBean.setDIS(attendObject.getString("DIS"));
                                        userlist.add(groupUserListBean);
                                    }
                                    groupDetailBean.setGroupUserList(userlist);
                                    groupDetaillist.add(groupDetailBean);
                                    // OPENSTATE "1" sends every user straight to the fence screen.
                                    // "0" and any other value open the fence screen only for the
                                    // group owner or the ftzId user and show a notice to everyone
                                    // else. For example, a member matching neither id who receives
                                    // "0" sees the "fence closed" dialog.
                                    if ("1".equals(userJsonObject.getString("OPENSTATE"))) {
                                        // The fence screen receives groupId, isPostion and ftzId,
                                        // and the panel finishes once it is started.
                                        Intent intent = new Intent(GroupMoreActivity.this, AlarmActivity.class);
                                        intent.putExtra("groupId", groupId);
                                        Log.i("groupId", "groupId= OPENSTATE=1 " + groupId);
                                        intent.putExtra("isPostion", isPostion);
                                        intent.putExtra("ftzId", ftzId);
                                        startActivity(intent);
                                        finish();
                                    } else if ("0".equals(userJsonObject.getString("OPENSTATE"))) {
                                        // Leader test: the user counts as a member only when their
                                        // id equals neither the Hyphenate group owner nor ftzId.
                                        if (!MySharedPreferencesUtils.getUserId().equals(group.getOwner()) && !MySharedPreferencesUtils.getUserId().equals(ftzId)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                            builder.setTitle("提示");
                                            // The message says the fence is closed; confirming
                                            // dismisses the dialog and finishes the panel.
                                            builder.setMessage("围栏已关闭");
                                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        } else{
                                            Intent intent = new Intent(GroupMoreActivity.this, AlarmActivity.class);
                                            intent.putExtra("groupId", groupId);
                                            Log.i("groupId", "groupId= OPENSTATE=0 " + groupId);
                                            intent.putExtra("ftzId", ftzId);
                                            intent.putExtra("isPostion", isPostion);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else {
                                        // Any OPENSTATE other than "1" or "0" uses the same rule
                                        // as "0", with a different notice for members.
                                        if (!MySharedPreferencesUtils.getUserId().equals(group.getOwner()) && !MySharedPreferencesUtils.getUserId().equals(ftzId)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                            builder.setTitle("提示");
                                            // The message says the fence is no longer valid.
                                            builder.setMessage("围栏已失效");
                                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        } else {
                                            Intent intent = new Intent(GroupMoreActivity.this, AlarmActivity.class);
                                            intent.putExtra("groupId", groupId);
                                            Log.i("groupId", "groupId= 围栏可以正常显示 " + groupId);
                                            intent.putExtra("ftzId", ftzId);
                                            intent.putExtra("isPostion", isPostion);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            } else {
                                // For realuts "9", members are told the leader has not set a
                                // fence, and leaders are offered to create one.
                                if (!MySharedPreferencesUtils.getUserId().equals(group.getOwner()) && !MySharedPreferencesUtils.getUserId().equals(ftzId)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("团主未设置电子围栏，无法查看");
                                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                    // The title tells the leader no fence is set. The message
                                    // explains that a fence helps keep members from falling
                                    // behind.
                                    builder.setTitle("你还未设置电子围栏");
                                    builder.setMessage("设置电子围栏能够帮助团长更好的管理团员，防止团员掉队");
                                    builder.setPositiveButton("设置电子围栏", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Writes the sp_weilan_flags preference before
                                            // GroupAlarmActivity is started. This is the only
                                            // place in this class that writes it.
                                            MySharedPreferencesUtils.put("sp_weilan_flags", "0");
                                            Intent intent = new Intent(GroupMoreActivity.this, GroupAlarmActivity.class);
                                            intent.putExtra("groupId", groupId);
                                            intent.putExtra("ftzId", ftzId);
                                            intent.putExtra("isPostion", isPostion);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    // Cancel dismisses the dialog and finishes the panel, so no
                                    // setup screen opens.
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; no dialog appears and the panel stays
                            // open.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*显示报警提示语*/
    private void showDialog() {
        // Builds a custom alarm input dialog. Confirming with empty text keeps it open with a
        // toast; otherwise the text goes to submitCustomAlarm and the panel finishes.
        final CustomAlarmDialog alarmDialog = new CustomAlarmDialog(this);
        alarmDialog.show();
        // Set after show(); a tap outside only dismisses the dialog without submitting anything.
        alarmDialog.setCanceledOnTouchOutside(true);
        alarmDialog.setClicklistener(new CustomAlarmDialog.CustomAlarmClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Exact comparison with "", so text made only of spaces passes the check and is
                // sent.
                if (alarmDialog.getalarmContext().equals("")) {
                    ToastUtil.showlong(GroupMoreActivity.this, "报警内容不能为空");
                } else {
                    alarmDialog.dismiss();
                    // Sends the stored user id, groupId and the typed text. The panel finishes
                    // immediately without waiting for the reply.
                    submitCustomAlarm(HttpURL.submitCustomAlarm, MySharedPreferencesUtils.getUserId(), groupId, alarmDialog.getalarmContext());
                    finish();
                }
            }

            @Override
            public void doCancel() {
                // Cancel only dismisses the dialog; the panel stays open for another choice.
                alarmDialog.dismiss();
            }
        });
    }

    /*报警*/
    private void submitCustomAlarm(String url, String userid, String hxid, String context) {
        // Posts type=adcustom with userid, hxid and the alarm text as "context". The progress
        // dialog is visible for the request's duration.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "adcustom");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("hxid", hxid);
        params.addQueryStringParameter("context", context);
        HttpUtils http = new HttpUtils();
        //设置超时时间：10秒
        http.configTimeout(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Shown here and dismissed in both onSuccess and onFailure, so each
                        // finished request hides it.
                        myProcessDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // Only realuts "2" gives visible feedback, a success toast. "9", "0"
                            // and any other value show nothing.
                            if ("9".equals(realuts)) {
                            } else {
                                if ("0".equals(realuts)) {

                                } else if ("2".equals(realuts)) {
                                    ToastUtil.showlong(GroupMoreActivity.this, "报警成功");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block, so a reply that fails to parse still hides
                        // the progress dialog.
                        myProcessDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure or timeout shows the generic failure string from
                        // resources and hides the progress dialog.
                        ToastUtil.showlong(GroupMoreActivity.this, getResources().getString(R.string.toast_fail));
                        myProcessDialog.dismiss();
                    }
                });
    }

    /**
     * 获取该团的所有成员
     */
    private void getGroupAllUser(String url, String hxid, final String userid) {
        // Posts type=groupuser with hxid and userid. Each member in the reply is added to list,
        // and each member other than the current user is also saved as an EaseUser contact.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "groupuser");
        params.addQueryStringParameter("hxid", hxid);
        params.addQueryStringParameter("userid", userid);
        Log.i("info", hxid + "         " + userid);
        HttpUtils http = new HttpUtils();
        //设置超时时间：10秒
        http.configTimeout(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // Any realuts other than "9" is read as an array of member objects;
                            // "9" leaves list unchanged.
                            if (!"9".equals(realuts)) {
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                    GroupUserBean groupUserBean = new GroupUserBean();
                                    // AGUID, USERFACE and PETNAME are required. A missing key
                                    // throws and stops the loop, keeping the members already added
                                    // to list and already saved.
                                    String id = userJsonObject.getString("AGUID");
                                    String face = userJsonObject.getString("USERFACE");
                                    String petname = userJsonObject.getString("PETNAME");
                                    groupUserBean.setUserid(id);
                                    groupUserBean.setFace(face);
                                    groupUserBean.setPetname(petname);
                                    list.add(groupUserBean);
                                    // The current user is skipped when saving contacts, so only
                                    // other members go through DemoHelper.saveOther.
                                    if (!id.equals(MySharedPreferencesUtils.getUserId())) {
                                        EaseUser easeUser = new EaseUser(id);
                                        easeUser.setNick(petname);
                                        // USERFACE is appended to HttpURL.IP to form the avatar
                                        // address, so the reply's value must be a path relative to
                                        // that server.
                                        easeUser.setAvatar(HttpURL.IP + face);
                                        DemoHelper.getInstance().saveOther(easeUser);
                                    }
                                }
                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts type=details for the group to HttpURL.getClump and routes on the reply. "9" shows an
     * error toast, "3" means the gathering is not open, an empty array means no gathering point
     * exists, and a non-empty array opens the gathering screen.
     */
    private void ifClumpIsOpen(String url, String hxid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "details");
        params.addQueryStringParameter("hxid", hxid);
        HttpUtils http = new HttpUtils();
        //设置超时时间：10秒
        http.configTimeout(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure is only logged; no message is shown and the panel stays open.
                        Log.e(TAG+184, "onFailure");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A panel closed before the reply shows nothing more.
                        if (isFinishing()) {
                            return;
                        }
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String results = jsonObj.getString("realuts");
                            if ("9".equals(results)) {
                                // The toast reports an operation error; the panel stays open.
                                ToastUtil.showlong(GroupMoreActivity.this, "操作异常");
                            } else {
                                if ("3".equals(results)) {
                                    // Users who are neither the owner nor ftzId are only told the
                                    // gathering is not open. Leaders are asked whether to open it
                                    // now.
                                    if (!MySharedPreferencesUtils.getUserId().equals(EMClient.getInstance().groupManager().getGroup(groupId).getOwner()) && !MySharedPreferencesUtils.getUserId().equals(ftzId)) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                        builder.setTitle("提示");
                                        builder.setMessage("集合尚未开启");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        builder.setCancelable(true);
                                        builder.create().show();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                        builder.setTitle("提示");
                                        builder.setMessage("集合未开启，是否前往开启集合？");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //当前用户是团长的时候，让团长设置集合
                                                OpenClumpByBoss(HttpURL.setstate, groupId);
                                                // The gathering screen starts right after the open
                                                // request is sent, without waiting for its reply.
                                                // That reply's outcome appears only as a toast from
                                                // OpenClumpByBoss.
                                                Intent intent = new Intent(GroupMoreActivity.this, JHAppealActivity.class);
                                                intent.putExtra("groupId", groupId);
                                                intent.putExtra("ftzId", ftzId);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        builder.setCancelable(true);
                                        builder.create().show();
                                    }
                                } else {
                                    // Any realuts other than "9" or "3" must be an array. A
                                    // non-array value throws JSONException and nothing is shown.
                                    JSONArray array = jsonObj.getJSONArray("realuts");
                                    // An empty array means no gathering point exists. Members get
                                    // a notice, and leaders are offered ClumpActivity to set one.
                                    if (array.length() == 0 || array == null) {
                                        Log.i("ower", "获取到的ower值为" + EMClient.getInstance().groupManager().getGroup(groupId).getOwner());
                                        if (!MySharedPreferencesUtils.getUserId().equals(EMClient.getInstance().groupManager().getGroup(groupId).getOwner()) && !MySharedPreferencesUtils.getUserId().equals(ftzId)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                            builder.setTitle("提示");
                                            builder.setMessage("团主尚未设置集合点");
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
                                            builder.setTitle("提示");
                                            builder.setMessage("前往设置集合点");
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // ClumpActivity receives groupId and ftzId to set up
                                                    // the gathering point; the panel then finishes.
                                                    Intent intent = new Intent(GroupMoreActivity.this, ClumpActivity.class);
                                                    intent.putExtra("groupId", groupId);
                                                    intent.putExtra("ftzId", ftzId);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        }
                                    } else {
                                        // A non-empty array means a gathering point exists, so
                                        // every user, member or leader, goes straight to the
                                        // gathering screen.
                                        Intent intent = new Intent(GroupMoreActivity.this, JHAppealActivity.class);
                                        intent.putExtra("groupId", groupId);
                                        intent.putExtra("ftzId", ftzId);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //把集合设置为开启
    private void OpenClumpByBoss(String url, String hxid) {
        // Posts type=isgather with state "1" for the group to HttpURL.setstate. The reply only
        // produces a short toast: "9" operation error, "0" failure, "2" success, and any other
        // value nothing.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "isgather");
        params.addQueryStringParameter("hxid", hxid);
        params.addQueryStringParameter("state", "1");
        HttpUtils http = new HttpUtils();
        //设置超时时间：10秒
        http.configTimeout(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    // Network failures and timeouts are silent here. The caller has already moved
                    // on to the gathering screen, so the user gets no sign of them.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            if ("9".equals(realuts)) {
                                ToastUtil.showshort(GroupMoreActivity.this, "操作异常");
                            } else {
                                if ("0".equals(realuts)) {
                                    ToastUtil.showshort(GroupMoreActivity.this, "操作失败");
                                } else if ("2".equals(realuts)) {
                                    ToastUtil.showshort(GroupMoreActivity.this, "操作成功");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取该团的ISPOSTION标识位
     */
    private void isPostionOpen(String url, String hxid) {
        // Posts type=details to HttpURL.getLoaction, the same request type that ifClumpIsOpen
        // sends to HttpURL.getClump, and keeps only the ISPOSTION field of the reply.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "details");
        params.addQueryStringParameter("hxid", hxid);
        HttpUtils http = new HttpUtils();
        //设置超时时间：10秒
        http.configTimeout(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        try {
                            // Empties the member list filled by getGroupAllUser before this reply
                            // is parsed.
                            if (list != null) {
                                list.clear();
                            }
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // For any realuts other than "9", each record's ISPOSTION overwrites
                            // isPostion, so with several records the last one wins. For "9",
                            // isPostion keeps its previous value.
                            if (!"9".equals(realuts)) {
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                     // Stored in the field so onClick and getGroupdetails can
                                     // forward it as the "isPostion" extra.
                                     isPostion = userJsonObject.getString("ISPOSTION");
                                    Log.i("isPostion", "在GroupMoreActivity中获取的值为" + isPostion);
                                }
                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure is only logged. isPostion keeps whatever it held, null if no
                        // reply has arrived, and that value is forwarded.
                        Log.e(TAG+613, "onFailure");
                    }
                });
    }

}
