/*
 * Previews the photos in the shared picked-photo list in a Gallery, starting at the "ID" position.
 * Delete removes the selected photo from that list, lowers Bimp.max to match, and refreshes the
 * adapter; the screen closes when the list is empty or on back.
 */
package com.dorvator.pipidao.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.GalleryBaseAdapter;
import com.dorvator.pipidao.photo.Bimp;

/**
 * 预览已选的照片（Bimp.tempSelectBitmap），从 extra "ID" 那一张开始，可删除当前的一张。
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

	private Gallery gallery;
	private GalleryBaseAdapter galleryBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		findViewById(R.id.gallery_btn_back).setOnClickListener(this);
		findViewById(R.id.gallery_btn_delete).setOnClickListener(this);
		gallery = (Gallery) findViewById(R.id.gallery_gallery);
		galleryBaseAdapter = new GalleryBaseAdapter(this, Bimp.tempSelectBitmap);
		gallery.setAdapter(galleryBaseAdapter);
		// An out-of-range "ID" is left to the Gallery; with no extra, the preview starts at the
		// first photo.
		gallery.setSelection(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_btn_delete:
			int position = gallery.getSelectedItemPosition();
			// getSelectedItemPosition gives -1 when nothing is selected, so this check keeps
			// remove from throwing.
			if (position >= 0 && position < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.remove(position);
				// 发表页的网格显示到 max 张为止，max 不能超过已选的张数
				Bimp.max = Math.min(Bimp.max, Bimp.tempSelectBitmap.size());
				galleryBaseAdapter.notifyDataSetChanged();
			}
			// Runs after any delete, so removing the last photo leaves no preview and closes the
			// screen.
			if (Bimp.tempSelectBitmap.isEmpty()) {
				finish();
			}
			break;
		case R.id.gallery_btn_back:
			finish();
			break;
		}
	}
}
