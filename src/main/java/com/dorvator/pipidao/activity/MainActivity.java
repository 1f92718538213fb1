/*
 * Hosts the app's six bottom tabs, each shown in main_content as a fragment tagged with its tab
 * view's id. onCreate requests one location fix and starts AlarmService for a signed-in user. On a
 * first launch it selects the home tab through the same onClick path that taps use. onClick
 * creates a tab's fragment the first time and re-attaches the existing one afterwards, detaching
 * the previous tab and updating each tab's selected state.
 */
package com.dorvator.pipidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.fragment.HomepageFragment;
import com.dorvator.pipidao.fragment.ScenicFragment;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

/**
 * 主界面：底部的标签栏和各标签的Fragment
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 界面的触摸事件 */
	public interface MyTouchListener {
		void onTouchEvent(MotionEvent event);
	}

	private static final int[] TABS = { R.id.main_tab_home, R.id.main_tab_scenic,
			R.id.main_tab_around, R.id.main_tab_add, R.id.main_tab_friends, R.id.main_tab_my };
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		locateOnce();
		// An empty stored user id means no user is signed in, so the alarm service is not started.
		if (!"".equals(MySharedPreferencesUtils.getUserId())) {
			startService(new Intent(this, AlarmService.class));
		}
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// Only on a fresh start; after recreation the fragment manager already holds the restored
		// tab fragments.
		if (savedInstanceState == null) {
			onClick(findViewById(R.id.main_tab_home));
		}
	}

	/** 启动时定位一次，周边标签打开时即从设备的位置开始 */
	private void locateOnce() {
		final AMapLocationClient client = new AMapLocationClient(getApplicationContext());
		client.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation.getErrorCode() == 0) {
					// Latitude goes to mylocation_x and longitude to mylocation_y, the order in
					// which ChooseAddressActivity reads them back.
					PiPiDaoApplication.getInstance().setMylocation_x(amapLocation.getLatitude());
					PiPiDaoApplication.getInstance().setMylocation_y(amapLocation.getLongitude());
				}
				// The one-shot client is destroyed after its first callback, whether or not the
				// fix succeeded.
				client.onDestroy();
			}
		});
		client.startLocation();
	}

	@Override
	public void onClick(View v) {
		// The view id as a string is the fragment tag, so each tab has at most one fragment in the
		// manager.
		String tag = String.valueOf(v.getId());
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null && fragment == current) {
			return;
		}
		// 如标签宿主：离开的标签detach，显示的标签attach，各Fragment每次显示时重新建立视图并执行onResume
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment == null) {
			fragment = createTab(v.getId());
			// An id that createTab has no fragment for leaves the current tab and the selection
			// unchanged.
			if (fragment == null) {
				return;
			}
			transaction.add(R.id.main_content, fragment, tag);
		} else {
			transaction.attach(fragment);
		}
		if (current != null) {
			transaction.detach(current);
		}
		transaction.commit();
		current = fragment;
		for (int id : TABS) {
			findViewById(id).setSelected(id == v.getId());
		}
	}

	/** 每个标签的Fragment */
	private Fragment createTab(int id) {
		switch (id) {
		case R.id.main_tab_home: return new HomepageFragment();
		case R.id.main_tab_scenic: return new ScenicFragment();
		case R.id.main_tab_friends: return new com.dorvator.pipidao.hx.ui.ContactListFragment();
		case R.id.main_tab_around: return new com.dorvator.pipidao.fragment.AroundFragment();
		case R.id.main_tab_add: return new com.dorvator.pipidao.fragment.AddFragment();
		case R.id.main_tab_my: return new com.dorvator.pipidao.fragment.MyFragment();
		}
		return null;
	}
}
