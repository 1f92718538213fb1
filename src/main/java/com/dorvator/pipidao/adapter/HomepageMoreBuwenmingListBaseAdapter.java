/*
 * Shows a list of HomepageMoreBuwenmingBean entries as rows in a list widget, with two images and
 * five text fields per row. The widget asks getCount for the number of rows and calls getView for
 * each visible one. getView inflates the row layout once, keeps its child views in a ViewHolder
 * stored as the row's tag, and on a reused row only sets the data again. updateListView replaces
 * the backing list and asks the widget to redraw.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.HomepageMoreBuwenmingBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class HomepageMoreBuwenmingListBaseAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, and must not be null because getCount calls size() on it
	 * directly.
	 */
	private List<HomepageMoreBuwenmingBean> list;
	private Context context;

	public HomepageMoreBuwenmingListBaseAdapter(Context context,
			List<HomepageMoreBuwenmingBean> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps the whole list reference and does not merge; notifyDataSetChanged then makes the
	 * widget call getCount and getView again.
	 */
	public void updateListView(List<HomepageMoreBuwenmingBean> list) {

		this.list = list;

		notifyDataSetChanged();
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
		// The position is used as the id, so a row's id changes whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// convertView is null only when the widget has no recycled row to offer; only then are the
		// layout inflated and its children looked up.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_homepagemorebuwenming_listview, null);

			holder.iv_bg = (ImageView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_iv_bg);
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_iv_head);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_tv_name);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_tv_date);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_tv_title);
			holder.tv_comment_num = (TextView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_tv_comment_num);
			holder.tv_look_num = (TextView) convertView
					.findViewById(R.id.item_homepagemorebuwenming_listview_tv_look_num);

			// Keeping the holder in the tag lets the else branch reuse the looked-up views without
			// calling findViewById again.
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each call, so a recycled row shows none of the previous row's
		// data. Image URLs are HttpURL.IP with the bean's relative path appended.
		xUtilsImageLoader.getInstance().display(holder.iv_bg,
				HttpURL.IP + list.get(position).getStr_ImagePath());
		xUtilsImageLoader.getInstance().display(holder.iv_head,
				HttpURL.IP + list.get(position).getStr_HeadImagePath());
		holder.tv_name.setText(list.get(position).getStr_name());
		holder.tv_date.setText(list.get(position).getStr_date());
		holder.tv_title.setText(list.get(position).getStr_title());
		holder.tv_comment_num.setText(list.get(position).getStr_comment_num());
		holder.tv_look_num.setText(list.get(position).getStr_look_num());

		return convertView;
	}

	public class ViewHolder {

		/** 背景 */
		private ImageView iv_bg;
		/** 头像 */
		private ImageView iv_head;
		/** 名字 */
		private TextView tv_name;
		/** 日期 */
		private TextView tv_date;
		/** 标题 */
		private TextView tv_title;
		/** 评论数 */
		private TextView tv_comment_num;
		/** 浏览量 */
		private TextView tv_look_num;
	}
}
