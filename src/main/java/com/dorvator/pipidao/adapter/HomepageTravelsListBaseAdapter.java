/*
 * Shows HomepageTravelsBean entries as rows in a list widget, each with a background image, a head
 * image and five text fields. getView inflates the row layout only when no recycled view is passed
 * in, caches the child views in a ViewHolder kept in the view's tag, and binds the bean at the
 * given position. updateListView replaces the backing list and triggers a redraw.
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
import com.dorvator.pipidao.bean.HomepageTravelsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class HomepageTravelsListBaseAdapter extends BaseAdapter {

	private List<HomepageTravelsBean> list;
	private Context context;

	public HomepageTravelsListBaseAdapter(Context context,
			List<HomepageTravelsBean> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Replaces the reference only; notifyDataSetChanged then makes the widget call getCount and
	 * getView again.
	 */
	public void updateListView(List<HomepageTravelsBean> list) {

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
		// The position serves as the id, so ids change when earlier items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// children looked up once.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_homepage_travels_listview, null);

			// The view ids use the item_homepage_travles prefix, so the layout must declare ids
			// spelled that way.
			holder.iv_bg = (ImageView) convertView
					.findViewById(R.id.item_homepage_travles_iv_bg);
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.item_homepage_travles_iv_head);
			holder.tv_look = (TextView) convertView
					.findViewById(R.id.item_homepage_travles_tv_look);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.item_homepage_travles_tv_comment);
			holder.tv_addr = (TextView) convertView
					.findViewById(R.id.item_homepage_travles_tv_addr);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.item_homepage_travles_tv_date);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_homepage_travles_tv_name);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Both images are loaded from HttpURL.IP plus the bean's relative path. Every field is set
		// on each call, so no value is left over from a recycled row.
		xUtilsImageLoader.getInstance().display(holder.iv_bg,
				HttpURL.IP + list.get(position).getStr_ImagePath());
		xUtilsImageLoader.getInstance().display(holder.iv_head,
				HttpURL.IP + list.get(position).getStr_HeadImagePath());
		holder.tv_look.setText(list.get(position).getStr_look());
		holder.tv_comment.setText(list.get(position).getStr_comment());
		holder.tv_addr.setText(list.get(position).getStr_addr());
		holder.tv_date.setText(list.get(position).getStr_date());
		// The name view shows the bean's getStr_petname value, not a getStr_name value.
		holder.tv_name.setText(list.get(position).getStr_petname());

		return convertView;
	}

	public class ViewHolder {

		/** 背景照片 */
		private ImageView iv_bg;
		/** 头像 */
		private ImageView iv_head;
		/** 浏览量 */
		private TextView tv_look;
		/** 评论量 */
		private TextView tv_comment;
		/** 地址 */
		private TextView tv_addr;
		/** 日期 */
		private TextView tv_date;
		/** 昵称 */
		private TextView tv_name;

	}

}
