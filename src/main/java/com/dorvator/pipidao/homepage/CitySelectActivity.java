/*
 * Lists cities from a local database and narrows the list as the user types, returning the tapped
 * city to the caller. The database must be prepared by createDataBase before any query. After
 * that, each text change reruns the query and rebuilds the adapter, keeping list_city and the
 * adapter rows in the same order so a tapped position maps straight to its city.
 */
package com.dorvator.pipidao.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.CityBean;
import com.dorvator.pipidao.dao.CityListDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：本地城市库（assets/mycity.db）的城市列表，可按城市名或拼音筛选。
 * 点中一个城市后以 RESULT_OK 返回，extra "city" 为不带“市”的城市名。
 */
public class CitySelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "CitySelectActivity";
	private CityListDao cityListDao;
	/**
	 * Holds the cities the adapter shows, in the same order; onItemClick relies on this.
	 */
	private List<CityBean> list_city = new ArrayList<CityBean>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityselect);
		cityListDao = CityListDao.getInatance(this);
		try {
			cityListDao.createDataBase();
		} catch (IOException e) {
			// Reading the list now would leave an empty database that is never copied again.
			Log.e(TAG, "createDataBase", e);
			Toast.makeText(this, "城市列表加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Button btn_back = (Button) findViewById(R.id.cityselect_btn_back);
		btn_back.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.cityselect_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		EditText et_filter = (EditText) findViewById(R.id.cityselect_et_filter);
		et_filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCities(s.toString().trim());
			}
		});
		showCities("");
	}

	/** 空的筛选词显示全部城市 */
	private void showCities(String text) {
		// The filter is trimmed by the caller, so text of only spaces also shows every city; any
		// other text goes to getQueryCity.
		list_city = "".equals(text) ? cityListDao.getAllCity() : cityListDao.getQueryCity(text);
		// The adapter is emptied before refilling so old matches don't linger between keystrokes.
		adapter.clear();
		for (CityBean city : list_city) {
			adapter.add(city.getName());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cityselect_btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes the current filtered list, so the city must be read from list_city
		// rather than from the full city set.
		intent.putExtra("city", list_city.get(position).getName());
		setResult(RESULT_OK, intent);
		finish();
	}
}
