/*
 * Edits the signed-in user's profile using a PersonalDataBean received as the Parcelable extra
 * "personaldata". Editable fields show the current values only as hints, and the phone number is
 * shown as fixed text. onCheckedChanged keeps str_sex in step with the radio group. On finish,
 * onClick checks the signature length, fills empty fields with the original values and calls edit.
 * edit posts the data, and on a "2" result stores the new nickname and signature in shared
 * preferences and closes the screen.
 */
package com.dorvator.pipidao.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.dorvator.pipidao.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private static final String TAG = "EditDataActivity";
	private Button btn_back,btn_finish;
	private EditText et_name,et_tel,et_email,et_addr,et_sign;
	private RadioGroup rg_sex;
	private PersonalDataBean personalDataBean;
	private MyProcessDialog myProcessDialog;
	/**
	 * Holds the value sent as "sex": the text of the checked radio button, or the bean's value
	 * until the user changes the selection.
	 */
	private String str_sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editdata);
		// This new object is replaced at once by the Parcelable from the intent extras.
		personalDataBean = new PersonalDataBean();
		personalDataBean = getIntent().getExtras().getParcelable("personaldata");
		myProcessDialog = new MyProcessDialog(EditDataActivity.this,"正在加载，请稍后...");
		initView();
		
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.editdata_btn_back);
		btn_back.setOnClickListener(this);
		
		btn_finish = (Button) findViewById(R.id.editdata_btn_finish);
		btn_finish.setOnClickListener(this);
		
		et_name = (EditText) findViewById(R.id.editdata_et_name);
		// Hints, not text, are set, so these fields stay empty unless the user types. That is why
		// onClick copies the originals back into empty fields before sending.
		et_name.setHint(personalDataBean.getName());

		et_tel = (EditText) findViewById(R.id.editdata_et_tel);
		et_tel.setText(personalDataBean.getTel());
		// The phone number cannot be edited, and edit never sends it.
		et_tel.setEnabled(false);
		
		et_email = (EditText) findViewById(R.id.editdata_et_email);
		et_email.setHint(personalDataBean.getEmail());

		et_addr = (EditText) findViewById(R.id.editdata_et_address);
		et_addr.setHint(personalDataBean.getAddr());
		
		et_sign = (EditText) findViewById(R.id.editdata_et_sign);
		et_sign.setHint(personalDataBean.getSign());

		rg_sex = (RadioGroup) findViewById(R.id.editdata_rg);
		rg_sex.setOnCheckedChangeListener(this);
		RadioButton rb_man = (RadioButton) findViewById(R.id.editdata_rb_man);
		RadioButton rb_woman = (RadioButton) findViewById(R.id.editdata_rb_woman);
		// Any stored sex other than "男", including null, checks the woman button.
		if ("男".equals(personalDataBean.getSex())) {
			rb_man.setChecked(true);
		}else {
			rb_woman.setChecked(true);
		}
		// rg_sex's listener is already registered, so setChecked above has run onCheckedChanged
		// with the button's text. This line then overwrites str_sex with the stored value.
		str_sex = personalDataBean.getSex();
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editdata_btn_back:
			Log.e(TAG, "editdata_btn_back");
			finish();
			break;
		case R.id.editdata_btn_finish:
			Log.e(TAG, "editdata_btn_finish");
			Log.e(TAG, "id="+MySharedPreferencesUtils.getUserId());
			// The check runs on what the user typed, before any original value is filled in. For
			// example, 51 characters show a toast and send nothing, while exactly 50 pass.
			if (et_sign.getText().toString().length()>50) {
				ToastUtil.showshort(EditDataActivity.this, "个性签名字数不能超过50字");
			}else {
				//输入框为空，则将其他兰为原数据
				if (et_name.getText().toString().equals("")) {
					et_name.setText(personalDataBean.getName());
				}
				if (et_email.getText().toString().equals("")) {
					et_email.setText(personalDataBean.getEmail());
				}
				if (et_addr.getText().toString().equals("")) {
					et_addr.setText(personalDataBean.getAddr());
				}
				if (et_sign.getText().toString().equals("")) {
					et_sign.setText(personalDataBean.getSign());
				}
				// The fields are read after the filling above, so an untouched field sends its
				// original value.
				edit(HttpURL.editPersonalData,MySharedPreferencesUtils.getUserId(),
								et_name.getText().toString(),et_email.getText().toString(),str_sex,
								et_addr.getText().toString(),et_sign.getText().toString());
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 // Looks up the checked button by id and uses its label as the sex value, so the label
		 // text is what the server receives.
		 int radioButtonId = group.getCheckedRadioButtonId();
		 //再通过RadioButton id找到圆按钮
		 RadioButton rb=(RadioButton) EditDataActivity.this.findViewById(radioButtonId);
		 Log.e(TAG, "rb="+rb.getText());
		 str_sex = rb.getText().toString();
		
	}
	
	/**编辑个人信息
	 * @param url
	 * @param aguid 用户id
	 * @param petname  昵称
	 * @param email  邮箱
	 * @param sex  性别
	 * @param address  地址
	 * @param signatures  签名
	 */
	private void edit(String url,String aguid,String petname,
			String email,String sex,String address,String signatures) {

		RequestParams params = new RequestParams();

		// Unlike the phone number, these values are sent as POST body parameters.
		params.addBodyParameter("type", "editinfo");
		params.addBodyParameter("aguid", aguid);
		params.addBodyParameter("petname",petname);
		params.addBodyParameter("email",email);
		params.addBodyParameter("sex",sex);
		params.addBodyParameter("address",address);
		params.addBodyParameter("signatures",signatures);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				// The dialog shown here is dismissed in both onSuccess, even after a
				// JSONException, and onFailure.
				myProcessDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObject=new JSONObject(json);
					String realut=jsonObject.getString("realuts");
					// Result codes: "2" means saved, "1" and "9" show different failure toasts,
					// and any other code shows nothing but still closes the dialog.
					if ("2".equals(realut)) {
						ToastUtil.showlong(EditDataActivity.this,"修改成功");
						// Saved from the text fields, which hold the original values if the user
						// left them empty.
						MySharedPreferencesUtils.put("sp_petname", et_name.getText().toString());
						MySharedPreferencesUtils.put("sp_signatures", et_sign.getText().toString());
						finish();
					}else if ("1".equals(realut)) {
						ToastUtil.showlong(EditDataActivity.this,"修改失败");
					}else if("9".equals(realut)){
						ToastUtil.showlong(EditDataActivity.this,"操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(EditDataActivity.this,getResources().getString(R.string.toast_fail));
			}
		});

	}
}
