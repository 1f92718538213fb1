/*
 * Feeds a Gallery one full-size ImageView per selected ImageItem, built in code and showing the
 * item's bitmap.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvator.pipidao.photo.ImageItem;

import java.util.List;

/**
 * 照片预览（Gallery）的适配器：每张已选照片一页。
 */
public class GalleryBaseAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> list;

	public GalleryBaseAdapter(Context context, List<ImageItem> list) {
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
		// A recycled view is always one of this adapter's ImageViews, so the cast holds; otherwise
		// a new one is created.
		ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_CENTER scales the bitmap to fit inside the page while keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(list.get(position).getBitmap());
		return imageView;
	}
}
