/*
 * Shows the introduction layout and closes when its back button is pressed; no data is loaded, and
 * initView only wires that button's click listener after setContentView.
 */
package com.dorvator.pipidao.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;

public class IntroducationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "IntroducationActivity";
    private Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introducation);

        initView();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.introducation_btn_back);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.introducation_btn_back:
                Log.e(TAG, "introducation_btn_back");
                finish();
                break;
            default:
                break;
        }
    }


}
