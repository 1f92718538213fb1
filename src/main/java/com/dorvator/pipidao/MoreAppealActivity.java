/*
 * Collects a trimmed text from an edit box and posts it as an "adcustom" request, together with
 * the saved user id and the group id passed in by the starting intent. The back button and the
 * sure button both close the screen. The request runs asynchronously through xUtils HttpUtils, and
 * the screen is finished right after it is sent, so the reply callbacks run after finish and use
 * the finished activity as the toast context. Only a "realuts" value of "2" in the reply produces
 * a success toast, and a transport failure shows the shared failure string.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多——申诉素材
 * 
 * 
 */
public class MoreAppealActivity extends Activity implements View.OnClickListener{
	
	private Button back, sure;
	private EditText editText;
	private String textString, groupId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_appeal);
		back = (Button) findViewById(R.id.more_appeal_btn_back);
		sure = (Button) findViewById(R.id.more_appeal_top_sure);
		editText = (EditText) findViewById(R.id.more_appeal_edittext);
	    
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		// groupId stays null if the starting intent carries no "groupId" extra, and it is sent as
		// the hxid parameter.
		groupId = getIntent().getStringExtra("groupId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_appeal_btn_back:
			finish();
			break;
		case R.id.more_appeal_top_sure:
			// The text is read only at tap time, and nothing checks it, so an empty box still
			// sends a request with an empty context.
			textString = editText.getText().toString().trim();
			submitCustomAlarm(HttpURL.submitCustomAlarm, MySharedPreferencesUtils.getUserId(), groupId, textString);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 向团主提交求助信息
	 * 
	 * @param url
	 * @param userid
	 * @param hxid
	 * @param context
	 */
	private void submitCustomAlarm(final String url, String userid,String hxid, String context) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "adcustom");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("context", context);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// getString throws when "realuts" is absent, which lands in the catch
							// with no message shown.
							String realuts = jsonObj.getString("realuts");
							if ("9".equals(realuts)) {
							} else if ("0".equals(realuts)) {
							} else if ("2".equals(realuts)) {
								ToastUtil.showlong(MoreAppealActivity.this,"已向团主发送求助信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					
						ToastUtil.showlong(MoreAppealActivity.this,getResources().getString(R.string.toast_fail));
					}
				});
	}
}
