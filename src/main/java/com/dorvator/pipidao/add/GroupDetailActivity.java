/*
 * Shows one chat group's details and lets the current user join it. onCreate takes the group from
 * the "groupinfo" intent extra or, without that extra, from AddGroupActivity.searchedGroup. When
 * only the extra is given, it fetches the full EMGroup from the Hyphenate server on a worker
 * thread. showGroupDetail then asks the backend for the owner's pet name, and that reply's
 * callback fills the views and enables the join button. addToGroup joins or applies through
 * Hyphenate on a worker thread and, for open groups, then records the membership in the backend
 * through addUserToGroup.
 */
package com.dorvator.pipidao.add;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.hx.ui.HXBaseActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情界面
 */
public class GroupDetailActivity extends HXBaseActivity {
	private static final String TAG = "GroupSimpleDetailActivity";
	private TextView tv_name;
	private TextView tv_admin;
	private Button btn_add_group;
	private String groupid;
	private TextView tv_introduction;
	/**
	 * Full group record, set either from the search screen or by the server fetch in onCreate;
	 * showGroupDetail, the pet-name callback and addToGroup all read it directly.
	 */
	private EMGroup group;
	private ProgressBar progressBar;
	/**
	 * Shown by the onStart of both backend requests and dismissed when each one ends.
	 */
	private MyProcessDialog myProcessDialog;//进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_simle_details);

		//进度对话框
		myProcessDialog=new MyProcessDialog(GroupDetailActivity.this, getResources().getString(R.string.progressdialog));

		tv_name = (TextView) findViewById(R.id.name);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		// 获取传过来的groupid
		EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");
		String groupname = "";
		if (groupInfo != null) {
			groupname = groupInfo.getGroupName();
			groupid = groupInfo.getGroupId();
		} else {
			// Without the extra, the group the search screen stored in its static field is used;
			// if that is also null, onCreate returns with only the layout and views set.
			group = AddGroupActivity.searchedGroup;
			if (group != null) {
				groupname = group.getGroupName();
				groupid = group.getGroupId();
			} else {
				return;
			}
		}

		// The name is shown at once from whichever source was used; the pet-name callback later
		// overwrites it with group.getGroupName().
		tv_name.setText(groupname);

