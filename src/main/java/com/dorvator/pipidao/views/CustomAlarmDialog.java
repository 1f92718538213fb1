/*
 * Inflates the dialog_customalarm layout, sends clicks on its four radio buttons to one handler,
 * and passes them on to a listener the caller registers with setClicklistener. A radio button is
 * checked before its click listener runs, so code reacting to doConfirm can call getalarmContext
 * to read the label just tapped.
 */
package com.dorvator.pipidao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorvator.pipidao.R;

/**
 * Dialog offering preset alarm texts as radio buttons. Tapping one of the first three confirms at
 * once through the registered listener; the fourth cancels.
 */
public class CustomAlarmDialog extends Dialog implements View.OnClickListener{

    private Context context;

    private RadioButton text1;
    private RadioButton text2;
    private RadioButton text3;
    private RadioButton text4;
    private EditText et_content;
    private String text;

    /**
     * Set only through setClicklistener; onClick uses it without a null check, so it must be set
     * before the user can tap a button.
     */
    private CustomAlarmClickListenerInterface clickListenerInterface;

    public interface CustomAlarmClickListenerInterface {

        public void doConfirm();

        public void doCancel();

    }

    public CustomAlarmDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        init();
    }


    /**
     * Runs from the constructor, so all four radio button fields are non-null once construction
     * returns; the dialog itself is the shared click handler.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_customalarm, null);
        setContentView(view);
        text1=(RadioButton) view.findViewById(R.id.dialog_text1);
        text2=(RadioButton) view.findViewById(R.id.dialog_text2);
        text3=(RadioButton) view.findViewById(R.id.dialog_text3);
        text4=(RadioButton) view.findViewById(R.id.dialog_text4);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
    }

    public void setClicklistener(CustomAlarmClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Tests the first three buttons in order and returns the label of the first checked one; if
     * none of them is checked, including when only the fourth is, the result is an empty string.
     */
    public String getalarmContext()
    {
        String str_context="";
        if(text1.isChecked())
            str_context=text1.getText().toString();
        else if(text2.isChecked())
            str_context=text2.getText().toString();
        else if(text3.isChecked())
            str_context=text3.getText().toString();

        return str_context;
    }

    @Override
    public void onClick(View v) {
        // The first three buttons all lead to doConfirm, so the listener can tell them apart only
        // through getalarmContext.
        switch (v.getId()) {
            case R.id.dialog_text1:
                clickListenerInterface.doConfirm();
                break;
            case R.id.dialog_text2:
                clickListenerInterface.doConfirm();
                break;
            case R.id.dialog_text3:
                clickListenerInterface.doConfirm();
                break;
            case R.id.dialog_text4:
                clickListenerInterface.doCancel();
                break;
            default:
                break;
        }
    }
}
