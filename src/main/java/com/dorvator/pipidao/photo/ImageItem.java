package com.dorvator.pipidao.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One picked photo: its file, its thumbnail file and its bitmap. When no bitmap was set, it is
 * decoded from the image file the first time it is asked for.
 */
public class ImageItem {

    private String imagePath;

    private String thumbnailPath;

    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