		// A searched group is already a full EMGroup and is shown at once; otherwise
		// getGroupFromServer blocks, so it runs off the main thread.
		if (group != null) {
			showGroupDetail();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// group is assigned on the worker thread before showGroupDetail is posted,
						// so the UI runnable sees the fetched record.
						group = EMClient.getInstance().groupManager().getGroupFromServer(groupid);

						// 更新界面
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showGroupDetail();
							}
						});
					} catch (final HyphenateException e) {
						e.printStackTrace();
						// The resource string is resolved here so the UI runnable can use it as a
						// final local, followed by the exception message.
						final String failedToGetInfo = getResources().getString(R.string.Failed_to_get_group_chat_information);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On a failed fetch only the spinner is hidden; nothing in this
								// path enables the join button.
								progressBar.setVisibility(View.INVISIBLE);
								Toast.makeText(GroupDetailActivity.this, failedToGetInfo + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();

		}
	}

	/** 申请加入群聊 */
	public void addToGroup(View view) {
		// Membership is checked by the current Hyphenate username; a user already in the group
		// gets a toast and no request is sent.
		if(!group.getMembers().contains(EMClient.getInstance().getCurrentUser())){
			String sendingRequest = getResources().getString(R.string.Is_sending_a_request);
			final String joinReason = getResources().getString(R.string.Request_to_join);
			final String requestSent = getResources().getString(R.string.send_the_request_is);
			getResources().getString(R.string.Join_the_group_chat);
			final String joinFailed = getResources().getString(R.string.Failed_to_join_the_group_chat);
			// Modal progress dialog that outside taps cannot cancel; both the success and the
			// failure runnable dismiss it.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(sendingRequest);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Members-only groups get an application with joinReason as its reason. Open
						// groups are joined directly.
						if (group.isMembersOnly()) {
							EMClient.getInstance().groupManager().applyJoinToGroup(groupid, joinReason);
						} else {
							EMClient.getInstance().groupManager().joinGroup(groupid);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								// A members-only group only gets an application, so the screen
								// closes at once. An open group is joined, so the backend is told
								// next, and the screen stays open until that reply.
								if (group.isMembersOnly()) {
									Toast.makeText(GroupDetailActivity.this, requestSent, Toast.LENGTH_SHORT).show();
									finish();
								} else {

									// Sends the stored user id and the Hyphenate group id, which
									// the backend receives as hxid.
									addUserToGroup(HttpURL.addUserToGroup, MySharedPreferencesUtils.getUserId(),groupid);

								}
								// Runs after either branch, so the button cannot send a second
								// request while the screen stays open.
								btn_add_group.setEnabled(false);
							}
						});
					} catch (final HyphenateException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(GroupDetailActivity.this, joinFailed + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}else {
			ToastUtil.showlong(GroupDetailActivity.this, "自己已经在此团中");
		}
	}

	/** 显示群组详情 */
	private void showGroupDetail() {
		// Only the spinner is hidden here; the name, introduction and owner are filled in the
		// pet-name reply.
		progressBar.setVisibility(View.INVISIBLE);
		// The owner's Hyphenate username is sent as the backend's userid.
		getUserPetName(HttpURL.getUserPetName,group.getOwner());
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 *
	 * 获取网络资源 群主信息
	 */
	private void getUserPetName(String url, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getpetname");
		params.addQueryStringParameter("userid", userid);
		HttpUtils utils = new HttpUtils();
		// 10 * 1000 gives a 10 000 ms timeout for the request.
		utils.configTimeout(10 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG,"reply: "+responseInfo.result);

				String json = responseInfo.result;
				String realuts;

				try {
					JSONObject jsonobject = new JSONObject(json);
					// "realuts" holds either a status code or, on success, a nested JSON string
					// carrying "petname". "9" closes the screen, "1" leaves it open with the
					// button unchanged, and any other value is parsed as that object.
					realuts=jsonobject.getString("realuts");

					if ("9".equals(realuts)){//	返回值为9 则为操作失败

						ToastUtil.showlong(GroupDetailActivity.this, "操作失败");
						finish();

					}else if("1".equals(realuts)){

						ToastUtil.showlong(GroupDetailActivity.this, "该团主不存在");

					}else {

						JSONObject jsonobj = new JSONObject(realuts);

						tv_name.setText(group.getGroupName());
						tv_introduction.setText(group.getDescription());
						tv_admin.setText(jsonobj.getString("petname"));
						btn_add_group.setEnabled(true);
					}

				} catch (JSONException e) {
					// A malformed reply is only logged; the catch falls through, so the dialog
					// below is still dismissed.
					e.printStackTrace();
				}
				myProcessDialog.dismiss();

			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e(TAG, "onFailure");
				// On a network error or timeout the views keep the name set in onCreate, and the
				// button is not enabled here.
				myProcessDialog.dismiss();
				ToastUtil.showlong(GroupDetailActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 *
	 * 调用后台接口  把该用户加入团中
	 *
	 */
	private void addUserToGroup(String url, String userid,String hxid) {
		RequestParams params = new RequestParams();
		// Same query-string format as the pet-name request: type "adduser" plus the two ids.
		params.addQueryStringParameter("type", "adduser");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(10 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG,"reply: "+responseInfo.result);

				String json = responseInfo.result;
				String realuts;

				try {
					JSONObject jsonobject = new JSONObject(json);
					realuts=jsonobject.getString("realuts");

					// "9" means failure and "1" means the user is already a member; both keep the
					// screen open. "2" means the application was recorded and closes it. Any other
					// value shows nothing.
					if ("9".equals(realuts)){//	返回值为9 则为操作失败

						ToastUtil.showlong(GroupDetailActivity.this, "操作失败");

					}else if("1".equals(realuts)){

						ToastUtil.showlong(GroupDetailActivity.this, "团中已存在该用户");

					}else if("2".equals(realuts)){

						ToastUtil.showlong(GroupDetailActivity.this, "已发送入团申请");
						finish();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after every reply, whether or not it parsed.
				myProcessDialog.dismiss();

			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GroupDetailActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
