/*
 * Shows a paged list of entries fetched over HTTP. The "ishomepage" extra picks either a general
 * list or one tied to a single scenery id. onCreate builds the views and requests page 1. Each
 * pull-up in onLoadMore raises mPage and requests the next page through the same fetch method,
 * whose callbacks parse the JSON into beans, append them to list_buwenming and push the list to
 * the adapter. That list is shared by the adapter, the item-click handler and a broadcast receiver
 * that patches comment and view counts in place; the receiver is registered in initView and
 * unregistered in onDestroy.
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
import com.dorvator.pipidao.adapter.HomepageMoreBuwenmingListBaseAdapter;
import com.dorvator.pipidao.bean.HomepageMoreBuwenmingBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.pulltorefresh.PullableUpScrollView;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageMoreBuwenmingActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "HomePageMoreBuwenmingActivity";

	/**
	 * Looked up and scrolled to the top in initView, and not used anywhere else in this class.
	 */
	private PullableUpScrollView scrollView;

	private Button btn_back;
	private PullableListView listView;
	private HomepageMoreBuwenmingListBaseAdapter homepageMoreBuwenmingListBaseAdapter;

	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Grows as each loaded page is appended and is never cleared here, so page N is listed below
	 * pages 1 to N-1.
	 */
	private List<HomepageMoreBuwenmingBean> list_buwenming = new ArrayList<HomepageMoreBuwenmingBean>();

	/**
	 * Next page to request, starting at 1. onLoadMore raises it before sending, and the failure
	 * paths lower it again when it is above 1, so the next pull asks for the same page.
	 */
	private int mPage = 1;

	private MyProcessDialog myProcessDialog;

	private boolean ishomepage;// 判断更多不文明行为是首页还是景点详情页
	private String aguid;// 景点id

	// 定义广播监听，实现对景点评论的更新
	private MyBroadCast myBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepagemorebuwenming);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(
				R.string.progressdialog));
		initView();
		// getExtras() is dereferenced directly, so the starting Intent must carry extras with
		// "ishomepage"; when that flag is false, "aguid" selects which scenery's list is loaded.
		Bundle bundle = getIntent().getExtras();
		ishomepage = bundle.getBoolean("ishomepage");
		if (ishomepage) {
			getHomepageMorebuwenming(HttpURL.getHomepageMorebuwenming,
					String.valueOf(mPage));
		} else {
			aguid = bundle.getString("aguid");
			getSceneryMorebuwenming(HttpURL.getMoreHotScenery, aguid,
					String.valueOf(mPage));
		}
	}

	private void initView() {
		// The null check stops a second call from registering another receiver; onDestroy sets the
		// field back to null after unregistering.
		if (myBroadCast == null) {
			myBroadCast = new MyBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dorvator.pipidao.scenerycomment");
			registerReceiver(myBroadCast, filter);
			Log.e(TAG, "开启广播");
		}

		scrollView = (PullableUpScrollView) findViewById(R.id.homepagemorebuwenming_scrollview);
		scrollView.smoothScrollTo(0, 0);

		btn_back = (Button) findViewById(R.id.homepagemorebuwenming_btn_back);
		btn_back.setOnClickListener(this);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.homepagemorebuwenming_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);

		// The adapter receives the same list instance that the fetch callbacks and the receiver
		// change.
		homepageMoreBuwenmingListBaseAdapter = new HomepageMoreBuwenmingListBaseAdapter(
				this, list_buwenming);
		listView = (PullableListView) findViewById(R.id.homepagemorebuwenming_listview);
		listView.setAdapter(homepageMoreBuwenmingListBaseAdapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagemorebuwenming_btn_back:
			Log.e(TAG, "homepagemorebuwenming_btn_back");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.homepagemorebuwenming_listview:
			// position indexes list_buwenming directly, which matches the adapter's rows because
			// both use one list.
			Log.e(TAG, "item=" + list_buwenming.get(position).getStr_id());
			Intent intent = new Intent(HomePageMoreBuwenmingActivity.this,
					BuwenmingDetailActivity.class);
			// The clicked entry's AGUID is passed to the detail screen under the key "aguid".
			intent.putExtra("aguid", list_buwenming.get(position).getStr_id());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadCast != null) {
			Log.e(TAG, "注销广播");
			unregisterReceiver(myBroadCast);
			myBroadCast = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised before the request and lowered again on failure. Example: with page 2 loaded, a
		// pull makes it 3, a failure puts it back to 2, and the next pull asks for 3 again.
		mPage++;
		if (ishomepage) {
			getHomepageMorebuwenming(HttpURL.getHomepageMorebuwenming,
					String.valueOf(mPage));
		} else {
			getSceneryMorebuwenming(HttpURL.getMoreHotScenery, aguid,
					String.valueOf(mPage));
		}
	}

	/**
	 * Requests one page for a single scenery id with type "tourunciv" and a 10000 ms timeout. The
	 * response's "realuts" key holds either a code or an array of entries, and each entry becomes
	 * a bean whose picture comes from IMAGEPATH and whose title comes from INFO.
	 */
	private void getSceneryMorebuwenming(String url, String id, String page) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "tourunciv");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("page", page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// xUtils calls this before sending; the dialog it shows is dismissed in both
					// onSuccess and onFailure.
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
							// getString returns the text of whatever value is stored, so only a
							// plain "9" takes this branch; an array falls to the else branch and
							// is read with getJSONArray.
							String realuts = jsonObj.getString("realuts");
							if ("9".equals(realuts)) {
								ToastUtil.showlong(
										HomePageMoreBuwenmingActivity.this, "操作失败");
								// Page 1 comes from onCreate rather than a pull, so there is no
								// load-more gesture to finish and no earlier page to fall back to.
								if (mPage > 1) {
									mPullToRefreshLayout.loadmoreFinish(1);
									mPage--;
								}
							} else {
								JSONArray realutsArray = jsonObj
										.getJSONArray("realuts");
								if (realutsArray.length() != 0) {
									for (int i = 0; i < realutsArray.length(); i++) {
										// A missing key in an entry throws JSONException, which is
										// caught outside the loop. Entries parsed before it stay
										// in the list, the rest of the page is skipped, and the
										// adapter is still updated below.
										JSONObject userJsonObject = new JSONObject(
												realutsArray.get(i).toString());
										HomepageMoreBuwenmingBean buwenmingBean = new HomepageMoreBuwenmingBean();
										buwenmingBean.setStr_id(userJsonObject
												.getString("AGUID"));
										buwenmingBean
												.setStr_HeadImagePath(userJsonObject
														.getString("USERFACE"));
										buwenmingBean
												.setStr_ImagePath(userJsonObject
														.getString("IMAGEPATH"));

										String petname = userJsonObject
												.getString("PETNAME");
										// getString returns JSON null as the text "null", so that
										// value becomes an empty name.
										if (petname.equals("null")) {
											buwenmingBean.setStr_name("");
										} else {
											buwenmingBean.setStr_name(petname);
										}

										buwenmingBean.setStr_date(userJsonObject
												.getString("ADDDATE"));
										buwenmingBean.setStr_look_num(userJsonObject
												.getString("VIEWCOUNT"));
										buwenmingBean
												.setStr_comment_num(userJsonObject
														.getString("COMMENTCOUNT"));
										buwenmingBean.setStr_title(userJsonObject
												.getString("INFO"));
										list_buwenming.add(buwenmingBean);
									}
								} else {
									// An empty page shows a toast but leaves mPage at the page
									// just requested.
									ToastUtil.showlong(
											HomePageMoreBuwenmingActivity.this,
											"没有更多数据");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every parse outcome, including the "9" branch and a caught
						// exception.
						if (mPage > 1) {
							// 执行加载完成的动作，因为不会自动停止，所以我们在这里停止
							mPullToRefreshLayout
									.loadmoreFinish(0);
						}
						// Hands the whole shared list to the adapter after every success, even
						// when nothing was added.
						homepageMoreBuwenmingListBaseAdapter
								.updateListView(list_buwenming);
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On page 1 nothing is rolled back; the dialog from onStart is dismissed
						// and the generic failure toast is shown.
						Log.e(TAG, "onFailure");
						// 加载更多失败：结束上拉，页码退回，下次重新请求这一页
						if (mPage > 1) {
							mPullToRefreshLayout.loadmoreFinish(1);
							mPage--;
						}
						myProcessDialog.dismiss();
						ToastUtil.showlong(
								HomePageMoreBuwenmingActivity.this,
								getResources().getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * Follows the same flow as getSceneryMorebuwenming for the general list, with type
	 * "uncivilizedlist" and showtype "-1". The code and entries sit under "results", and the
	 * picture and title come from PHOTOURL and REMARK.
	 */
	private void getHomepageMorebuwenming(String url, String page) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "uncivilizedlist");
		params.addQueryStringParameter("showtype", "-1");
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
							// Despite the variable name, this reads the "results" key that this
							// endpoint uses.
							String realuts = jsonObj.getString("results");
							if ("9".equals(realuts)) {
								ToastUtil.showlong(
										HomePageMoreBuwenmingActivity.this, "操作失败");
								if (mPage > 1) {
									mPullToRefreshLayout.loadmoreFinish(1);
									mPage--;
								}
							} else {
								JSONArray realutsArray = jsonObj
										.getJSONArray("results");
								if (realutsArray.length() != 0) {
									for (int i = 0; i < realutsArray.length(); i++) {
										JSONObject userJsonObject = new JSONObject(
												realutsArray.get(i).toString());
										HomepageMoreBuwenmingBean buwenmingBean = new HomepageMoreBuwenmingBean();
										buwenmingBean.setStr_id(userJsonObject
												.getString("AGUID"));
										buwenmingBean
												.setStr_HeadImagePath(userJsonObject
														.getString("USERFACE"));
										buwenmingBean
												.setStr_ImagePath(userJsonObject
														.getString("PHOTOURL"));

										String petname = userJsonObject
												.getString("PETNAME");
										if (petname.equals("null")) {
											buwenmingBean.setStr_name("");
										} else {
											buwenmingBean.setStr_name(petname);
										}

										buwenmingBean.setStr_date(userJsonObject
												.getString("ADDDATE"));
										buwenmingBean.setStr_look_num(userJsonObject
												.getString("VIEWCOUNT"));
										buwenmingBean
												.setStr_comment_num(userJsonObject
														.getString("COMMENTCOUNT"));
										buwenmingBean.setStr_title(userJsonObject
												.getString("REMARK"));
										list_buwenming.add(buwenmingBean);
									}
								} else {
									ToastUtil.showlong(HomePageMoreBuwenmingActivity.this, "没有更多数据");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (mPage > 1) {
							// 执行加载完成的动作，因为不会自动停止，所以我们在这里停止
							mPullToRefreshLayout
									.loadmoreFinish(0);
						}
						homepageMoreBuwenmingListBaseAdapter
								.updateListView(list_buwenming);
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
						ToastUtil.showlong(HomePageMoreBuwenmingActivity.this,
								getResources().getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * Handles the scenery-comment action. A "comment" extra of "1" writes the "num" extra into the
	 * comment count of each entry whose id equals the "bwmID" extra, "5" writes it into the view
	 * count instead, and any other value is ignored.
	 */
	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorvator.pipidao.scenerycomment")) {
				// 判断评论发送后是否成功
				if (intent.getStringExtra("comment").equals("1")) {
					String bwmId = intent.getStringExtra("bwmID");
					String num = intent.getStringExtra("num");
					for (int i = 0; i < list_buwenming.size(); i++) {
						// The loop does not stop at the first match, so every entry with that id
						// is updated and the adapter is invalidated once per match.
						if (bwmId.equals(list_buwenming.get(i).getStr_id())) {
							list_buwenming.get(i).setStr_comment_num(num);
							homepageMoreBuwenmingListBaseAdapter
									.notifyDataSetInvalidated();
						}
					}
				} else if (intent.getStringExtra("comment").equals("5")) {
					String num = intent.getStringExtra("num");
					String bwmId = intent.getStringExtra("bwmID");
					for (int i = 0; i < list_buwenming.size(); i++) {
						if (bwmId.equals(list_buwenming.get(i).getStr_id())) {
							list_buwenming.get(i).setStr_look_num(num);
							homepageMoreBuwenmingListBaseAdapter
									.notifyDataSetInvalidated();
						}
					}
				}
			}
		}

	}
}
