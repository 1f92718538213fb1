/*
 * Rows that are each a single image, loaded by xUtilsImageLoader. Unlike the grid adapters, the
 * entries are complete addresses and are passed to the loader unchanged.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 名称：游记详情的图片列表适配器，数据为图片的完整地址
 */
public class TravelsImagesListAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public TravelsImagesListAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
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
		if (convertView == null) {
			// The item layout's root is the ImageView, so the new or recycled row itself is the
			// image target on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_travelsimages_listview, parent, false);
		}
		xUtilsImageLoader.getInstance().display((ImageView) convertView, list.get(position));
		return convertView;
	}
}
