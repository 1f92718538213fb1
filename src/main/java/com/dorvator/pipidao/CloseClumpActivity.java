/*
 * Shows a reminder whose text arrives in the "jhstr" extra and lets the user snooze it for five or
 * ten minutes or switch it off. A snooze is only recorded in shared preferences: the "sp_clump"
 * flag, the JH_MINUTE_LATER time and the FLAGS_JH_FIVE_OR_TEN marker, for other code to read
 * later. Switching off also calls closeNotification on AlarmService, which is reached through a
 * binding made in onCreate. The plain close icon just finishes without changing any stored state.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.common.Constants;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

public class CloseClumpActivity extends Activity implements View.OnClickListener {
	private ImageView closeButton, closeView,five,ten;
	private TextView textView;
	/**
	 * Null until the asynchronous bind completes; a switch-off tap before then still clears the
	 * flag but skips closeNotification.
	 */
	private AlarmService alarmService;
	private String TAG="CloseClumpActivity";
	private String jhstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_notification);
		jhstr = getIntent().getStringExtra("jhstr");
		Log.e(TAG+36, "jhstr= "+jhstr);
		textView=(TextView) findViewById(R.id.textView1);
		// A missing extra gives null here, which the TextView shows as empty text.
		textView.setText(jhstr);
		closeButton = (ImageView) findViewById(R.id.alarm_notification_iv_btn_closealarm);
		closeView = (ImageView) findViewById(R.id.close_notification_iv_close);
		five=(ImageView) findViewById(R.id.alarm_notification_iv_btn_five);
		ten=(ImageView) findViewById(R.id.alarm_notification_iv_btn_ten);
		five.setOnClickListener(this);
		ten.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
		MyServiceConnection conn = new MyServiceConnection();
		Intent intent = new Intent(this, AlarmService.class);
		// BIND_AUTO_CREATE creates AlarmService if it is not running, so alarmService can be
		// filled even when nothing else started the service.
		bindService(intent, conn, Service.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_notification_iv_close:
			finish();
			break;
		case R.id.alarm_notification_iv_btn_five://五分钟之后提醒
			MySharedPreferencesUtils.put("sp_clump", "1");//标识用户设置了提醒，获取提醒时间为五分钟后
			// The time and the "1" marker are written together, so code reading JH_MINUTE_LATER
			// can tell a five-minute snooze from a ten-minute one by FLAGS_JH_FIVE_OR_TEN.
			MySharedPreferencesUtils.put(Constants.JH_MINUTE_LATER, ToastUtil.getFiveOrTen(1));//当前时间5分钟后
			MySharedPreferencesUtils.put(Constants.FLAGS_JH_FIVE_OR_TEN, "1");
			finish();
			break;
		case R.id.alarm_notification_iv_btn_ten://十分钟之后提醒
			MySharedPreferencesUtils.put("sp_clump", "1");//标识用户设置了提醒，获取提醒时间为十分钟后
			MySharedPreferencesUtils.put(Constants.JH_MINUTE_LATER, ToastUtil.getFiveOrTen(2));//当前时间10分钟后
			MySharedPreferencesUtils.put(Constants.FLAGS_JH_FIVE_OR_TEN, "2");
			
			finish();
			break;
		case R.id.alarm_notification_iv_btn_closealarm:
			// "0" replaces any "1" stored by an earlier snooze. The stored snooze time is left in
			// place.
			MySharedPreferencesUtils.put("sp_clump", "0");//标识用户关闭了提醒
			if (alarmService != null) alarmService.closeNotification();
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Copies the bound service into the activity's alarmService field; the cast expects the binder
	 * to be an AlarmService.MsgBinder.
	 */
	class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			alarmService = ((AlarmService.MsgBinder) service).getService();
		}

		/**
		 * Nothing is reset on disconnect, so alarmService keeps its last value.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

}
