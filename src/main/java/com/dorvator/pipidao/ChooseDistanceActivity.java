/*
 * Lets the user pick a distance and returns it to the calling screen as the "distance" string
 * extra with RESULT_OK. Two preset buttons return "300" or "600" straight away. The add button
 * returns whatever is typed in the edit box, trimmed. The back button closes the screen without
 * setting a result, so the caller sees it as cancelled.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * 选择距离的
 */
public class ChooseDistanceActivity extends Activity implements View.OnClickListener {

	private Button back, add, choose1, choose2, choose3;
	/**
	 * Set just before each result intent is built and read only within the same click, so it
	 * carries nothing between taps.
	 */
	private String distance;
	private EditText edittext_choose;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_distance);
		back = (Button) findViewById(R.id.choosedistance_activity_btn_back);
		add = (Button) findViewById(R.id.choosedistance_activity_add);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		choose1 = (Button) findViewById(R.id.choosedistance_radiobutton_chooose1);
		choose2 = (Button) findViewById(R.id.choosedistance_radiobutton_chooose2);
		choose1.setOnClickListener(this);
		choose2.setOnClickListener(this);
		edittext_choose = (EditText) findViewById(R.id.choosedistance_edittext_choose);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choosedistance_activity_btn_back:
			finish();
			break;
		case R.id.choosedistance_activity_add:
			// Blank or whitespace-only input does nothing and leaves the screen open; typed "  500
			// " is returned as "500".
			if (!edittext_choose.getText().toString().trim().isEmpty()) {
				distance = edittext_choose.getText().toString().trim();
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("distance", distance);
				resultIntent.putExtras(bundle);
				this.setResult(RESULT_OK, resultIntent);
				finish();
			} 
			break;
		// Preset taps never read the text box, so anything typed there is discarded.
		case R.id.choosedistance_radiobutton_chooose1:
			distance = "300";
			Intent resultIntent1 = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putString("distance", distance);
			resultIntent1.putExtras(bundle1);
			this.setResult(RESULT_OK, resultIntent1);
			finish();
			break;
		case R.id.choosedistance_radiobutton_chooose2:
			distance = "600";
			Intent resultIntent2 = new Intent();
			Bundle bundle2 = new Bundle();
			bundle2.putString("distance", distance);
			resultIntent2.putExtras(bundle2);
			this.setResult(RESULT_OK, resultIntent2);
			finish();
			break;

		default:
			break;
		}

	}

}
