/*
 * Shows the logged-in user's profile, fetched on every resume by a POST with the stored user id.
 * The reply's "realuts" is either the failure code "9", which toasts and closes the screen, or an
 * array whose fields are copied into personalDataBean and then into the text views, with the
 * avatar loaded from the server. The same bean instance is handed to EditDataActivity. A progress
 * dialog stays up for the whole request and is dismissed on success, on a JSON error and on
 * failure.
 */
package com.dorvator.pipidao.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.bean.PersonalDataBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：the logged-in user's profile, reloaded on every resume so that it shows what the edit
 * screen saved. The edit button hands the loaded values to EditDataActivity as "personaldata".
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PersonalDataActivity";
	private Button btn_back, btn_edit;
	private RoundImageView iv_head;
	private TextView tv_name, tv_tel, tv_email, tv_sex, tv_addr, tv_sign;
	/**
	 * Reused across reloads and passed to the edit screen as is; tapping edit before the first
	 * reply arrives passes empty fields.
	 */
	private PersonalDataBean personalDataBean = new PersonalDataBean();
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldata);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		btn_back = (Button) findViewById(R.id.personaldata_btn_back);
		btn_back.setOnClickListener(this);
		btn_edit = (Button) findViewById(R.id.personaldata_btn_edit);
		btn_edit.setOnClickListener(this);
		iv_head = (RoundImageView) findViewById(R.id.personaldata_iv_head);
		tv_name = (TextView) findViewById(R.id.personaldata_tv_name);
		tv_tel = (TextView) findViewById(R.id.personaldata_tv_tel);
		tv_email = (TextView) findViewById(R.id.personaldata_tv_email);
		tv_sex = (TextView) findViewById(R.id.personaldata_tv_sex);
		tv_addr = (TextView) findViewById(R.id.personaldata_tv_address);
		tv_sign = (TextView) findViewById(R.id.personaldata_tv_sign);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on each return from the edit screen, so every resume sends a new
		// request.
		getPersonalData(HttpURL.getPersonalData, MySharedPreferencesUtils.getUserId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personaldata_btn_back:
			finish();
			break;
		case R.id.personaldata_btn_edit:
			Intent intent = new Intent(this, EditDataActivity.class);
			intent.putExtra("personaldata", personalDataBean);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** A JSON null comes back from getString as the text "null", shown as empty. */
	private static String text(JSONObject object, String key) throws JSONException {
		String value = object.getString(key);
		return "null".equals(value) ? "" : value;
	}

	private void getPersonalData(String url, String aguid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "userinfo");
		params.addQueryStringParameter("aguid", aguid);
		HttpUtils http = new HttpUtils();
		// Ten seconds; a timeout ends in onFailure, which toasts the generic failure text.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// getString also accepts the array form and returns its JSON text, so only the
					// literal "9" takes the failure branch.
					if ("9".equals(jsonObj.getString("realuts"))) {
						ToastUtil.showlong(PersonalDataActivity.this, "操作失败");
						finish();
					} else {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						// Each element overwrites the same bean, so the last element wins; an
						// empty array leaves earlier values and still rewrites the views from
						// them.
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject user = realutsArray.getJSONObject(i);
							personalDataBean.setName(text(user, "PETNAME"));
							personalDataBean.setTel(text(user, "USERTEL"));
							personalDataBean.setEmail(text(user, "USEREMAIL"));
							personalDataBean.setSex(text(user, "SEX"));
							personalDataBean.setAddr(text(user, "REGION"));
							personalDataBean.setSign(text(user, "SIGNATURES"));
							// The avatar URL is the server base plus the relative USERFACE path; a
							// null or missing face turns into "" through text, leaving just the
							// base.
							xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP + text(user, "USERFACE"));
						}
						tv_name.setText(personalDataBean.getName());
						tv_tel.setText(personalDataBean.getTel());
						tv_email.setText(personalDataBean.getEmail());
						tv_sex.setText(personalDataBean.getSex());
						tv_addr.setText(personalDataBean.getAddr());
						tv_sign.setText(personalDataBean.getSign());
					}
				} catch (JSONException e) {
					// A malformed reply or a missing key ends here, and the views keep what they
					// showed before.
					e.printStackTrace();
				}
				// Sits after the try, so the dialog closes whether or not parsing worked.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				myProcessDialog.dismiss();
				ToastUtil.showlong(PersonalDataActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
