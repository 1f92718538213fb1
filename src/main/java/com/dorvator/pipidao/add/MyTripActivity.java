/*
 * Shows the user's trips in a pull-to-refresh list whose rows come from four entries built in
 * onCreate. Tapping a row logs its id and opens TripDetailActivity. Pulling to load more only ends
 * the loading state after three seconds, and pulling to refresh does nothing.
 */
package com.dorvator.pipidao.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.MytripListBaseAdapter;
import com.dorvator.pipidao.bean.MytripBean;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class MyTripActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	private static final String TAG="MyTripActivity";

	private PullToRefreshLayout mPullToRefreshLayout;
	private PullableListView listView;
	private MytripListBaseAdapter mytripListBaseAdapter;

	private Button btn_back;
	
	/**
	 * Backing list handed to the adapter; it is filled before initView creates the adapter, so the
	 * rows appear on first layout.
	 */
	private List<MytripBean> list_trip=new ArrayList<MytripBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrip);
		
		// Four entries with ids "0" to "3", each with the same name and date.
		for(int i=0;i<4;i++){
			MytripBean mytripBean=new MytripBean();
			mytripBean.setStr_id(""+i);
			mytripBean.setStr_name("春游");
			mytripBean.setStr_date("2016-01-01");
			list_trip.add(mytripBean);
		}
		initView();
	}

	private void initView() {
		btn_back=(Button)findViewById(R.id.mytrip_btn_back);
		btn_back.setOnClickListener(this);
		
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.mytrip_refresh_view);
		// The activity receives both the refresh and the load-more callbacks from the layout.
		mPullToRefreshLayout.setOnRefreshListener(this);
		
		mytripListBaseAdapter=new MytripListBaseAdapter(MyTripActivity.this, list_trip);
		listView=(PullableListView)findViewById(R.id.mytrip_listview);
		listView.setAdapter(mytripListBaseAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mytrip_btn_back:
				Log.e(TAG, "mytrip_btn_back");
				finish();
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list_trip directly, so the list and the adapter
		// must stay in the same order.
		switch(parent.getId()){
		case R.id.mytrip_listview:
			Log.e(TAG, "item="+list_trip.get(position).getStr_id());
			
			// The intent carries no extras, so the detail screen gets nothing that says which trip
			// was tapped.
			Intent intent=new Intent(MyTripActivity.this,TripDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		Log.e(TAG, "加载更多");
		// 3秒后结束加载
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				mPullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}
}
