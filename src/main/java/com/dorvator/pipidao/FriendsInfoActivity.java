/*
 * Shows another user's profile from the values passed in the starting intent and lets the current
 * user send them a friend request. A tap on the add button first asks the server whether the two
 * users are already friends. If the reply's "results" is "1", a dialog says so. Otherwise a
 * background thread sends the contact request through Hyphenate and updates the current user's
 * nickname. It then returns to the UI thread to show a toast and close the screen.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfoActivity extends Activity implements View.OnClickListener{

	private Button back,addfriends;
	private String userid,username,usersex,signatures,useremail,useraddress,userface;
	private TextView name,sex,address,email,signature;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_info);
		initview();
		// The starting intent must carry an extras bundle. Each key that is absent yields a null
		// field, and its view gets null text.
		userid=getIntent().getExtras().getString("id");
		username=getIntent().getExtras().getString("name");
		usersex=getIntent().getExtras().getString("sex");
		userface=getIntent().getExtras().getString("userface");
		useremail=getIntent().getExtras().getString("useremail");
		signatures=getIntent().getExtras().getString("signatures");
		useraddress=getIntent().getExtras().getString("region");
		// The avatar URL is HttpURL.IP with the server-relative path from "userface" appended. A
		// path such as "/face/u1.png" is joined directly, so that path must carry any separator it
		// needs.
		xUtilsImageLoader.getInstance().display(image, HttpURL.IP+userface);
	    name.setText(username);
		sex.setText(usersex);
		signature.setText(signatures);
		email.setText(useremail);
		address.setText(useraddress);

	}


	private void initview() {
		image=(ImageView) findViewById(R.id.friendsinfo_image);
		addfriends=(Button) findViewById(R.id.friendsinfo_add);
		addfriends.setOnClickListener(this);
		name=(TextView) findViewById(R.id.friendsinfo_name);
		sex=(TextView) findViewById(R.id.friendsinfo_sex);
		signature=(TextView) findViewById(R.id.friendsinfo_signature);
		address=(TextView) findViewById(R.id.friendsinfo_adress);
		email=(TextView) findViewById(R.id.friendsinfo_useremail);
		back=(Button) findViewById(R.id.friendsinfo_btn_back);
		back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendsinfo_btn_back:
			FriendsInfoActivity.this.finish();
			break;
		case R.id.friendsinfo_add:
			// The logged-in user's id from preferences goes as "userid", and the shown profile's
			// id goes as "friendid".
			SearchFriends(HttpURL.searchisfriens,MySharedPreferencesUtils.getUserId(),userid);
			break;
		}
	}

	/**
	 * Posts the friendship check to url with type "isfriend". Only onSuccess acts on the result,
	 * and it decides between the dialog and the contact request.
	 */
	private void SearchFriends(String url, String userid, final String friendid) {
		RequestParams requestParams=new RequestParams();
		  requestParams.addQueryStringParameter("type","isfriend");
		  requestParams.addQueryStringParameter("friendid", friendid);
		  requestParams.addQueryStringParameter("userid", userid);
		  HttpUtils httpUtils=new HttpUtils();
		  // A timeout of 10000 ms, that is 10 seconds, applies to this request.
		  httpUtils.configTimeout(10000);
		  httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

		  @Override
		  public void onStart() {
		   super.onStart();
		 	}

			// A failed request is dropped with no message, so the tap appears to do nothing.
			@Override
			public void onFailure(HttpException error,String msg) {	
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("info","reply" + ": " +responseInfo.result);
				String json = responseInfo.result;
		    	try {
					// Any value other than "1" leads to the contact request, including an
					// unexpected code. A reply without "results", or one that is not JSON, lands
					// in the JSONException catch and nothing is shown.
					String realuts = new JSONObject(json).getString("results");
					if("1".equals(realuts)){
						AlertDialog.Builder builder = new AlertDialog.Builder(FriendsInfoActivity.this);
						builder.setTitle("提示");
						builder.setMessage("他已经是你的好友了");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
						builder.create().show();
					}else{
						new Thread(new Runnable() {
							public void run() {
								try {
									// The Hyphenate calls block, so they run on this thread. The toast
									// and finish() come only if both return without throwing; else
									// the screen stays open.
									EMClient.getInstance().contactManager().addContact(friendid, "请求添加你为好友");
									EMClient.getInstance().updateCurrentUserNick(MySharedPreferencesUtils.getPetName());
									// The toast and finish() must run on the main thread, so they
									// are posted there from the worker thread.
									runOnUiThread(new Runnable() {
										public void run() {
											ToastUtil.showshort(getApplicationContext(), "发送添加好友请求成功");
											FriendsInfoActivity.this.finish();
										}
									});
								} catch (HyphenateException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
