/*
 * Builds the profile tab: a header with avatar, nickname and signature read from stored
 * preferences, above rows that open the profile, guide, travels, collection, activities, markers
 * and settings screens. The header is refilled in every onResume, so changes made in other
 * activities show when the user comes back. onClick sends every tap through one switch on view id.
 * All rows except settings first check that a user id is stored; with none, they show a
 * not-logged-in toast instead of opening the screen. The remaining lifecycle overrides only log.
 */
package com.dorvator.pipidao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvator.pipidao.MyhuodongActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MyBiaoZhuActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.my.GuideDataActivity;
import com.dorvator.pipidao.my.MyCollectionActivity;
import com.dorvator.pipidao.my.MySettingActivity;
import com.dorvator.pipidao.my.MyTravelsActivity;
import com.dorvator.pipidao.my.PersonalDataActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.RoundImageView;

public class MyFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MyFragment";
	private View view;
	private LinearLayout ll_data, ll_travel, ll_collection, ll_guide,
			ll_setting, ll_activity, my_ll_biaozhu;
	/**
	 * Shared by every onClick branch and overwritten on each tap; no Intent is kept between
	 * clicks.
	 */
	private Intent intent;
	private RelativeLayout image;// 头像更换
	private RoundImageView iv_head;//头像
	private TextView tv_name,tv_sign;//昵称、签名

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "MyFragment onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "MyFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "MyFragment onCreateView");
		// attachToRoot is false, so the fragment manager adds the layout to the container; the
		// returned root is what initView searches.
		view = inflater.inflate(R.layout.fragment_my, container, false);
	
		// initView must run after view is assigned, because every lookup in it goes through
		// view.findViewById.
		initView();
			return view;
	}

	/**
	 * Registers this fragment as click listener on the avatar and the row layouts; each registered
	 * id must have a matching case in onClick, or taps on it do nothing.
	 */
	private void initView() {
		iv_head = (RoundImageView) view.findViewById(R.id.my_iv_head);
		iv_head.setOnClickListener(this);
		tv_name = (TextView) view.findViewById(R.id.my_tv_name);
		tv_sign = (TextView) view.findViewById(R.id.my_tv_sign);
		ll_data = (LinearLayout) view.findViewById(R.id.my_ll_data);
		ll_data.setOnClickListener(this);
		ll_travel = (LinearLayout) view.findViewById(R.id.my_ll_travel);
		ll_travel.setOnClickListener(this);
		ll_collection = (LinearLayout) view.findViewById(R.id.my_ll_collection);
		ll_collection.setOnClickListener(this);
		ll_guide = (LinearLayout) view.findViewById(R.id.my_ll_guide);
		ll_guide.setOnClickListener(this);
		ll_setting = (LinearLayout) view.findViewById(R.id.my_ll_setting);
		ll_setting.setOnClickListener(this);
		ll_activity=(LinearLayout) view.findViewById(R.id.my_ll_activity);
		ll_activity.setOnClickListener(this);
		image = (RelativeLayout) view.findViewById(R.id.relativity_image);
		my_ll_biaozhu=(LinearLayout) view.findViewById(R.id.my_ll_biaozhu);
		my_ll_biaozhu.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "MyFragment onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "MyFragment onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "MyFragment onResume");
		//加载图片
		xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP+MySharedPreferencesUtils.getUserface());
		Log.i(TAG, "MySharedPreferencesUtils.getUserface()= "+MySharedPreferencesUtils.getUserface());
		//显示签名
		tv_sign.setText(MySharedPreferencesUtils.getSignatures());
                // An empty stored user id takes the logged-out branch: placeholder name and a
                // clickable avatar; once a user id is stored the avatar stops taking clicks, so
                // the my_iv_head case in onClick runs only while logged out.
                if("".equals(MySharedPreferencesUtils.getUserId())){
                	   tv_name.setText(getResources().getString(R.string.my_tv_nologin));
                       iv_head.setClickable(true);
                }else{
                	iv_head.setClickable(false);
                	tv_name.setText(MySharedPreferencesUtils.getPetName());//昵称
                }
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "MyFragment onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "MyFragment onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "MyFragment onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "MyFragment onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "MyFragment onDetach");
	}

	@Override
	public void onClick(View v) {
		// Each case builds a new Intent for one screen and starts it; the break after
		// startActivity keeps cases from falling through.
		switch (v.getId()) {
		case R.id.my_iv_head:
			Log.e(TAG, "my_iv_head");
			// Reached only through the clickable avatar, which onResume enables just when no user
			// id is stored.
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_data:
			Log.e(TAG, "my_ll_data");
			// With no user id the toast shows and the early return skips creating the Intent, so
			// the personal data screen never opens logged out.
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				return;
			}
			intent = new Intent(getActivity(), PersonalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_guide:
			Log.e(TAG, "my_ll_guide");
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				return;
			}
			intent = new Intent(getActivity(), GuideDataActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_travel:
			Log.e(TAG, "my_ll_travel");
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				return;
			}
			intent = new Intent(getActivity(), MyTravelsActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_collection:
			Log.e(TAG, "my_ll_collection");
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				return;
			}
			intent = new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_activity:
			//我的活动
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				return;
			}
			intent = new Intent(getActivity(), MyhuodongActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_biaozhu:
			//我的标注
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				return;
			}
			intent = new Intent(getActivity(), MyBiaoZhuActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_setting:
			// This row has no user-id check, so settings open whether or not anyone is logged in.
			Log.e(TAG, "my_ll_setting");
			intent = new Intent(getActivity(), MySettingActivity.class);
			startActivity(intent);
			break;
		}
	}
}
