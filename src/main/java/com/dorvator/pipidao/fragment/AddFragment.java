/*
 * Shows the add screen as a fragment with tiles for publishing travels, creating a trip and adding
 * a group. onCreateView inflates the layout, and initView makes the fragment the click listener of
 * all three tiles, which onClick routes by view id. Before opening PublishTravelsActivity or
 * AddGroupActivity it reads the user id stored in shared preferences, and shows a long
 * not-logged-in toast instead when that id is empty. The lifecycle overrides only call super and
 * log.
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

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.add.AddGroupActivity;
import com.dorvator.pipidao.my.PublishTravelsActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

/**
 * 添加Fragment
 */
public class AddFragment extends Fragment implements View.OnClickListener {
	/**
	 * 控件
	 */
	private LinearLayout ll_publishtravels, ll_createtrip, ll_addgroup;
	/**
	 * Log
	 */
	private static final String TAG = "AddFragment";
	/**
	 * Intent
	 */
	private Intent intent;
	/**
	 * View
	 */
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG,"AddFragment onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG,"AddFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG,"AddFragment onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fragment_add, container, false);
		// Must run after view is assigned, since initView looks up the tiles inside it.
		initView();
		return view;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_publishtravels = (LinearLayout) view.findViewById(R.id.add_ll_publishtravels);
		ll_publishtravels.setOnClickListener(this);

		ll_createtrip = (LinearLayout) view.findViewById(R.id.add_ll_createtrip);
		ll_createtrip.setOnClickListener(this);

		ll_addgroup = (LinearLayout) view.findViewById(R.id.add_ll_addgroup);
		ll_addgroup.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG,"AddFragment onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG,"AddFragment onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG,"AddFragment onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG,"AddFragment onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG,"AddFragment onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG,"AddFragment onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"AddFragment onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG,"AddFragment onDetach");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_ll_publishtravels:
			Log.e(TAG, "add_ll_publishtravels");

			// "".equals is false for a null id, so only an exactly empty stored id shows the
			// toast.
			if ("".equals(MySharedPreferencesUtils.getUserId()))
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
			else {
				intent = new Intent(getActivity(), PublishTravelsActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.add_ll_addgroup:
			Log.e(TAG, "add_ll_addgroup");

			// Same login check as for publishing travels.
			if ("".equals(MySharedPreferencesUtils.getUserId()))
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
			else {
				intent = new Intent(getActivity(), AddGroupActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
