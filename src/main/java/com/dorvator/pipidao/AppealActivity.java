/*
 * Lets a group member send a help request for the group named in the "groupId" extra. The quick
 * button opens CustomAlarmDialog: confirming with non-empty text dismisses it and posts the text
 * through submitCustomAlarm. The custom button hands groupId on to MoreAppealActivity and closes
 * this screen. The server's reply decides whether the screen closes, and only a "realuts" value of
 * "2" counts as success.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.CustomAlarmDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急求助: a group member's help request to the group owner (extra "groupId"). A ready-made text is picked in
 * CustomAlarmDialog and sent at once; an own text is written in MoreAppealActivity.
 */
public class AppealActivity extends Activity implements View.OnClickListener {
	/**
	 * Group id from the launching intent; it is sent as "hxid" in the request and passed on to
	 * MoreAppealActivity.
	 */
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal);
		groupId = getIntent().getStringExtra("groupId");
		findViewById(R.id.appeal_btn_back).setOnClickListener(this);
		findViewById(R.id.appeal_btn_quick).setOnClickListener(this);
		findViewById(R.id.appeal_btn_custom).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appeal_btn_back:
			finish();
			break;
		case R.id.appeal_btn_quick:
			final CustomAlarmDialog alarmDialog = new CustomAlarmDialog(this);
			alarmDialog.setClicklistener(new CustomAlarmDialog.CustomAlarmClickListenerInterface() {
				@Override
				public void doConfirm() {
					// An empty text keeps the dialog open and shows a toast, so nothing is sent
					// until the user types something or cancels.
					if (alarmDialog.getalarmContext().equals("")) {
						ToastUtil.showlong(AppealActivity.this, "报警内容不能为空");
					} else {
						alarmDialog.dismiss();
						submitCustomAlarm(alarmDialog.getalarmContext());
					}
				}

				@Override
				public void doCancel() {
					alarmDialog.dismiss();
				}
			});
			alarmDialog.setCanceledOnTouchOutside(true);
			alarmDialog.show();
			break;
		case R.id.appeal_btn_custom:
			Intent intent = new Intent(this, MoreAppealActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			// This screen is finished so that going back from MoreAppealActivity does not return
			// here.
			finish();
			break;
		}
	}

	/** adcustom: "2" tells the user the owner has the request and closes the screen. */
	private void submitCustomAlarm(String context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "adcustom");
		params.addQueryStringParameter("userid", MySharedPreferencesUtils.getUserId());
		params.addQueryStringParameter("hxid", groupId);
		params.addQueryStringParameter("context", context);
		HttpUtils http = new HttpUtils();
		// Ten-second timeout for this request; any network error shows the toast_fail text in
		// onFailure.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpURL.submitCustomAlarm, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Any other "realuts" value, such as "1", shows the failure toast and leaves
					// the screen open. A reply without that key, or one that is not JSON, is only
					// logged and shows no toast.
					if ("2".equals(new JSONObject(responseInfo.result).getString("realuts"))) {
						ToastUtil.showlong(AppealActivity.this, "已向团主发送求助信息");
						finish();
					} else {
						ToastUtil.showlong(AppealActivity.this, "求助失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showlong(AppealActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
