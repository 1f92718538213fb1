/*
 * Shows a modal wait dialog with the given message; back presses and outside touches cannot close
 * it, so the caller must dismiss it.
 */
package com.dorvator.pipidao.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorvator.pipidao.R;

public class MyProcessDialog extends Dialog {

    public MyProcessDialog(Context context, String msg) {
        super(context, R.style.dialog);
        setContentView(R.layout.progress_dialog);
        TextView txt_wait = (TextView) findViewById(R.id.txt_wait);
        txt_wait.setText(msg);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }
}
