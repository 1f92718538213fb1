/*
 * Signs the user in against the app server with phone and password, then logs in to the chat
 * service with the returned user id. onClick checks the trimmed fields and calls login, which
 * posts them. When the reply holds a user object, the profile fields go into shared preferences,
 * the chat login is started, AlarmService is started and the screen closes. The chat login's
 * outcome is only logged and neither holds up nor undoes the app login.
 */
package com.dorvator.pipidao.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录：手机号和密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private EditText et_phone, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.login_et_phone);
		et_password = (EditText) findViewById(R.id.login_et_password);
		findViewById(R.id.login_btn_back).setOnClickListener(this);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_back:
			finish();
			break;
		case R.id.login_btn_login:
			String phone = et_phone.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// Both fields are trimmed, so a password of only spaces counts as empty, and the
			// trimmed password is what gets sent.
			if ("".equals(phone) || "".equals(password)) {
				ToastUtil.showshort(LoginActivity.this, "手机号和密码不能为空");
			} else {
				login(phone, password);
			}
			break;
		}
	}

	private void login(String phone, final String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "login");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		HttpUtils http = new HttpUtils();
		// Gives up after 10000 ms, ending in onFailure.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpURL.login, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						try {
							Object realuts = new JSONObject(responseInfo.result).get("realuts");
							// Any realuts that is not a JSON object, such as a plain code, is
							// reported as a wrong phone or password.
							if (!(realuts instanceof JSONObject)) {
								ToastUtil.showlong(LoginActivity.this, "手机号或密码错误");
								return;
							}
							JSONObject user = (JSONObject) realuts;
							// getString throws when USERID is missing, which jumps to the catch
							// before anything is stored. The other fields use optString, so
							// missing ones are stored empty.
							final String userid = user.getString("USERID");
							MySharedPreferencesUtils.put("sp_userid", userid);
							MySharedPreferencesUtils.put("sp_userface", user.optString("USERFACE"));
							MySharedPreferencesUtils.put("sp_petname", user.optString("PETNAME"));
							MySharedPreferencesUtils.put("sp_signatures", user.optString("SIGNATURES"));
							// 环信的用户名就是用户id
							EMClient.getInstance().login(userid, password, new EMCallBack() {
								@Override
								public void onSuccess() {
									// Only logged; the app login below goes ahead without waiting
									// for this callback.
									Log.e(TAG, "chat login " + userid);
								}

								@Override
								public void onError(int code, String error) {
									// A failed chat login is only logged; the user is still
									// treated as logged in.
									Log.e(TAG, "chat login failed: " + error);
								}

								@Override
								public void onProgress(int progress, String status) {
								}
							});
							// Runs right after the chat login is started, not after it completes.
							ToastUtil.showshort(LoginActivity.this, "登录成功");
							startService(new Intent(LoginActivity.this, AlarmService.class));
							finish();
						} catch (JSONException e) {
							// A malformed reply is only printed, and the user stays on this
							// screen.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showlong(LoginActivity.this, getResources().getString(R.string.toast_fail));
					}
				});
	}
}
