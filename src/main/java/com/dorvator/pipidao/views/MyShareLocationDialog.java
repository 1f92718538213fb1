/*
 * Shows a confirm/cancel dialog from a fixed layout and passes each button tap to a single
 * listener interface. The constructor inflates the layout and wires both buttons to this class's
 * onClick.
 */
package com.dorvator.pipidao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvator.pipidao.R;

/**
 * Asks whether to switch location sharing on; confirm/cancel go to MyClickListenerInterface.
 */
public class MyShareLocationDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private MyClickListenerInterface clickListenerInterface;

    public interface MyClickListenerInterface {

        public void doConfirm();

        public void doCancel();

    }

    public MyShareLocationDialog(Context context) {
        // Applies the app's dialog theme rather than the default one.
        super(context, R.style.dialog);
        this.context = context;
        init();
    }

    public void init() {
        // The layout is inflated with no parent, so its root's layout_* attributes are not applied
        // as layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sharelocation, null);
        setContentView(view);
        TextView btn_confirm = (TextView) view.findViewById(R.id.dialog_sharelocation_btn_confirm);
        btn_confirm.setOnClickListener(this);
        TextView btn_cancel = (TextView) view.findViewById(R.id.dialog_sharelocation_btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * Must be set before either button is tapped. The dialog is not dismissed here; the listener
     * does that.
     */
    public void setClicklistener(MyClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Dispatches on the tapped view's id. Only the two button ids act, and any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sharelocation_btn_cancel:
                clickListenerInterface.doCancel();
                break;
            case R.id.dialog_sharelocation_btn_confirm:
                clickListenerInterface.doConfirm();
                break;
        }
    }
}
