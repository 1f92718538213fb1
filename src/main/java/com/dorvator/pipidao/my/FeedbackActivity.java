/*
 * Collects a feedback text and sends it, with the user id from shared preferences, as a POST to
 * HttpURL.feedback. Empty or whitespace-only text is refused with a toast before any request is
 * made. The progress dialog appears when the request starts and is dismissed in both callbacks; a
 * success reply closes the screen.
 */
package com.dorvator.pipidao.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "FeedbackActivity";
	private Button btn_back, btn_submit;
	private EditText et_feedback;
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		myProcessDialog = new MyProcessDialog(FeedbackActivity.this,
				getResources().getString(R.string.progressdialog));
		btn_back = (Button) findViewById(R.id.feedback_btn_back);
		btn_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.feedback_btn_submit);
		btn_submit.setOnClickListener(this);
		et_feedback = (EditText) findViewById(R.id.feedback_et);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.feedback_btn_back:
			Log.e(TAG, "feedback_btn_back");
			finish();
			break;
		case R.id.feedback_btn_submit:

			// Trimmed, so text made only of spaces counts as empty and the trimmed text is what
			// gets sent.
			String str_feedback = et_feedback.getText().toString().trim();
			if (!"".equals(str_feedback)) {
				feedback(HttpURL.feedback, MySharedPreferencesUtils.getUserId(),
						str_feedback);
			} else {
				ToastUtil.showshort(FeedbackActivity.this, "反馈信息不能为空");
			}

			break;
		}
	}

	/**
	 * The parameters are added as query-string values although the method is POST; "type" is
	 * always "add".
	 */
	private void feedback(String url, String userid, String remark) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "add");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("remark", remark);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						// The dialog is shown in onStart, so it appears only once the request is
						// actually under way.
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							// "2" means accepted and closes the screen; "0" and "9" show different
							// failure toasts; any other value shows nothing.
							String str_realuts = new JSONObject(json).getString("realuts");
							if ("2".equals(str_realuts)) {
								ToastUtil.showlong(FeedbackActivity.this, "提交成功");
								finish();
							} else if ("0".equals(str_realuts)) {
								ToastUtil.showlong(FeedbackActivity.this, "提交失败");
							} else if ("9".equals(str_realuts)) {
								ToastUtil.showlong(FeedbackActivity.this, "操作异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after parsing even when the JSON is bad, because the catch only
						// prints the stack trace.
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						// On a network error the text stays in the field, so the user can submit
						// again.
						myProcessDialog.dismiss();
						ToastUtil.showlong(FeedbackActivity.this,getResources().getString(R.string.toast_fail));
					}
				});
	}
}
