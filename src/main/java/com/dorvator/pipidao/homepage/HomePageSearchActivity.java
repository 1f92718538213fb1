/*
 * Runs a keyword search for scenery destinations and shows the results in a pull-to-refresh list.
 * The search button resets paging and requests page 1, pull-up asks for the next page, and
 * getScenerySearch posts the request and appends each parsed result to list_search. The page
 * counter mPage is shared by these paths: a value above 1 marks a load-more, and on a failed
 * load-more it is stepped back so the same page is asked for again. Tapping a row opens
 * SceneryDetailActivity with that row's id as the "aguid" extra.
 */
package com.dorvator.pipidao.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageSearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final String TAG = "HomePageSearchActivity";
	/**
	 * The same list instance is handed to the adapter in initView and to updateListView, and
	 * results from later pages are appended to it.
	 */
	private List<HomepageSearchBean> list_search = new ArrayList<HomepageSearchBean>();	//数据源实体
	private EditText et_search;
	private Button btn_back, btn_search;
	private TextView tv_nosearch;
	/**上下拉*/
	private PullToRefreshLayout mPullToRefreshLayout;
	private PullableListView listView;
	private HomepageSearchListBaseAdapter homepageSearchListBaseAdapter;
	/**
	 * One-based page number; values above 1 mean the current request is a pull-up load, which
	 * decides whether loadmoreFinish is called.
	 */
	private int mPage = 1;	//页数
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepagesearch);
		myProcessDialog = new MyProcessDialog(this, getResources().getString((R.string.progressdialog)));
		initView();
	}
	private void initView(){
		btn_back = (Button) findViewById(R.id.homepagesearch_btn_back);
		btn_back.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.homepagesearch_btn_search);
		btn_search.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.homepagesearch_et_search);
		tv_nosearch = (TextView) findViewById(R.id.homepagesearch_tv_nosearch);
		/**上下拉*/
		mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.homepagesearch_refresh_view));
		mPullToRefreshLayout.setOnRefreshListener(this);
		homepageSearchListBaseAdapter = new HomepageSearchListBaseAdapter(this, list_search);
		listView = ((PullableListView) findViewById(R.id.homepagesearch_listview));
		listView.setAdapter(homepageSearchListBaseAdapter);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagesearch_btn_back:	//返回
			Log.e(TAG, "homepagesearch_btn_back");
			finish();
			break;
		case R.id.homepagesearch_btn_search:	//搜索
			Log.e(TAG, "homepagesearch_btn_search");
			// Blank or whitespace-only text sends no request and leaves the current results in
			// place.
			if(!"".equals(et_search.getText().toString().trim())){	//判断文本框有搜索值
				// The old results are cleared before the request, so a failed new search leaves
				// the list empty.
				list_search.clear();	//清除数据源
				mPage = 1;
				getScenerySearch(HttpURL.getScenerySearch, et_search.getText().toString().trim(), String.valueOf(mPage));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.homepagesearch_listview:	//listview子项
			Log.e(TAG, "item=" + list_search.get(position).getStr_id());
			Intent intent = new Intent(this, SceneryDetailActivity.class);	//跳转
			intent.putExtra("aguid", list_search.get(position).getStr_id());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {	//刷新
		Log.e(TAG, "刷新 执行访问服务端方法");
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				mPullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {	//加载
		Log.e(TAG, "加载更多");
		// The page advances before the request and is stepped back on failure, not on "-1". The
		// keyword is re-read from the box, so edited text is used for the next page.
		mPage++;
		getScenerySearch(HttpURL.getScenerySearch, et_search.getText().toString().trim(), String.valueOf(mPage));
	}
	/**
	 * All three values go in the query string even though the method is POST; the timeout is 10000
	 * ms.
	 */
	private void getScenerySearch(String url, String keyword, String page){	//搜索
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "search");
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("page", page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				// The dialog shown here is dismissed at the end of onSuccess and in onFailure.
				myProcessDialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+ responseInfo.result);
				String json = responseInfo.result;
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString also works when "realuts" is an array, so the status codes can be
					// tested before the array is read.
					String realuts = jsonObj.getString("realuts");
					if("9".equals(realuts)){
						ToastUtil.showlong(HomePageSearchActivity.this, "操作失败");
						if(mPage > 1){
							mPullToRefreshLayout.loadmoreFinish(1);
							mPage--;
						}
					}else if("-1".equals(realuts)){
						ToastUtil.showlong(HomePageSearchActivity.this, "没有更多数据");
					}else{
						// Any other non-array value makes this throw JSONException, which is
						// caught below, so nothing is added to the list.
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");	//JSONArray数组
						if(realutsArray.length() == 0){	//判断是否为空集合
							tv_nosearch.setVisibility(View.VISIBLE);
						}else{
							tv_nosearch.setVisibility(View.GONE);
						}
						for(int i = 0; i < realutsArray.length(); i++){	//循环遍历JSONArray数组
							// Each element is turned back into text and parsed again as its own
							// object.
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							HomepageSearchBean searchBean = new HomepageSearchBean();
							searchBean.setStr_id(userJsonObject.getString("AGUID"));	//旅游目的地ID
							String enname = userJsonObject.getString("ENNAME");	//英文名
							// The literal text "null" is blanked, so NAME "A" with ENNAME "null"
							// becomes "A " instead of "A null".
							if(enname.equals("null")){
								enname = "";
							}
							searchBean.setStr_name(userJsonObject.getString("NAME") + " " + enname);	//旅游目的地名称
							String address = userJsonObject.getString("ADDRESS");
							if(address.equals("null")){
								address = "";
							}
							searchBean.setStr_addr(address);	//地址
							searchBean.setStr_ImagePath(userJsonObject.getString("THUMBNAILS"));
							list_search.add(searchBean);	//赋值给集合
							// Called once for each parsed item, always with the same list
							// instance.
							homepageSearchListBaseAdapter.updateListView(list_search);	//刷新适配器数据
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Page 1 comes from the search button, not a pull-up, so there is no load-more to
				// end.
				if(mPage > 1){
					// 千万别忘了告诉控件加载完毕了哦！
					mPullToRefreshLayout.loadmoreFinish(0);
				}
				myProcessDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// 加载更多失败：结束上拉，页码退回，下次重新请求这一页
				if(mPage > 1){
					mPullToRefreshLayout.loadmoreFinish(1);
					mPage--;
				}
				myProcessDialog.dismiss();
				ToastUtil.showlong(HomePageSearchActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
