/*
 * Runs the settings screen: a back button, clearing the image cache, opening the introduction, and
 * opening feedback or logging out only when a user id is stored. Cache clearing shows a progress
 * dialog, runs on a worker thread, and ends with a message to the handler, which dismisses the
 * dialog on the UI thread. Logging out first asks for confirmation in a bottom popup. After the
 * confirm tap, DemoHelper's logout runs, and on success the alarm service is stopped, the stored
 * preferences are cleared and LoginActivity is opened.
 */
package com.dorvator.pipidao.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hyphenate.EMCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.common.Constants;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.io.File;

/**
 * 设置
 * 
 */
public class MySettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MySettingActivity";
	/**
	 * Message code the cache-clearing thread sends so the handler knows to dismiss the progress
	 * dialog.
	 */
	private static final int TIME_CACHE = 1;
	private Button btn_back;

	private LinearLayout ll_clearcache, ll_introduction, ll_feedback, ll_exit;

	private Intent intent;
	private MyProcessDialog myProcessDialog;
	
	/**
	 * The handler is built when the activity is constructed, on the main thread, so handleMessage
	 * runs on the UI thread even though the message comes from MyRunable's worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TIME_CACHE:
				// Dismisses whichever dialog myProcessDialog points to at that moment, which is
				// the one clearCache created and showed.
				myProcessDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		myProcessDialog = new MyProcessDialog(this,
				getResources().getString(R.string.progressdialog));
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.mysetting_btn_back);
		btn_back.setOnClickListener(this);

		ll_clearcache = (LinearLayout) findViewById(R.id.mysetting_ll_clearcache);
		ll_clearcache.setOnClickListener(this);

		ll_introduction = (LinearLayout) findViewById(R.id.mysetting_ll_introduction);
		ll_introduction.setOnClickListener(this);

		ll_feedback = (LinearLayout) findViewById(R.id.mysetting_ll_feedback);
		ll_feedback.setOnClickListener(this);

		ll_exit = (LinearLayout) findViewById(R.id.mysetting_ll_exit);
		ll_exit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mysetting_btn_back:
			Log.e(TAG, "mysetting_btn_back");
			finish();
			break;
		case R.id.mysetting_ll_clearcache:
			Log.e(TAG, "mysetting_ll_clearcache");
			clearCache();
			break;
		case R.id.mysetting_ll_introduction:
			Log.e(TAG, "mysetting_ll_introduction");
			intent = new Intent(this, IntroducationActivity.class);
			startActivity(intent);
			break;
		case R.id.mysetting_ll_feedback:
			Log.e(TAG, "mysetting_ll_feedback");
			// An empty stored user id blocks the feedback screen and shows the toast_nologin text
			// instead.
			if ("".equals(MySharedPreferencesUtils.getUserId())) {
				ToastUtil.showlong(MySettingActivity.this,
						getResources().getString(R.string.toast_nologin));
			} else {
				intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.mysetting_ll_exit:
			Log.e(TAG, "mysetting_ll_exit");
			// The same empty-user-id check guards logout, so the confirmation popup only appears
			// when a user id is stored.
			if ("".equals(MySharedPreferencesUtils.getUserId())) {
				ToastUtil.showlong(MySettingActivity.this,getResources().getString(R.string.toast_nologin));
			}else {
				exit();
			}
			
			break;

		}
	}
	
	/** 
	 * 清楚缓存
	 */
	private void clearCache() {
		// Replaces the dialog made in onCreate with one showing the cache-clearing text, so the
		// handler dismisses this one.
		myProcessDialog = new MyProcessDialog(MySettingActivity.this,
				getResources().getString(R.string.mysetting_progress_tv));
		myProcessDialog.show();

		// The sleep and the disk deletion run off the UI thread so the screen stays responsive
		// while the dialog is up.
		new Thread(new MyRunable()).start();
	}

	/** 
	 * 退出
	 */
	private void exit() {
		final PopupWindow pop_buttom = new PopupWindow(this);

		View view = getLayoutInflater().inflate(
				R.layout.popupwindows_bottom_exit, null);
		final LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.exit_ll_popup);
		pop_buttom.setWidth(LayoutParams.MATCH_PARENT);
		pop_buttom.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with the focusable and outside-touchable settings lets
		// touches outside the popup close it.
		pop_buttom.setBackgroundDrawable(new BitmapDrawable());
		pop_buttom.setFocusable(true);
		pop_buttom.setOutsideTouchable(true);
		pop_buttom.setContentView(view);

		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.translate_in));

		pop_buttom.showAtLocation(
				getLayoutInflater().inflate(R.layout.activity_mysetting, null),
				Gravity.BOTTOM, 0, 0);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.exit_pop_parent);
		LinearLayout ll_sure = (LinearLayout) view
				.findViewById(R.id.exit_pop_ll_sure);
		LinearLayout ll_cancel = (LinearLayout) view
				.findViewById(R.id.exit_pop_ll_cancel);

		// Tapping the popup's outer parent area acts like cancel: it closes the popup and stops
		// the slide-in animation.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});

		ll_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// logout only starts an asynchronous call, so the popup closes right away while
				// logout's own progress dialog stays visible.
				logout();
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});

		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	private void logout() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Are_logged_out));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Both callback branches post their work with runOnUiThread because they touch dialogs,
		// services and activities.
		DemoHelper.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Steps run in order: close the dialog, stop AlarmService, clear the
						// stored preferences, open the login screen, then finish so this screen
						// leaves the back stack.
						pd.dismiss();
						// 停止定时
						stopService(new Intent(MySettingActivity.this,
								AlarmService.class));
						// 清除缓存
						MySharedPreferencesUtils.clear();
						// 跳转到登陆页面
						Intent intent = new Intent(MySettingActivity.this,
								LoginActivity.class);
						MySettingActivity.this.startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// On error only the dialog closes and a toast appears, and the stored
						// preferences and the service are left as they were.
						pd.dismiss();
						ToastUtil.showlong(MySettingActivity.this, "退出异常");
					}
				});
			}
		});
	}

	/**
	 * 清楚图片缓存
	 */
	private class MyRunable implements Runnable {

		@Override
		public void run() {
			// Waits 3000 ms, clears BitmapUtils' memory and disk caches, then deletes the
			// Constants.IMAGE_CACHE path recursively.
			try {
				Thread.sleep(3000);
				BitmapUtils bitmapUtils = new BitmapUtils(MySettingActivity.this);
				bitmapUtils.clearCache();
				bitmapUtils.clearDiskCache(Constants.IMAGE_CACHE);
				bitmapUtils.clearMemoryCache();
				File file = new File(Constants.IMAGE_CACHE);
				Log.e(TAG, "path=" + file.getAbsolutePath());
				DeleteFile(file);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The message is sent after the try block, so an interrupted sleep still leads to the
			// dialog being dismissed.
			Message msg = Message.obtain();
			msg.what = TIME_CACHE;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Deletes depth first, children before their directory, because File.delete does not remove a
	 * non-empty directory. A null listFiles result is handled like an empty directory, a missing
	 * path does nothing, and delete results are ignored.
	 */
	public void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}

				for (File f : files) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}
}
