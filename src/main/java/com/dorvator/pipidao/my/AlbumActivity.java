/*
 * Lets the user pick pictures from the phone's DCIM and Pictures folders and hands the picks to
 * Bimp.tempSelectBitmap. onCreate scans both folders recursively into list_path before the grid is
 * set up. A tap toggles a path in list_selected and redraws the grid and the counter on the done
 * button. Done turns each selected path into an ImageItem; back leaves without adding anything.
 */
package com.dorvator.pipidao.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.photo.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机相册（DCIM、Pictures）里的图片，点选后按“完成”加入 Bimp.tempSelectBitmap。
 */
public class AlbumActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * All image paths found, in scan order; grid position i shows list_path.get(i).
	 */
	private List<String> list_path = new ArrayList<String>();
	/**
	 * Selected paths in tap order, which is also the order done adds them.
	 */
	private List<String> list_selected = new ArrayList<String>();
	private Button btn_done;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		findViewById(R.id.album_btn_back).setOnClickListener(this);
		btn_done = (Button) findViewById(R.id.album_btn_done);
		btn_done.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.album_gridview);
		adapter = new AlbumAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that is missing or cannot be read, and that folder is
		// then skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lowercased so that endings such as .JPG or .Png match too.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				list_path.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_btn_done:
			// Items are appended, so entries already in the shared list stay in front of these.
			for (String path : list_selected) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				item.setThumbnailPath(path);
				Bimp.tempSelectBitmap.add(item);
			}
			finish();
			break;
		case R.id.album_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = list_path.get(position);
		// remove returns true when the path was already selected, so a second tap deselects it;
		// otherwise the path is added. For example, tapping a, b, then a again leaves [b] and the
		// button shows home_done followed by "(1)".
		if (!list_selected.remove(path)) {
			list_selected.add(path);
		}
		btn_done.setText(getString(R.string.home_done) + "(" + list_selected.size() + ")");
		adapter.notifyDataSetChanged();
	}

	private class AlbumAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		AlbumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_path.size();
		}

		@Override
		public Object getItem(int position) {
			return list_path.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is, so the root of the item layout must be an
			// ImageView.
			ImageView imageView = (ImageView) (convertView != null ? convertView
					: inflater.inflate(R.layout.item_album_gridview, parent, false));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each side, e.g. 4000×3000 becomes 1000×750, a sixteenth of
			// the pixels.
			options.inSampleSize = 4;
			imageView.setImageBitmap(BitmapFactory.decodeFile(list_path.get(position), options));
			// 选中的图片带橙色边框
			imageView.setBackgroundColor(list_selected.contains(list_path.get(position)) ? 0xFFFF5722 : Color.TRANSPARENT);
			return imageView;
		}
	}
}
