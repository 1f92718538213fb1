/*
 * Shows another user's profile, identified by the "userid" intent extra, after fetching it from
 * the server, and lets the viewer start a chat with that user. onCreate binds the views, then
 * getOtherData posts the request. Its callback fills the views and caches the user's nickname and
 * avatar through DemoHelper.saveOther so chat screens can show them. The same callback also stores
 * the phone number in tel, which showDialog uses to place a call. IsFriends checks the friendship
 * state for two ids and either shows a notice or sends a contact request.
 */
package com.dorvator.pipidao.around;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.hx.ui.ChatActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.MyTelDialog;
import com.dorvator.pipidao.views.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDataActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OtherDataActivity";
	
	private Button btn_back, btn_chat, btn_tel;
	private RoundImageView iv_head;//头像
	
	private LinearLayout ll_head_bg;
	
	private TextView tv_head_name, tv_head_sign;//昵称、个性签名
	private TextView tv_name,tv_email, tv_tel, tv_sex, tv_addr, tv_sign;
	
	/**
	 * Id of the profile being viewed. It is the query id, the chat target and the id of the cached
	 * EaseUser.
	 */
	private String userid;
	
	private MyProcessDialog myProcessDialog;

	private Intent intent;
	/**
	 * Phone number from the latest profile response; stays null until a response has been parsed.
	 */
	private String tel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherdata);
		// Built before the request starts, because onStart shows it.
		myProcessDialog = new MyProcessDialog(OtherDataActivity.this, getResources().getString(R.string.progressdialog));
		
		// Precondition: the starting intent must carry extras with "userid", otherwise getExtras()
		// returns null and this line throws.
		userid = this.getIntent().getExtras().getString("userid");
		
		initView();
		// Runs after initView because the success callback writes into the views bound there.
		getOtherData(HttpURL.getPersonalData, userid);
	}
	
	private void initView() {
		
		btn_back = (Button) findViewById(R.id.otherdata_btn_back);
		btn_back.setOnClickListener(this);
		btn_chat = (Button) findViewById(R.id.otherdata_btn_chat);
		btn_chat.setOnClickListener(this);
		btn_chat.setText("发送消息");
		iv_head = (RoundImageView) findViewById(R.id.otherdata_iv_head);
		iv_head.setOnClickListener(this);
		ll_head_bg = (LinearLayout) findViewById(R.id.otherdata_ll_head);
		ll_head_bg.setBackgroundResource(R.drawable.my_iv_bg);
		tv_head_name = (TextView) findViewById(R.id.otherdata_head_tv_name);
		tv_head_sign = (TextView) findViewById(R.id.otherdata_head_tv_sign);
		tv_email = (TextView) findViewById(R.id.otherdata_tv_email);
		tv_sex = (TextView) findViewById(R.id.otherdata_tv_sex);
		tv_addr = (TextView) findViewById(R.id.otherdata_tv_address);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otherdata_btn_back:
			Log.e(TAG, "otherdata_btn_back");
			finish();
			break;
		case R.id.otherdata_btn_chat:
			Log.e(TAG, "otherdata_btn_chat");
			// An empty stored id means nobody is logged in. That check runs first, so the
			// self-chat check only sees a logged-in user.
			if ("".equals(MySharedPreferencesUtils.getUserId())) {
				ToastUtil.showlong(OtherDataActivity.this, getResources().getString(R.string.toast_nologin));
			} else if (userid.equals(MySharedPreferencesUtils.getUserId())) {
				ToastUtil.showlong(OtherDataActivity.this, "不能和自己聊天");
			} else {
				intent = new Intent(OtherDataActivity.this, ChatActivity.class);
				// Chat type 1 is passed unchanged, with the viewed user's id as the chat partner.
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", userid);//要和谁聊天userid
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the image and background references so their bitmaps are not held past the
		// activity's end.
		iv_head.setImageBitmap(null);
		ll_head_bg.setBackgroundDrawable(null);
	}

	private void showDialog() {
	final MyTelDialog confirmDialog = new MyTelDialog(OtherDataActivity.this, tel);
	confirmDialog.show();
	
	// Only the dialog's buttons close it; touching outside does nothing.
	confirmDialog.setCanceledOnTouchOutside(false); 
	confirmDialog.setClicklistener(new MyTelDialog.ClickListenerInterface() {
		@Override
		public void doConfirm() {
			Log.e(TAG, "拨打电话");
			// ACTION_CALL dials straight away without the dialer and needs the CALL_PHONE
			// permission. The dialog is not dismissed here, only in doCancel.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(intent);
		}
		@Override
		public void doCancel() {
			Log.e(TAG, "取消");
			confirmDialog.dismiss();
		}
	}); 
	
}
	
	private void getOtherData(String url, String aguid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "userinfo");
		params.addQueryStringParameter("aguid", aguid);
		HttpUtils http = new HttpUtils();
		// Timeout of 10000 ms, i.e. 10 seconds.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString also succeeds on an array and returns its JSON text. So
					// {"realuts":"9"} yields "9" and takes the failure branch, while
					// {"realuts":[{...}]} yields text other than "9" and is then read as an array.
					String realuts = jsonObj.getString("realuts");
					if (!"9".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							// Every entry is handled in turn, so with several entries the last
							// one's values end up in the views and in tel.
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							String face = userJsonObject.getString("USERFACE");
							String name = userJsonObject.getString("USERNAME");
							String petname = userJsonObject.getString("PETNAME");
							tel = userJsonObject.getString("USERTEL");
							String email = userJsonObject.getString("USEREMAIL");
							String sex = userJsonObject.getString("SEX");
							String addr = userJsonObject.getString("REGION");
							String signatures = userJsonObject.getString("SIGNATURES");
							
							// The nickname prefers PETNAME and falls back to USERNAME when PETNAME
							// is "null" or "". For example, PETNAME "" with USERNAME "amy" caches
							// nick "amy".
							if(!petname.equals("null")&& !petname.equals("")){
								EaseUser easeUser_pet = new EaseUser(userid);
								easeUser_pet.setNick(petname);
								easeUser_pet.setAvatar(HttpURL.IP + face);
								DemoHelper.getInstance().saveOther(easeUser_pet);
							}else{
								EaseUser easeUser = new EaseUser(userid);
								easeUser.setNick(name);
								easeUser.setAvatar(HttpURL.IP + face);
								DemoHelper.getInstance().saveOther(easeUser);
							}
							
							xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP + face);
							tv_head_name.setText(petname);
							
							// The server sends missing fields as the text "null", which is shown
							// as blank.
							if (signatures.equals("null")) {
								tv_head_sign.setText("");
							}else{
								tv_head_sign.setText(signatures);
							}
							if (email.equals("null")) {
								tv_email.setText("");
							}else{
								tv_email.setText(email);
							}
							
							if (sex.equals("null")) {
								tv_sex.setText("");
							}else{
								tv_sex.setText(sex);
							}
							if (addr.equals("null")) {
								tv_addr.setText("");
							}else{
								tv_addr.setText(addr);
							}
						}
					}else {
						// Status "9" means the lookup failed, so the screen closes after the
						// toast.
						ToastUtil.showlong(OtherDataActivity.this, "操作失败");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so the progress dialog also closes when parsing throws.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(OtherDataActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}


	
	/**
	 * Asks the server whether friendId is already a friend of userId. Network failures are ignored
	 * without a message.
	 */
	private void IsFriends(String url, final String userId, final String friendId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "isfriend");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("friendid", friendId);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// This endpoint reports its status under "results", not "realuts".
					String realuts = jsonObj.getString("results");
					if ("0".equals(realuts)) {
						// "0" means not friends yet. The same id on both sides gets a notice
						// instead of a request.
						if (userId.equals(friendId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(OtherDataActivity.this);
							builder.setTitle("提示");
							builder.setMessage("你不能添加自己为好友");
							builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						} else {
							try {
								// Sends the contact request through the Hyphenate client. A
								// HyphenateException is only logged, so no success toast appears.
								EMClient.getInstance().contactManager().addContact(friendId, "请求添加你为好友");
								ToastUtil.showshort(getApplicationContext(), "发送添加好友请求成功");
							} catch (HyphenateException e) {
								e.printStackTrace();
							}
						}
					} else if ("1".equals(realuts)) {
						// "1" means already friends. Any other status value does nothing.
						AlertDialog.Builder builder = new AlertDialog.Builder(OtherDataActivity.this);
						builder.setTitle("提示");
						builder.setMessage("他已经是你的好友了");
						builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
}
