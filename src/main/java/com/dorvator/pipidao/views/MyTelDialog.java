/*
 * Shows a dialog from the dialog_tel layout with the given text in its number field and two
 * tappable text views, confirm and cancel, whose clicks go to a listener set through
 * setClicklistener. Neither tap dismisses the dialog here, so the listener decides when to close
 * it.
 */
package com.dorvator.pipidao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvator.pipidao.R;

public class MyTelDialog extends Dialog implements View.OnClickListener{

    private Context context;

    private String text;

    /**
     * Must be set before a button is tapped; onClick calls it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();

    }

    public MyTelDialog(Context context, String text) {
        super(context, R.style.dialog);
        this.context = context;
        this.text = text;
        init();
    }


    /**
     * Runs once from the constructor after text is stored, so the number view shows the
     * constructor's text.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tel, null);
        setContentView(view);
        TextView tv_content = (TextView) view.findViewById(R.id.dialog_tel_tv_num);
        tv_content.setText(text);
        TextView btn_confirm = (TextView) view.findViewById(R.id.dialog_tel_btn_confirm);
        btn_confirm.setOnClickListener(this);
        TextView btn_cancel = (TextView) view.findViewById(R.id.dialog_tel_btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_tel_btn_cancel:
                clickListenerInterface.doCancel();
                break;
            case R.id.dialog_tel_btn_confirm:
                clickListenerInterface.doConfirm();
                break;
        }
    }
}
