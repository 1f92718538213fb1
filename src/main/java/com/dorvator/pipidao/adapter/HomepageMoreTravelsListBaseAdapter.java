/*
 * Shows TravelsBean entries as rows in a list widget. Each row holds a head image, six text fields
 * and a MyGridView of pictures. getView reuses a cached ViewHolder when the widget passes back a
 * recycled row and inflates a new one otherwise. For every row it builds a new
 * MyTravlesGridViewBaseAdapter over the bean's getList_gridview list. updateListView replaces the
 * list and asks the widget to redraw.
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
import com.dorvator.pipidao.bean.TravelsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.MyGridView;

import java.util.List;

public class HomepageMoreTravelsListBaseAdapter extends BaseAdapter {

	private List<TravelsBean> list;
	private Context context;

	public HomepageMoreTravelsListBaseAdapter(Context context,
			List<TravelsBean> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Replaces the reference and calls notifyDataSetChanged, after which getView runs again and
	 * builds new grid adapters for the visible rows.
	 */
	public void updateListView(List<TravelsBean> list) {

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
		// Position is returned as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Inflation and view lookup run only when there is no recycled row to reuse.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_homepagemoretravels_listview, null);

			// The views are looked up by ids with the item_mytravels prefix inside the
			// item_homepagemoretravels layout, so that layout must contain views with those ids.
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.item_mytravels_listview_iv_head);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_mytravels_listview_tv_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.item_mytravels_listview_tv_time);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.item_mytravels_listview_tv_title);
			holder.tv_des = (TextView) convertView
					.findViewById(R.id.item_mytravels_listview_tv_des);
			holder.tv_look = (TextView) convertView
					.findViewById(R.id.item_mytravels_listview_tv_look);
			holder.tv_like = (TextView) convertView
					.findViewById(R.id.item_mytravels_listview_tv_like);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.item_mytravels_listview_gridview);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The head image URL is HttpURL.IP joined with the bean's head image path. Every text
		// field is set again, so a recycled row keeps none of its earlier values.
		xUtilsImageLoader.getInstance().display(holder.iv_head,
				HttpURL.IP + list.get(position).getStr_headImagePath());
		holder.tv_name.setText(list.get(position).getStr_name());
		holder.tv_time.setText(list.get(position).getStr_time());
		holder.tv_title.setText(list.get(position).getStr_title());
		holder.tv_des.setText(list.get(position).getStr_des());
		holder.tv_look.setText(list.get(position).getStr_look());
		holder.tv_like.setText(list.get(position).getStr_like());

		// A new grid adapter is made on every getView call, including for reused rows. The inner
		// grid then shows this bean's picture list and not the list of the row the view held
		// before.
		MyTravlesGridViewBaseAdapter gridViewBaseAdapter = new MyTravlesGridViewBaseAdapter(
				context, list.get(position).getList_gridview());
		holder.gridView.setAdapter(gridViewBaseAdapter);

		return convertView;
	}

	public class ViewHolder {

		/** 头像 */
		private ImageView iv_head;
		/** 名字 */
		private TextView tv_name;
		/** 时间 */
		private TextView tv_time;
		/** 标题 */
		private TextView tv_title;
		/** 描述 */
		private TextView tv_des;
		/** 浏览数 */
		private TextView tv_look;
		/** 点赞数 */
		private TextView tv_like;
		/** 宫格图片 */
		private MyGridView gridView;
	}

}
