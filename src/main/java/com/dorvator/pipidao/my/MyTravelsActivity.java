/*
 * Shows the logged-in user's own travel notes in a list. Each onResume empties the shared
 * list_travels and posts a query with type mypublish and the stored user id. The callback parses
 * the response into TravelsBean objects and passes the list to the adapter. Tapping an item opens
 * TravelsDetailsActivity with that item's AGUID. The publish button opens PublishTravelsActivity,
 * and returning from it reloads the list through onResume.
 */
package com.dorvator.pipidao.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.MyTravelsListBaseAdapter;
import com.dorvator.pipidao.bean.TravelsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的游记
 * 
 */
public class MyTravelsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MyTravelsActivity";
	private Button btn_back,btn_publish;
	private ListView listView;
	private MyTravelsListBaseAdapter myTravelsListBaseAdapter;
	/**
	 * The same list object is handed to the adapter in initView, emptied in onResume and filled by
	 * the HTTP callback, so item positions match this list's order.
	 */
	private List<TravelsBean> list_travels = new ArrayList<TravelsBean>();
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytravels);
		myProcessDialog =new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		initView();
	}

	private void initView() {
		btn_back = (Button)findViewById(R.id.mytravels_btn_back);
		btn_back.setOnClickListener(this);
		
		btn_publish = (Button)findViewById(R.id.mytravels_btn_public);
		btn_publish.setOnClickListener(this);
		
		myTravelsListBaseAdapter = new MyTravelsListBaseAdapter(this,
				list_travels);
		listView = (ListView)findViewById(R.id.mytravels_listview);
		listView.setAdapter(myTravelsListBaseAdapter);
		listView.setOnItemClickListener(this);

		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mytravels_btn_back:
			Log.e(TAG, "mytravels_btn_back");
			finish();
			break;
		case R.id.mytravels_btn_public:
			Log.e(TAG, "mytravels_btn_public");
			Intent intent = new Intent(this,PublishTravelsActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Emptying the list before each fetch keeps entries from being duplicated when the user
		// returns from the detail or publish screens.
		list_travels.clear();
		getMoreTravels(HttpURL.getMyTravels,MySharedPreferencesUtils.getUserId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
			case R.id.mytravels_listview:
				Log.e(TAG, "item="+position);
				Intent intent = new Intent(this, TravelsDetailsActivity.class);
				// The clicked position is used directly as an index into list_travels and its
				// AGUID is passed as the aguid extra.
				intent.putExtra("aguid", list_travels.get(position).getStr_id());
				startActivity(intent);
				break;

			default:
				break;
		}
	}
	
	
	
	
	
	/**
	 * 获取更多游记
	 */
	private void getMoreTravels(String url,String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "mypublish");
		params.addQueryStringParameter("userid",userid);

		HttpUtils http = new HttpUtils();
		// Requests give up after 10000 ms and then go to onFailure.
		http.configTimeout(10000);
		// The parameters are added as query-string values even though the request method is POST.
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// realuts is first read as a string. The literal 9 shows a failure
							// toast, and any other value is re-read as an array. If it is not an
							// array, getJSONArray throws and the catch below stops parsing.
							String realuts = jsonObj.getString("realuts");
							if (!"9".equals(realuts)) {

								JSONArray realutsArray = jsonObj.getJSONArray("realuts");

								// Example: realuts [{AGUID:a1, NAME:t, INFO:d, ADDDATE:x,
								// VIEWCOUNT:3, PRAISECOUNT:1, img:[{PHOTOPATH:p}]}] yields one
								// bean whose image list is [p].
								for (int i = 0; i < realutsArray.length(); i++) {

									JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
									TravelsBean travelsBean = new TravelsBean();
									travelsBean.setStr_id(userJsonObject.getString("AGUID"));  //游记矩阵块ID
									// Name and avatar come from the stored preferences, not the
									// response, so every entry shows the current user's pet name
									// and face path.
									travelsBean.setStr_name(MySharedPreferencesUtils.getPetName());// 名字
									travelsBean.setStr_headImagePath(MySharedPreferencesUtils.getUserface());//头像地址 
									travelsBean.setStr_title(userJsonObject.getString("NAME")); //游记标题
									travelsBean.setStr_des(userJsonObject.getString("INFO"));// 描述
									travelsBean.setStr_time(userJsonObject.getString("ADDDATE"));// 时间
									travelsBean.setStr_look(userJsonObject.getString("VIEWCOUNT"));// 浏览
									travelsBean.setStr_like(userJsonObject.getString("PRAISECOUNT"));// 点赞
															
									// Every entry must contain an img array. A missing key throws,
									// so the entries already appended stay and the later ones are
									// skipped.
									JSONArray imagesJsonArray = userJsonObject.getJSONArray("img");
									for (int j = 0; j < imagesJsonArray.length(); j++) {
										JSONObject imgJsonObject = new JSONObject(imagesJsonArray.get(j).toString());
										travelsBean.getList_gridview().add(imgJsonObject.getString("PHOTOPATH"));//游记图片地址
									}

									list_travels.add(travelsBean);
								}

							} else {
								ToastUtil.showlong(MyTravelsActivity.this, "操作失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after the failure toast and after a caught JSON error too, so
						// the adapter always gets whatever was parsed and the dialog closes.
						myTravelsListBaseAdapter.updateListView(list_travels);
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						// On a network failure the list stays as onResume cleared it, and only the
						// dialog closes and the failure toast appears.
						myProcessDialog.dismiss();
						ToastUtil.showlong(MyTravelsActivity.this, getResources().getString(R.string.toast_fail));
					}
				});
	}
}
