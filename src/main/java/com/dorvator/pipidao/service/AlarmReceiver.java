package com.dorvator.pipidao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvator.pipidao.CloseClumpActivity;
import com.dorvator.pipidao.CloseNotificationActivity;

/**
 * Takes AlarmService's broadcasts to the alert screens: "action" (fence, text in "wlstr") opens
 * CloseNotificationActivity, "action1" (gathering, text in "jhstr") opens CloseClumpActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean fence = "action".equals(intent.getAction());
		String key = fence ? "wlstr" : "jhstr";
		Intent alert = new Intent(context, fence ? CloseNotificationActivity.class : CloseClumpActivity.class);
		alert.putExtra(key, intent.getStringExtra(key));
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
