package com.dorvator.pipidao.add;

import android.os.Bundle;
import android.view.View;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;

/**
 * 行程详情. MyTripActivity opens it without saying which trip, so it shows only its title bar.
 */
public class TripDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tripdetail);
		findViewById(R.id.tripdetail_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
