/*
 * Plain stand-in written for this project for the EaseUI kit (com.hyphenate.easeui), which is
 * not served. Only the members the app calls. EaseAlertDialog: an optional title, a message, an
 * OK button and, when showCancel is set, a cancel button; the user hears onResult(true) on OK
 * and onResult(false) on cancel or back. The views are built in code.
 */
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle,
            final AlertDialogUser user, boolean showCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            content.addView(titleView);
        }
        TextView message = new TextView(context);
        message.setText(msg);
        message.setTextSize(16);
        message.setPadding(0, padding / 2, 0, padding / 2);
        content.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (showCancel) {
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            buttons.addView(cancel);
        }
        Button ok = new Button(context);
        ok.setText("确认");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (user != null) {
                    user.onResult(true, bundle);
                }
            }
        });
        buttons.addView(ok);
        content.addView(buttons);
        setContentView(content);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (user != null) {
                    user.onResult(false, bundle);
                }
            }
        });
    }
}
