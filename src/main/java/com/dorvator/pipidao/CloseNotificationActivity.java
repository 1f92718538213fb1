/*
 * Works like the other reminder screen but uses its own keys. The text comes from the "wlstr"
 * extra, and a snooze writes the "sp_notifition" flag, the MINUTE_LATER time and the
 * FLAGS_FIVE_OR_TEN marker. Switching off writes "0" and calls closeNotification on the bound
 * AlarmService if the bind has completed. The connection is kept in a field so that onDestroy can
 * release the binding.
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

public class CloseNotificationActivity extends Activity implements
		View.OnClickListener {
	private ImageView closeButton, closeView, five, ten;
	private TextView textView;
	private AlarmService alarmService;
	/**
	 * A field because unbindService in onDestroy must receive the same connection object that
	 * onCreate bound with.
	 */
	private MyServiceConnection conn;
	private String wlstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_notification);
		wlstr = getIntent().getStringExtra("wlstr");
		textView = (TextView) findViewById(R.id.textView1);
		// A missing "wlstr" extra gives null here, which the TextView shows as empty text.
		textView.setText(wlstr);
		closeButton = (ImageView) findViewById(R.id.alarm_notification_iv_btn_closealarm);
		closeView = (ImageView) findViewById(R.id.close_notification_iv_close);
		five = (ImageView) findViewById(R.id.alarm_notification_iv_btn_five);
		ten = (ImageView) findViewById(R.id.alarm_notification_iv_btn_ten);
		five.setOnClickListener(this);
		ten.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
		conn = new MyServiceConnection();
		Intent intent = new Intent(this, AlarmService.class);
		// BIND_AUTO_CREATE creates AlarmService if needed; the binding lasts until onDestroy.
		bindService(intent, conn, Service.BIND_AUTO_CREATE);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.close_notification_iv_close:
			finish();
			break;
		case R.id.alarm_notification_iv_btn_five:// 五分钟之后提醒
			MySharedPreferencesUtils.put("sp_notifition", "1");// 标识用户设置了提醒，获取提醒时间为五分钟后
			MySharedPreferencesUtils.put(Constants.MINUTE_LATER,ToastUtil.getFiveOrTen(1));// 当前时间5分钟后
			// The log calls getFiveOrTen again instead of reusing the value just stored.
			Log.i("围栏存入的时间", "5分钟"+ToastUtil.getFiveOrTen(1));
			MySharedPreferencesUtils.put(Constants.FLAGS_FIVE_OR_TEN, "1");
			finish();
			break;
		case R.id.alarm_notification_iv_btn_ten:// 十分钟之后提醒
			MySharedPreferencesUtils.put("sp_notifition", "1");// 标识用户设置了提醒，获取提醒时间为十分钟后
			MySharedPreferencesUtils.put(Constants.MINUTE_LATER,ToastUtil.getFiveOrTen(2));// 当前时间10分钟后
			Log.i("围栏存入的时间", "10分钟"+ToastUtil.getFiveOrTen(2));
			// The "2" marker pairs with the ten-minute time, so code reading MINUTE_LATER can tell
			// which delay was chosen.
			MySharedPreferencesUtils.put(Constants.FLAGS_FIVE_OR_TEN, "2");
			
			finish();
			break;
		case R.id.alarm_notification_iv_btn_closealarm:
			// Clears the snooze flag even when the service is not yet bound. The stored time is
			// left unchanged.
			MySharedPreferencesUtils.put("sp_notifition", "0");// 标识用户关闭了提醒
			if (alarmService != null) alarmService.closeNotification();
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding from onCreate; AlarmService may then stop if no other client or
		// start request keeps it running.
		unbindService(conn);
	}

	/**
	 * Copies the bound service into alarmService; the cast expects an AlarmService.MsgBinder, and
	 * a disconnect leaves the field unchanged.
	 */
	class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			alarmService = ((AlarmService.MsgBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

}
