/*
 * Supplies a ViewPager with the given fragments by position. FragmentPagerAdapter asks getItem
 * only for a page whose fragment is not yet in the manager, so list order fixes each page.
 */
package com.dorvator.pipidao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of 我的活动: one fragment per page, in list order.
 */
public class MyActivityAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public MyActivityAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
