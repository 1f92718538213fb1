package com.dorvator.pipidao.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each one is kept in ActivityCollector while it lives.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
