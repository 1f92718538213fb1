package com.dorvator.pipidao.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.photo.ImageItem;

/**
 * 拍照：打开相机，把拍到的照片加到 Bimp.tempSelectBitmap 后结束。 No layout of its own.
 */
public class UseCameraActivity extends Activity {
	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without an output file the camera hands the picture back as the "data" extra.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			ImageItem item = new ImageItem();
			item.setBitmap((Bitmap) data.getExtras().get("data"));
			Bimp.tempSelectBitmap.add(item);
		}
		finish();
	}
}
