/*
 * Binds MytripBean entries to rows with each trip's name and date, reading the caller's list
 * directly and using the position as the item id.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.MytripBean;

import java.util.List;

/**
 * Rows of the trip lists: the trip's name and date.
 */
public class MytripListBaseAdapter extends BaseAdapter {
	private Context context;
	private List<MytripBean> list;

	public MytripListBaseAdapter(Context context, List<MytripBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated. A recycled one is reused, and both texts below are set
		// on every bind so no older trip's values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mytrip_listview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_mytrip_listview_tv_name)).setText(list.get(position).getStr_name());
		((TextView) convertView.findViewById(R.id.item_mytrip_listview_tv_date)).setText(list.get(position).getStr_date());
		return convertView;
	}
}
