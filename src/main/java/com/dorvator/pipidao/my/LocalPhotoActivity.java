/*
 * Opens the system image picker as soon as it is created, without a layout of its own. It turns
 * the chosen image's URI into a file path by querying MediaStore's DATA column. A usable path is
 * handed to ClipTakePhotoActivity. A cancelled pick or any other request code closes this screen.
 */
package com.dorvator.pipidao.my;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.utils.ToastUtil;

import java.io.File;

public class LocalPhotoActivity extends BaseActivity {
    private static final String TAG = "LocalPhotoActivity";
    /**
     * Matched in onActivityResult so that only the picker's result is handled.
     */
    private static final int GET_IMAGE_REQ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bendi_photo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (GET_IMAGE_REQ == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                Uri originalUri = data.getData();        //获得图片的uri
                if (originalUri != null) {
                    // MediaStore.Images.Media.DATA is the column holding the image's file path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(originalUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // An empty cursor, or one without the path column, gives no path.
                        String local_path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                        // 如果图片有效
                        if (local_path != null && !local_path.equals("null")) {
                            // Only a non-null path other than the text "null" is forwarded. The
                            // clip screen gets it as "image_path". This screen closes either way.
                            Intent intent = new Intent(LocalPhotoActivity.this, ClipTakePhotoActivity.class);
                            intent.putExtra("image_path", local_path);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // 无法查询路径时，图片不在本地媒体库中
                        File file = new File(originalUri.getPath());
                        if (file.exists()) {
                            ToastUtil.showshort(LocalPhotoActivity.this, "请从本地选取图片");
                            finish();
                        }
                    }
                }
            }
        } else {
            // Reached when the picker is cancelled or the request code does not match, so the
            // screen never stays open without a pick.
            finish();
        }
    }

    // 选择本地图片
    public void bendi_photo() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        this.startActivityForResult(intent, GET_IMAGE_REQ);
    }
}
