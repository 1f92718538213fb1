package com.dorvator.pipidao.hx.ui;

import android.app.Activity;
import android.view.View;

/**
 * Base of the chat screens: the title bars' back buttons call back(View) from the layout.
 */
public class HXBaseActivity extends Activity {

    public void back(View view) {
        finish();
    }
}
