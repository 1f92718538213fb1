/*
 * Decodes the image file named by the "image_path" extra at a power-of-two sample size, appends it
 * with its path to the shared picked-photo list, and then finishes at once; if the decode fails,
 * it only shows a toast.
 */
package com.dorvator.pipidao.my;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.photo.ImageItem;
import com.dorvator.pipidao.utils.ToastUtil;

/**
 * 本地图片：把 LocalPhotoActivity 选的图片（"image_path"）缩到最长边不超过 1024 像素，加到
 * Bimp.tempSelectBitmap 后结束。 No layout of its own.
 */
public class ClipTakePhotoActivity extends Activity {
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image_path");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longest side fits; e.g. 3000x2000 gives 3000/1 and
		// 3000/2=1500, both over 1024, then 3000/4=750, so it decodes at about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			item.setBitmap(bitmap);
			Bimp.tempSelectBitmap.add(item);
		} else {
			ToastUtil.showshort(this, "图片读取失败");
		}
		finish();
	}
}
