/*
 * Shows HomepageMoreGuideBean entries as rows in a list widget, with one image and three text
 * fields per row. getView inflates the row layout only when no recycled view is passed in and
 * caches its children in a ViewHolder kept in the view's tag. updateListView replaces the list and
 * triggers a redraw through notifyDataSetChanged.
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
import com.dorvator.pipidao.bean.HomepageMoreGuideBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class HomepageMoreGuideListBaseAdapter extends BaseAdapter {

	private List<HomepageMoreGuideBean> list;
	private Context context;

	public HomepageMoreGuideListBaseAdapter(Context context,
			List<HomepageMoreGuideBean> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Replaces the reference only; the new list must not be null, since getCount and getView read
	 * it without a check.
	 */
	public void updateListView(List<HomepageMoreGuideBean> list) {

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
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A null convertView means the widget has no row to reuse, so the layout is inflated and
		// its views looked up once here.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_homepagemoreguide_listview, null);

			holder.iv_bg = (ImageView) convertView
					.findViewById(R.id.item_homepagemoreguide_listview_iv_bg);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_homepagemoreguide_listview_tv_name);
			holder.tv_age = (TextView) convertView
					.findViewById(R.id.item_homepagemoreguide_listview_tv_age);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.item_homepagemoreguide_listview_tv_score);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The background is loaded from HttpURL.IP plus the bean's image path. All three texts are
		// set on every call, so reused rows show no stale values.
		xUtilsImageLoader.getInstance().display(holder.iv_bg,
				HttpURL.IP + list.get(position).getStr_ImagePath());
		holder.tv_name.setText(list.get(position).getStr_name());
		holder.tv_age.setText(list.get(position).getStr_age());
		holder.tv_score.setText(list.get(position).getStr_score());

		return convertView;
	}

	public class ViewHolder {

		/** 此位置背景 */
		private ImageView iv_bg;
		/** 此位置名称 */
		private TextView tv_name;
		/** 年龄 */
		private TextView tv_age;
		/** 得分数 */
		private TextView tv_score;
	}

}
