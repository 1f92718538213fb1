/*
 * Registers itself with ActivityCollector and, on creation, hands a fixed download address to
 * whatever app handles ACTION_VIEW, so the new package is fetched outside this app.
 */
package com.dorvator.pipidao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorvator.pipidao.R;

/**
 * 下载新版本的apk
 */
public class DownNewApkActivity extends Activity {
    private WebView webView;
    private String TAG = "DownNewApkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_apk_pager);
        // Paired with removeActivity in onDestroy, so the collector drops this instance when it is
        // destroyed.
        ActivityCollector.addActivity(DownNewApkActivity.this);

        String url = "https://downloads.example/app.apk";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    /**
     * 有关按键的监听，主要是监听后退键
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed by returning true. Back also finishes all activities the
        // collector holds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                ActivityCollector.finishAll();
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(DownNewApkActivity.this);


    }
}
