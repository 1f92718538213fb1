package com.dorvator.pipidao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The on/off switch of the settings rows: a CheckBox.
 */
public class MyCheckSwitchButton extends CheckBox {

    public MyCheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
