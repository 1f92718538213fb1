/*
 * Binds a list of AlarmLoggingBean to rows showing each record's content and its add date, reading
 * the caller's list directly and using the position as the item id.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.AlarmLoggingBean;

import java.util.List;

/**
 * Rows of a group's alarm records: the text and the date it was added.
 */
public class AlarmLoggingAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The same list object the caller passed in; changes to it appear once the owner notifies the
	 * list view.
	 */
	private List<AlarmLoggingBean> list;

	public AlarmLoggingAdapter(Context context, List<AlarmLoggingBean> list) {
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
		// A recycled row is reused as it is, and both texts are set on every bind so no stale
		// record shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alarmlogging, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_alarmlogging_content)).setText(list.get(position).getContent());
		((TextView) convertView.findViewById(R.id.item_alarmlogging_date)).setText(list.get(position).getAdddate());
		return convertView;
	}
}
