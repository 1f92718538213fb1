package com.dorvator.pipidao.bean;

import android.widget.ImageView;

/**
 * One advert page: its id, image path and link, plus the ImageView that shows it. The same view
 * is reused for every page with the same remainder, so it is the page key.
 */
public class ADVBean {
    private String id;
    private String imagepath;
    private String url;
    private ImageView view;

    public void setId(String id) {
        this.id = id;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }
}
