/*
 * Shows a paged list of guides for the city stored in MySharedPreferencesUtils, fetched over HTTP.
 * onCreate builds the views and requests page 1. Each pull-up in onLoadMore raises mPage and
 * requests the next page through getAllGuide, whose callbacks append parsed beans to list_guide
 * and hand the list to the adapter. Tapping a row opens the detail screen with that guide's id.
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
import com.dorvator.pipidao.adapter.HomepageMoreGuideListBaseAdapter;
import com.dorvator.pipidao.bean.HomepageMoreGuideBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageMoreGuideActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "HomePageMoreGuideActivity";

	private Button btn_back;
	private PullableListView listView;
	private HomepageMoreGuideListBaseAdapter homepageMoreGuideListBaseAdapter;

	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Shared with the adapter and indexed by onItemClick; each loaded page is appended and the
	 * list is never cleared here.
	 */
	private List<HomepageMoreGuideBean> list_guide = new ArrayList<HomepageMoreGuideBean>();

	/**
	 * Next page to request. It is raised in onLoadMore before sending and lowered on the failure
	 * paths when above 1, so a failed page is requested again on the next pull.
	 */
	private int mPage = 1;

	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepagemoreguide);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(
				R.string.progressdialog));
		initView();
		// The city is read at each request, so a changed city applies from the next page while
		// earlier pages stay listed.
		getAllGuide(HttpURL.getAllGuide, MySharedPreferencesUtils.getCity(), String.valueOf(mPage));
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.homepagemoreguide_btn_back);
		btn_back.setOnClickListener(this);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.homepagemoreguide_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);

		homepageMoreGuideListBaseAdapter = new HomepageMoreGuideListBaseAdapter(
				this, list_guide);
		listView = (PullableListView) findViewById(R.id.homepagemoreguide_listview);
		listView.setAdapter(homepageMoreGuideListBaseAdapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagemoreguide_btn_back:
			Log.e(TAG, "homepagemoreguide_btn_back");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.homepagemoreguide_listview:
			Log.e(TAG, "item=" + list_guide.get(position).getStr_id());
			Intent intent = new Intent(HomePageMoreGuideActivity.this,
					GuideDetailActivity.class);
			intent.putExtra("guideId", list_guide.get(position).getStr_id());
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		mPage++;
		getAllGuide(HttpURL.getAllGuide, MySharedPreferencesUtils.getCity(), String.valueOf(mPage));
	}

	/**
	 * Posts type "list" with the city and page, using a 10000 ms timeout. The "results" key
	 * carries either a code ("9" gives the failure toast, "-1" the no-more-data toast) or an array
	 * of guide objects. onStart shows the dialog, and both onSuccess and onFailure dismiss it.
	 */
	private void getAllGuide(String url, String city, String page) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "list");
		params.addQueryStringParameter("city", city);
		params.addQueryStringParameter("page", page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							// 以下格式根据后天接口返回数据而定
							JSONObject jsonObj = new JSONObject(json);
							String realuts = jsonObj.getString("results");
							if ("9".equals(realuts)) {
								ToastUtil.showlong(
										HomePageMoreGuideActivity.this, "操作失败");
								if (mPage > 1) {
									mPullToRefreshLayout.loadmoreFinish(1);
									mPage--;
								}
							} else if("-1".equals(realuts)){
								ToastUtil.showlong(HomePageMoreGuideActivity.this, "没有更多数据");
							} else{
								JSONArray realutsArray = jsonObj
										.getJSONArray("results");
								for (int i = 0; i < realutsArray.length(); i++) {
									// A missing key, or a GUIDEIMGS value that is not an array,
									// throws JSONException, which is caught outside the loop;
									// guides already parsed from the page are kept and later ones
									// are dropped.
									JSONObject userJsonObject = new JSONObject(
											realutsArray.get(i).toString());
									HomepageMoreGuideBean guideBean = new HomepageMoreGuideBean();
									guideBean.setStr_id(userJsonObject
											.getString("AGUID"));
									String name = userJsonObject.getString("REALNAME");
									// getString returns JSON null as the text "null", which is
									// shown as an empty field.
									if (name.equals("null")) {
										guideBean.setStr_name("");
									} else {
										guideBean.setStr_name(name);
									}

									String age = userJsonObject.getString("GUIDEAGE");
									if (age.equals("null")) {
										guideBean.setStr_age("");
									} else {
										guideBean.setStr_age(age);
									}
									String score = userJsonObject
											.getString("TOTALSCORE");
									// A null or empty score is shown as "0分". Otherwise "#.0"
									// keeps one decimal and drops a zero integer part: 4.56 gives
									// "4.6分", 5 gives "5.0分" and 0.5 gives ".5分".
									if (score.equals("null") || score.equals("")) {
										guideBean.setStr_score("0分");
									} else {
										double d_score = Double.valueOf(score);
										DecimalFormat df = new DecimalFormat("#.0");
										guideBean.setStr_score(df.format(d_score) + "分");
									}

									// Only the first image's IMGPATH is used; with an empty array
									// the bean's image path stays unset.
									JSONArray guideimagesJsonArray = userJsonObject.getJSONArray("GUIDEIMGS");
									if(guideimagesJsonArray.length()>0){
										JSONObject giJsonObject = new JSONObject(guideimagesJsonArray.get(0).toString());
										guideBean.setStr_ImagePath(giJsonObject.getString("IMGPATH"));
									}
									list_guide.add(guideBean);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Page 1 comes from onCreate with no pull gesture to finish, so only later
						// pages call loadmoreFinish here.
						if (mPage > 1) {
							// 执行加载完成的动作，因为不会自动停止，所以我们在这里停止
							mPullToRefreshLayout.loadmoreFinish(0);
						}
						homepageMoreGuideListBaseAdapter
								.updateListView(list_guide);
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On page 1 the dialog is dismissed and the failure toast shown, and mPage
						// stays 1.
						Log.e(TAG, "onFailure");
						// 加载更多失败：结束上拉，页码退回，下次重新请求这一页
						if (mPage > 1) {
							mPullToRefreshLayout.loadmoreFinish(1);
							mPage--;
						}
						myProcessDialog.dismiss();
						ToastUtil.showlong(HomePageMoreGuideActivity.this,
								getResources().getString(R.string.toast_fail));
					}
				});
	}
}
