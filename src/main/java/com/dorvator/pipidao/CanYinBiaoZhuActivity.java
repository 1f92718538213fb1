/*
 * First step of adding a place marker: the user enters a name, a phone number and a place picked
 * in ChooseAddressActivity, then moves on to BiaoZhuPhotoActivity with all of it as string extras.
 * The chosen coordinates arrive in onActivityResult. The next button only proceeds once a name is
 * entered and a place has been chosen.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvator.pipidao.activity.BiaoZhuPhotoActivity;
import com.dorvator.pipidao.utils.ToastUtil;

/**
 * 添加标注第一步：名称、地址（地图上选的位置）和电话，然后到 BiaoZhuPhotoActivity 写想法、加照片。
 * The extra "flags" "1", "2" or "3" picks the category, under the names the tag readers use.
 */
public class CanYinBiaoZhuActivity extends Activity implements View.OnClickListener {
	/**
	 * Indexed by flags minus one: "1" gives 餐饮, "2" gives 酒店 and "3" gives 娱乐.
	 */
	private static final String[] CATEGORIES = { "餐饮", "酒店", "娱乐" };
	private String category;
	private EditText name, tel;
	private TextView address;
	private double lat, lng;
	/**
	 * Set only when ChooseAddressActivity returns RESULT_OK; until then lat and lng stay 0 and the
	 * next step is refused.
	 */
	private boolean located;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canyin_biaozhu);
		category = CATEGORIES[Integer.parseInt(getIntent().getStringExtra("flags")) - 1];
		((TextView) findViewById(R.id.canyinbiaozhu_title)).setText("添加" + category + "标注");
		name = (EditText) findViewById(R.id.canyinbiaozhu_et_name);
		tel = (EditText) findViewById(R.id.canyinbiaozhu_et_tel);
		address = (TextView) findViewById(R.id.canyinbiaozhu_tv_address);
		address.setOnClickListener(this);
		findViewById(R.id.canyinbiaozhu_btn_back).setOnClickListener(this);
		findViewById(R.id.canyinbiaozhu_btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canyinbiaozhu_btn_back:
			finish();
			break;
		case R.id.canyinbiaozhu_tv_address:
			startActivityForResult(new Intent(this, ChooseAddressActivity.class), 1);
			break;
		case R.id.canyinbiaozhu_btn_next:
			if (name.getText().toString().trim().equals("")) {
				ToastUtil.showshort(this, "请输入名称");
			} else if (!located) {
				ToastUtil.showshort(this, "请选择地址");
			} else {
				Intent intent = new Intent(this, BiaoZhuPhotoActivity.class);
				intent.putExtra("mingchengone", name.getText().toString().trim());
				intent.putExtra("dizhione", address.getText().toString());
				intent.putExtra("dianhuaone", tel.getText().toString().trim());
				intent.putExtra("biaoshi", category);
				// Longitude goes in "jingdu" and latitude in "weidu", both as decimal strings; for
				// example, 120.15 becomes "120.15".
				intent.putExtra("jingdu", String.valueOf(lng));
				intent.putExtra("weidu", String.valueOf(lat));
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			lat = data.getDoubleExtra("lat", 0);
			lng = data.getDoubleExtra("lng", 0);
			String deladdress = data.getStringExtra("deladdress");
			// Shows the place with the detail in parentheses: adstr "西湖" with deladdress "北门"
			// gives "西湖(北门)", and an empty detail gives just "西湖".
			address.setText(data.getStringExtra("adstr") + (deladdress.equals("") ? "" : "(" + deladdress + ")"));
			located = true;
		}
	}
}
