/*
 * Settings screen with one switch for sharing the user's location. On opening, it sets the switch
 * from the stored preference and raises the application-wide change flag. Each toggle writes "1"
 * or "0" locally under "sp_sharelocation" and sends the same value to the server. The back button
 * only closes the screen.
 */
package com.dorvator.pipidao.around;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyCheckSwitchButton;

public class ShareLocationActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShareLocationActivity";
	
	private Button btn_back;
	private MyCheckSwitchButton checkSwitchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharelocation);
		initView();
	}

	
	private void initView() {
		btn_back = (Button) findViewById(R.id.sharelocation_btn_back);
		btn_back.setOnClickListener(this);
		// The switch must be bound before its initial state is set below.
		checkSwitchButton = (MyCheckSwitchButton) findViewById(R.id.sharelocation_checkbox);

		// Stored "1" shows the switch on, anything else shows it off. Both
		// branches raise the change flag, so just opening this screen marks the setting changed.
		if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
			checkSwitchButton.setChecked(true);
			PiPiDaoApplication.getInstance().setIs_sharelocation_change(true);
		} else {
			checkSwitchButton.setChecked(false);
			PiPiDaoApplication.getInstance().setIs_sharelocation_change(true);
		}
		// The listener is attached after the initial setChecked, so restoring the stored state
		// neither rewrites the preference nor posts a request.
		checkSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checked stores "1" and unchecked stores "0", and the server is told either way.
				if (isChecked) {
					Log.e(TAG, "开");
					MySharedPreferencesUtils.put("sp_sharelocation", "1");
				} else {
					Log.e(TAG, "关");
					MySharedPreferencesUtils.put("sp_sharelocation", "0");
				}
				share(isChecked ? "1" : "0");
			}
		});
	}
	
	/** Turns sharing on ("1") or off ("0") on the server, as the around tab's switch does. */
	private void share(String open) {
		// The request carries the logged-in user's id as "Aguid" and the switch state as "open",
		// sent to the getAroundPeople endpoint with type "getlocation".
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getlocation");
		params.addQueryStringParameter("Aguid", MySharedPreferencesUtils.getUserId());
		params.addQueryStringParameter("open", open);
		// No timeout is configured here, so the library default applies. A successful response is
		// ignored, and a failure only shows a toast while the preference written before the call
		// stays as it is.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpURL.getAroundPeople, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showlong(ShareLocationActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * Only the back button is handled; any other id falls through to default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharelocation_btn_back:
			Log.e(TAG, "sharelocation_btn_back");
			finish();
			break;
		default:
			break;
		}
	}

}
