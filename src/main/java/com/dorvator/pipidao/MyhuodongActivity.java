/*
 * Hosts two fragment pages in a ViewPager with two tab buttons above it, plus a back button. The
 * fragments are created once in onCreate and handed to the adapter in the order creat then attend,
 * so page 0 is CreatFragment and page 1 is AttendFragment. Tapping a tab colours it blue and the
 * other grey, moves the pager to its page and stores "1" or "0" under "sp_iscreat". Swipes go
 * through the same onClick path.
 */
package com.dorvator.pipidao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dorvator.pipidao.adapter.MyActivityAdapter;
import com.dorvator.pipidao.my.AttendFragment;
import com.dorvator.pipidao.my.CreatFragment;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的——我的活动类
 * 
 *
 */
public class MyhuodongActivity extends FragmentActivity implements
		View.OnClickListener {
	private List<Fragment> fragments;
	private CreatFragment creatFragment;
	private AttendFragment attendFragment;
	private MyActivityAdapter adapter;

	private Button back, creat, attend;
	private ViewPager viewPager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Filled in initview before the adapter is built, and the order of the add calls fixes the
		// page index that onClick passes to setCurrentItem.
		fragments = new ArrayList<Fragment>();
		creatFragment = new CreatFragment();
		attendFragment = new AttendFragment();
		initview();
	}

	/**
	 * 初始化
	 */
	private void initview() {
		back = (Button) findViewById(R.id.myActivity_btn_back);
		creat = (Button) findViewById(R.id.creat_activity);
		attend = (Button) findViewById(R.id.attend_activity);
		viewPager = (ViewPager) findViewById(R.id.myhuodong_viewpager);
		back.setOnClickListener(this);
		creat.setOnClickListener(this);
		attend.setOnClickListener(this);

		fragments.add(creatFragment);
		fragments.add(attendFragment);
		adapter = new MyActivityAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// A swipe to a page marks its tab as a tap on the tab's button does.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onClick(position == 0 ? creat : attend);
			}
		});

		creat.setTextColor(Color.rgb(78, 168, 221));// 初始文字颜色
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myActivity_btn_back:
			finish();// 关闭界面
			break;
		case R.id.creat_activity:
			creat.setTextColor(Color.rgb(78, 168, 221));// 设置文字颜色
			attend.setTextColor(Color.GRAY);
			viewPager.setCurrentItem(0);
			MySharedPreferencesUtils.put("sp_iscreat", "1");
			break;
		case R.id.attend_activity:
			creat.setTextColor(Color.GRAY);
			attend.setTextColor(Color.rgb(78, 168, 221));
			viewPager.setCurrentItem(1);
			MySharedPreferencesUtils.put("sp_iscreat", "0");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sets the adapter again, reapplies the first tab's colours and stores "1",
		// matching the state that onCreate starts in.
		viewPager.setAdapter(adapter);
		creat.setTextColor(Color.rgb(78, 168, 221));
		attend.setTextColor(Color.GRAY);
		MySharedPreferencesUtils.put("sp_iscreat", "1");
	}
}
