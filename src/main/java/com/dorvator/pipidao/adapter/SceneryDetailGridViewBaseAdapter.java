/*
 * Grid cells for a scenic spot's detail screen. Each cell shows a cover image, loaded by
 * xUtilsImageLoader from HttpURL.IP plus the bean's relative path, and the bean's comment text.
 * updateListView replaces the list and redraws.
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
import com.dorvator.pipidao.bean.SceneryDetailGridViewBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 名称：景点详情的不文明行为宫格适配器（封面图片和评论数）
 */
public class SceneryDetailGridViewBaseAdapter extends BaseAdapter {

	private List<SceneryDetailGridViewBean> list;
	private Context context;

	public SceneryDetailGridViewBaseAdapter(Context context, List<SceneryDetailGridViewBean> list) {
		this.list = list;
		this.context = context;
	}

	public void updateListView(List<SceneryDetailGridViewBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only missing cells are inflated. Recycled ones are reused, and the image and text are
		// set on each bind so no earlier cell's content stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scenerydetail_gridview, parent, false);
		}
		// Both views are looked up again on every bind, as no holder is kept in the tag.
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.item_scenerydetail_gridview_iv_image);
		TextView tv_comment = (TextView) convertView.findViewById(R.id.item_scenerydetail_gridview_tv_comment);
		xUtilsImageLoader.getInstance().display(iv_image, HttpURL.IP + list.get(position).getStr_headImagePath());
		tv_comment.setText(list.get(position).getStr_comment());
		return convertView;
	}
}
