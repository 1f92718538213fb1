/*
 * Grid of images loaded by xUtilsImageLoader, where each entry is a relative path appended to
 * HttpURL.IP. updateListView swaps in a new list and redraws.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 名称：游记、导游的图片宫格适配器，数据为图片的相对路径
 */
public class MyTravlesGridViewBaseAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public MyTravlesGridViewBaseAdapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
	}

	public void updateListView(List<String> list) {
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
		if (convertView == null) {
			// The item layout's root view is the ImageView itself, which the cast in display
			// relies on.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mytravels_gridview, parent, false);
		}
		// For example, an entry "upload/a.jpg" is loaded from HttpURL.IP + "upload/a.jpg".
		xUtilsImageLoader.getInstance().display((ImageView) convertView, HttpURL.IP + list.get(position));
		return convertView;
	}
}
