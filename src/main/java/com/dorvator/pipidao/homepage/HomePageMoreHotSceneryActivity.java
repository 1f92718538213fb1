/*
 * Shows a paged list of hot scenery spots for the city from MySharedPreferencesUtils.getCity() and
 * opens a spot's detail screen on tap. onCreate requests page 1, and initView wires the back
 * button, the pull-to-refresh layout and the list. Each pull-up in onLoadMore bumps mPage and
 * calls getMoreHotScenery. That method's callback appends parsed beans to list_search and hands
 * the list to the adapter. mPage and list_search are shared between the pull handler and the HTTP
 * callbacks, which roll mPage back when a page fails.
 */
package com.dorvator.pipidao.homepage;

import android.content.Intent;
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
import com.dorvator.pipidao.adapter.HomepageSearchListBaseAdapter;
import com.dorvator.pipidao.bean.HomepageSearchBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页更多热推景点
 *
 */
public class HomePageMoreHotSceneryActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	private static final String TAG = "HomePageMoreHotSceneryActivity";

	private Button btn_back;
	private PullToRefreshLayout mPullToRefreshLayout;
	private PullableListView listView;
	private MyProcessDialog myProcessDialog;
	private HomepageSearchListBaseAdapter homepageSearchListBaseAdapter;
	
	/**
	 * Rows shown by the list; the adapter is built on this same list, and each successful page
	 * appends to it, so it grows across pages.
	 */
	private List<HomepageSearchBean> list_search = new ArrayList<HomepageSearchBean>();
	/**
	 * Number of the last page requested, starting at 1; a value above 1 means a pull-up is in
	 * progress, which is why the callbacks finish the load-more animation or roll back only when
	 * mPage > 1.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepagemorehotscenery);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		// The request is sent before initView runs; its callbacks use mPullToRefreshLayout and the
		// adapter that initView creates.
		getMoreHotScenery(HttpURL.getMoreHotScenery,MySharedPreferencesUtils.getCity(),String.valueOf(mPage));
		initView();
	}
	
	private void initView(){
		btn_back = (Button) findViewById(R.id.homepagemorehotsenery_btn_back);
		btn_back.setOnClickListener(this);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.homepagemorehotsenery_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		// The adapter receives list_search itself; rows appended by the callback reach the screen
		// through updateListView.
		homepageSearchListBaseAdapter = new HomepageSearchListBaseAdapter(this, list_search);
		listView = (PullableListView) findViewById(R.id.homepagemorehotsenery_listview);
		listView.setAdapter(homepageSearchListBaseAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagemorehotsenery_btn_back:
			Log.e(TAG, "homepagemorehotsenery_btn_back");
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.homepagemorehotsenery_listview:
			// position indexes list_search directly, and that row's AGUID goes to
			// SceneryDetailActivity as the "aguid" extra.
			Log.e(TAG, "item="+list_search.get(position).getStr_id());
			Intent intent = new Intent(this,SceneryDetailActivity.class);
			intent.putExtra("aguid", list_search.get(position).getStr_id());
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
		// The page number advances before the request. A failure rolls it back, so the next pull
		// asks for the same page again; on "-1" it stays, and the next pull asks for the page after.
		mPage = mPage+1;
		getMoreHotScenery(HttpURL.getMoreHotScenery,MySharedPreferencesUtils.getCity(),String.valueOf(mPage));
	}
	
	//获取更多热推景点入口
	private void getMoreHotScenery(String url,String str_city,String page){
		// The query carries type=more, the city and the page number as text, e.g. page "2" after
		// the first pull-up; it is sent as a POST with a 10-second timeout.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "more");
		params.addQueryStringParameter("city", str_city);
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
					// realuts is first read as text: "9" means the operation failed and "-1" means
					// no more data. Any other value is parsed as the array of spots, because
					// getString renders an array as JSON text that matches neither code.
					String realuts = jsonObj.getString("realuts");
					if("9".equals(realuts)){
						ToastUtil.showlong(HomePageMoreHotSceneryActivity.this, "操作失败");
						// A failed pull-up page ends the pull with status 1 and steps mPage back,
						// e.g. 3 to 2; page 1 has no pull-up in progress and is left as is.
						if (mPage > 1) {
							mPullToRefreshLayout.loadmoreFinish(1);
							mPage--;
						}
					}else if (!"-1".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							HomepageSearchBean searchBean = new HomepageSearchBean();
							searchBean.setStr_id(userJsonObject.getString("AGUID"));
							// The display name joins both names with a space, e.g. NAME "A" and
							// ENNAME "B" give "A B".
							searchBean.setStr_name(userJsonObject.getString("NAME") + " " + userJsonObject.getString("ENNAME"));
							String address = userJsonObject.getString("ADDRESS");
							// A JSON null address comes back from getString as the text "null",
							// which is shown as an empty address instead.
							if (address.equals("null")) {
								address = "";
							}
							searchBean.setStr_addr(address);
							searchBean.setStr_ImagePath(userJsonObject.getString("THUMBNAILS"));
							
							list_search.add(searchBean);
						}
					}else {
						ToastUtil.showlong(HomePageMoreHotSceneryActivity.this, "没有更多数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Status 0 ends a successful pull-up; the first load (page 1) never started one.
				if (mPage > 1) {
				mPullToRefreshLayout.loadmoreFinish(0);
				}
				homepageSearchListBaseAdapter.updateListView(list_search);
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
				ToastUtil.showlong(HomePageMoreHotSceneryActivity.this ,getResources().getString(R.string.toast_fail));
			}
			
		});
		
	}
}
