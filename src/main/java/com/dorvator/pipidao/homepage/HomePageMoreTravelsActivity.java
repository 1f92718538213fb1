/*
 * Shows a paged list of featured travel notes and opens a note's detail screen on tap. initView
 * registers a receiver, wires the views and builds the adapter over list_travels, and then
 * onCreate requests page 1. Each pull-up in onLoadMore advances mPage and calls getMoreTravels,
 * whose callback appends parsed TravelsBean objects and hands the list to the adapter. The
 * receiver is registered once and unregistered in onDestroy. It edits the view and like counts of
 * rows already in list_travels when a matching broadcast arrives.
 */
package com.dorvator.pipidao.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.HomepageMoreTravelsListBaseAdapter;
import com.dorvator.pipidao.bean.TravelsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页更多游记
 *
 */
public class HomePageMoreTravelsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	private static final String TAG = "HomePageMoreTravelsActivity";

	private Button btn_back;
	private PullToRefreshLayout mPullToRefreshLayout;
	private PullableListView listView;
	private MyProcessDialog myProcessDialog;
	private HomepageMoreTravelsListBaseAdapter homepageMoreTravelsListBaseAdapter;
	
	/**
	 * Rows shown by the list. The HTTP callback appends each page here, and MyBroadCast changes
	 * counts in place by matching ids.
	 */
	private List<TravelsBean> list_travels = new ArrayList<TravelsBean>();
	/**
	 * Last page requested, starting at 1; the callbacks treat a value above 1 as a pull-up in
	 * progress and finish or roll it back only then.
	 */
	private int mPage = 1;
	/**
	 * Non-null while the receiver is registered; the null check in initView prevents a second
	 * registration, and onDestroy clears it after unregistering.
	 */
	private MyBroadCast myBroadCast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepagemoretravels);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		// Here initView runs before the first request, so the views and adapter used by the
		// callbacks already exist when the request is sent.
		initView();
		getMoreTravels(HttpURL.getMoreTravels,String.valueOf(mPage));
	}
	
	private void initView(){
		if (myBroadCast == null) {
			myBroadCast = new MyBroadCast();
			IntentFilter intentFilter =new IntentFilter();
			// Only this one action is received; MyBroadCast tells events apart by the "comment"
			// extra.
			intentFilter.addAction("com.dorvator.pipidao.scenerycomment");
			registerReceiver(myBroadCast, intentFilter);
			Log.e(TAG, "开启广播");
		}
		
		btn_back = (Button) findViewById(R.id.homepagemoretravels_btn_back);
		btn_back.setOnClickListener(this);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.homepagemoretravels_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		homepageMoreTravelsListBaseAdapter = new HomepageMoreTravelsListBaseAdapter(this, list_travels);
		listView = (PullableListView) findViewById(R.id.homepagemoretravels_listview);
		listView.setAdapter(homepageMoreTravelsListBaseAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagemoretravels_btn_back:
			Log.e(TAG, "homepagemoretravels_btn_back");
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.homepagemoretravels_listview:
			Log.e(TAG, "item="+list_travels.get(position).getStr_id());
			Intent intent = new Intent(this,TravelsDetailsActivity.class);
			// The three extras come from the tapped row: its AGUID, the author's PetName and the
			// UserFace image path.
			intent.putExtra("aguid", list_travels.get(position).getStr_id());
			intent.putExtra("petname", list_travels.get(position).getStr_name());
			intent.putExtra("userface", list_travels.get(position).getStr_headImagePath());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadCast != null) {
			Log.e(TAG, "注销广播");
			// Unregistering pairs with the registration in initView; Android reports a receiver
			// still registered after onDestroy as leaked.
			unregisterReceiver(myBroadCast);
			myBroadCast = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	
	//加载更多
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page advances before the request and is rolled back on failure, so the next pull
		// requests the same page again.
		mPage = mPage+1;
		getMoreTravels(HttpURL.getMoreTravels,String.valueOf(mPage));
	}
	
	//http获取更多精选游记
	private void getMoreTravels(String url,String page){
		RequestParams params = new RequestParams();
		// The query carries type=more and the page as text, e.g. "1" for the first load; the POST
		// times out after 10 seconds.
		params.addQueryStringParameter("type", "more");
		params.addQueryStringParameter("page", page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG , "onStart");
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// realuts is first read as text: "9" reports a failure and "-1" no more data.
					// Anything else is parsed as the array of notes, because getString renders an
					// array as JSON text that matches neither code.
					String realuts = jsonObj.getString("realuts");
					if("9".equals(realuts)){
						ToastUtil.showlong(HomePageMoreTravelsActivity.this, "操作失败");
						// Only a pull-up page (mPage > 1) is closed with status 1 and stepped
						// back, e.g. 2 to 1.
						if (mPage > 1) {
							mPullToRefreshLayout.loadmoreFinish(1);
							mPage--;
						}
					}else if (!"-1".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							TravelsBean travelsBean = new TravelsBean();
							travelsBean.setStr_id(userJsonObject.getString("AGUID"));
							travelsBean.setStr_name(userJsonObject.getString("PetName"));
							travelsBean.setStr_headImagePath(userJsonObject.getString("UserFace"));
							travelsBean.setStr_title(userJsonObject.getString("NAME"));
							travelsBean.setStr_des(userJsonObject.getString("INFO"));
							travelsBean.setStr_time(userJsonObject.getString("ADDDATE"));
							travelsBean.setStr_look(userJsonObject.getString("VIEWCOUNT"));
							// Counts are stored as strings; MyBroadCast later parses this like
							// count as an int to add one.
							travelsBean.setStr_like(userJsonObject.getString("PRAISECOUNT"));
							// Each note's img array is reduced to its PHOTOPATH strings and
							// appended in order to the bean's grid list; a note without an img key
							// raises JSONException and ends parsing at that note.
							JSONArray imagesJsonArray = userJsonObject.getJSONArray("img");
							for (int j = 0; j < imagesJsonArray.length(); j++) {
								JSONObject imgJsonObject = new JSONObject(imagesJsonArray.get(j).toString());
								travelsBean.getList_gridview().add(imgJsonObject.getString("PHOTOPATH"));
							}
							
							list_travels.add(travelsBean);
						}
					}else {
						ToastUtil.showlong(HomePageMoreTravelsActivity.this, "没有更多数据");
					}
				} catch (JSONException e) {
					// On a parse error, notes added before the failing one remain, and the code
					// below still refreshes the list and closes the dialog.
					e.printStackTrace();
				}
				// Status 0 ends a successful pull-up; the first load started none.
				if (mPage > 1) {
				mPullToRefreshLayout.loadmoreFinish(0);
				}
				homepageMoreTravelsListBaseAdapter.updateListView(list_travels);
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// 加载更多失败：结束上拉，页码退回，下次重新请求这一页
				if (mPage > 1) {
					mPullToRefreshLayout.loadmoreFinish(1);
					mPage--;
				}
				myProcessDialog.dismiss();
				ToastUtil.showlong(HomePageMoreTravelsActivity.this ,getResources().getString(R.string.toast_fail));
			}
			
		});
	}
	
	//精选游记点赞或观看广播
		class MyBroadCast extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "comment" extra selects the update. Rows are found by comparing the
				// "sceneryId" extra with each row's AGUID.
				if (intent.getAction().equals("com.dorvator.pipidao.scenerycomment")) {
					if (intent.getStringExtra("comment").equals("3")) {
						// Comment "3" carries the new view count in "num", which replaces the
						// row's count exactly as received.
						String num = intent.getStringExtra("num");
						String sceneryId = intent.getStringExtra("sceneryId");
						for (int i = 0; i < list_travels.size(); i++) {
							if (sceneryId.equals(list_travels.get(i).getStr_id())) {
								list_travels.get(i).setStr_look(num);
								// notifyDataSetInvalidated runs once for each matching row so the
								// list redraws with the new count.
								homepageMoreTravelsListBaseAdapter.notifyDataSetInvalidated();
							}
						}
					}
					else if (intent.getStringExtra("comment").equals("6")) {
						String sceneryId = intent.getStringExtra("sceneryId");
						for (int i = 0; i < list_travels.size(); i++) {
							if (sceneryId.equals(list_travels.get(i).getStr_id())) {
								// Comment "6" adds one like locally, e.g. "12" becomes "13", with
								// no server request.
								list_travels.get(i).setStr_like(String.valueOf(Integer.parseInt(list_travels.get(i).getStr_like())+1));
								homepageMoreTravelsListBaseAdapter.notifyDataSetInvalidated();
							}
						}
					}
				}
				
			}
			
		}


}
