/*
 * Searches scenic spots by keyword and pages through the results in a pull-to-refresh list, and
 * tapping a row opens the detail screen with that spot's ID. searchScenic posts a "lookup" request
 * carrying the keyword and a page number. It then parses the reply into SearchScenicBean rows in
 * the shared list, replacing them for page 1 and appending for later pages. The page field is
 * advanced by load-more, reset to 1 by a new search or a resume, and stepped back when a request
 * fails. Pull-down refresh does not query the server and only closes the refresh indicator after
 * three seconds.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.adapter.SearchAdapter;
import com.dorvator.pipidao.bean.SearchScenicBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.pulltorefresh.PullableUpScrollView;
import com.dorvator.pipidao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索景点
 * 
 * 
 */
public class SearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{

	private Button back;
	private Button button;//　筛选
	private EditText search;//　筛选内容
	private PullableListView listView;
	private SearchAdapter adapter;
	private PullableUpScrollView scrollView;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * 1-based number of the last requested page, kept in the field so that onLoadMore can ask for
	 * the next one and onFailure can undo the step.
	 */
	private int page = 1;
	private List<SearchScenicBean> list = new ArrayList<>();
	/**
	 * Holds the keyword of the last tapped search. It stays null until the search button is first
	 * pressed, and onResume and onLoadMore reuse whatever it holds.
	 */
	private String scenic;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		search = (EditText) findViewById(R.id.scenic_et_search);
		button = (Button) findViewById(R.id.scenic_bt_search);
		listView = (PullableListView) findViewById(R.id.search_listview);
		listView.setOnItemClickListener(this);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.scenic_refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		scrollView = (PullableUpScrollView) findViewById(R.id.search_scrollview);
		back = (Button) findViewById(R.id.search_back);
		back.setOnClickListener(this);
		button.setOnClickListener(this);
		adapter=new SearchAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list, which onResume and every page-1 reply clear and refill.
		Intent intent = new Intent(SearchActivity.this, SceneryDetailActivity.class);
		intent.putExtra("aguid", list.get(position).getId());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads from page "1"; the rows on screen go with the cleared list.
		list.clear();
		adapter.updateListView(list);
		page = 1;
		searchScenic(HttpURL.getScenerySearch, scenic, "1");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			adapter.clear();
			finish();
			break;
		case R.id.scenic_bt_search:
			InputMethodManager imm = (InputMethodManager) getSystemService(SearchActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   //强制隐藏键盘
			
			scenic = search.getText().toString().trim();
			page = 1;
			searchScenic(HttpURL.getScenerySearch, scenic, "1");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索景点
	 * 
	 * @param url
	 * @param scenic
	 *            搜索的那个关键词
	 * @param page
	 *            页码
	 */
	private void searchScenic(String url, String scenic, String page) {
		// The page string is sent under the "city" key. The callback below compares this
		// parameter, not the page field, so a reply is judged by the page it was requested for
		// even if the field has moved on since.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "lookup");
		params.addQueryStringParameter("keyword", scenic);
		params.addQueryStringParameter("city", page);
		Log.i("page", "page==" + page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Page 1 replaces the list; load-more pages are appended.
						if("1".equals(page)) {
							list.clear();
						}
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String realuts = jsonObj.getString("realuts");
							if (realuts != null) {
								JSONArray realutsArray = jsonObj
										.getJSONArray("realuts");
								Log.i("搜索景点信息",""+realutsArray);
								for (int i=0;i<realutsArray.length();i++) {
								
									JSONObject userJsonObject = new JSONObject(
											realutsArray.get(i).toString());
									SearchScenicBean sc = new SearchScenicBean();
									sc.setId(userJsonObject.getString("ID"));// 该景点的id
									sc.setImagepath(userJsonObject.getString("IMAGEPATH"));// 图片
									sc.setName(userJsonObject.getString("NAME"));// 景点的名称
									sc.setViewcount(userJsonObject.getString("VIEWCOUNT"));// 查看数
									sc.setCommentcount(userJsonObject.getString("COMMENTCOUNT"));// 评论数
									list.add(sc);
									// Called once per item with the same list, and once more
									// after the loop, so that a search with no match clears the rows.
									adapter.updateListView(list);
								}
								adapter.updateListView(list);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// 加载更多失败：页码退回，下次重新请求这一页
						if (SearchActivity.this.page > 1) {
							SearchActivity.this.page--;
						}
						ToastUtil.showlong(SearchActivity.this, getResources().getString(R.string.toast_fail));
					}
				});
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SearchActivity.this.pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is increased before the request is sent, and the indicator closes after three
		// seconds whether or not the reply has arrived, so a slow reply may still append rows
		// after that.
		page ++;
		searchScenic(HttpURL.getScenerySearch, scenic, String.valueOf(page));
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SearchActivity.this.pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}
}
