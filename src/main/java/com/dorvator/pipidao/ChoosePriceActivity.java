/*
 * Lets the user choose an event fee from two preset radio buttons or a typed amount, and returns
 * it as the "price" string extra. onCheckedChanged tracks the current choice in the price field
 * and hides or shows the soft keyboard. Focusing or tapping the text box selects the third, custom
 * button. The add button uses price at the end: for the custom option it rebuilds it from the box
 * with "/人" appended, and for a preset it uses the stored button label.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorvator.pipidao.utils.ToastUtil;

/**
 * 选择费用价格的
 */
public class ChoosePriceActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener {

	private Button back, add;
	private RadioButton choose1, choose2, choose3;
	/**
	 * Filled by onCheckedChanged or the add button; it stays null until a preset is checked or a
	 * custom amount is confirmed.
	 */
	private String price;
	private EditText edittext_choose;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_price);
		back = (Button) findViewById(R.id.chooseprice_activity_btn_back);
		add = (Button) findViewById(R.id.chooseprice_activity_add);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		choose1 = (RadioButton) findViewById(R.id.radiobutton_chooose1);
		choose2 = (RadioButton) findViewById(R.id.radiobutton_chooose2);
		choose3 = (RadioButton) findViewById(R.id.radiobutton_chooose3);
		edittext_choose = (EditText) findViewById(R.id.edittext_choose);
		radioGroup.setOnCheckedChangeListener(this);
		edittext_choose.setOnFocusChangeListener(this);
		edittext_choose.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Presets use the radio button's own label as the price, so changing that layout text
		// changes the value returned.
		if (checkedId == R.id.radiobutton_chooose1) {
			price = choose1.getText().toString();
			Log.i("info", price + "    " + 1);
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext_choose.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// Clearing the box means a later switch to the custom option starts empty, so price
			// keeps the preset label until a new amount is confirmed.
			edittext_choose.setText("");
			
		} else if (checkedId == R.id.radiobutton_chooose2) {
			price = choose2.getText().toString();
			Log.i("info", price + "    " + 2);
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext_choose.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			edittext_choose.setText("");
		} else if (checkedId == R.id.radiobutton_chooose3) {
			// toggleSoftInput flips the keyboard's visibility rather than forcing it open.
			edittext_choose.setFocusable(true);
			//弹出软件盘
			InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			// Only a non-empty box updates price here, e.g. "50" becomes "50/人"; the box is often
			// empty at this point because the presets clear it.
			if (!edittext_choose.getText().toString().equals("")) {
				price = edittext_choose.getText().toString()+"/人";
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseprice_activity_btn_back:
			finish();
			break;
		case R.id.chooseprice_activity_add:
			// The custom amount is read again on confirm, because text typed after the button was
			// checked never passes through onCheckedChanged.
			if (choose3.isChecked()) {
				edittext_choose.setFocusable(true);
				if(!edittext_choose.getText().toString().equals("")){
					price = edittext_choose.getText().toString()+"/人";
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					Log.i("价格",price);
					bundle.putString("price", price);
					resultIntent.putExtras(bundle);
					this.setResult(RESULT_OK, resultIntent);
					finish();
				}else{
					ToastUtil.showshort(this, "请输入活动费用");
					Log.i("价格","请输入活动费用");
				}
				
			} else {
				// For a preset, the price is whatever onCheckedChanged last stored. With none chosen
				// yet, the screen closes as cancelled and the caller keeps its price.
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("price", price);
				resultIntent.putExtras(bundle);
				this.setResult(price == null ? RESULT_CANCELED : RESULT_OK, resultIntent);
				finish();
			}
			break;
		// A tap on the box switches to the custom option. The first tap on an unfocused box
		// usually only moves focus, so onFocusChange covers that case.
		case R.id.edittext_choose:
			choose3.setChecked(true);
			break;
		
		default:
			break;
		}

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only gaining focus matters; losing focus leaves the current radio choice as it is.
		// Checking choose3 fires onCheckedChanged, which toggles the keyboard.
		if(hasFocus){
			choose3.setChecked(true);
		}
		
	}

}
