/*
 * Shows hot scenic spots for the current city in a pull-to-refresh list, backed by one list shared
 * with its adapter. getScenic posts the city and a page number and parses the JSON reply into
 * beans. Page "1" replaces the list; later pages are appended. The city comes from stored
 * preferences and can change three ways: the city picker result, a location fix that differs from
 * the stored city and is confirmed in a dialog, or a stored value that no longer matches the label
 * when the fragment resumes. Each of these clears the list and asks for page 1 again, while
 * pull-up load more counts pages in the pages field.
 */
package com.dorvator.pipidao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.SearchActivity;
import com.dorvator.pipidao.adapter.HomepageHotsceneryListBaseAdapter;
import com.dorvator.pipidao.bean.HomepageHotsceneryBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.homepage.CitySelectActivity;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.pulltorefresh.PullableUpScrollView;
import com.dorvator.pipidao.utils.ControlScrollViewPager;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment界面_3景点界面
 * 
 */
public class ScenicFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, LocationSource {

	/**
	 * Sent with startActivityForResult for the city picker; onActivityResult acts only on this
	 * code.
	 */
	private static final int REQUEST_CITY = 1001;
	private View view;
	private Intent intent;
	private PullableUpScrollView scrollView;
	private View contentView1;
	/**
	 * Stays "1" and is passed for first load, refresh and city change; the pages field separately
	 * counts how far load more has gone.
	 */
	private String page = "1";

	private HomepageHotsceneryListBaseAdapter homepageHotsceneryListBaseAdapter;
	private ImageView totop, search;
	private TextView city;
	/**
	 * Raised before each load-more request and lowered again on failure, so it equals the last
	 * page that loaded.
	 */
	private int pages = 1;
	private String loaccity;

	// 轮播图片
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private LinearLayout linearLayout;
	private ControlScrollViewPager viewPager;
	private ImageView close;
	/**
	 * Written by the touch listener only when scrolling has settled after the finger lifts.
	 */
	private int scrollY = 0;

	/**
	 * The adapter is given this same list object, so it is cleared and refilled in place instead
	 * of replaced.
	 */
	private List<HomepageHotsceneryBean> list_hotscenery = new ArrayList<HomepageHotsceneryBean>();
	private PullableListView listView_scenic;
	private PullToRefreshLayout pullToRefreshLayout;

	// 声明AMapLocationClient类对象定位
	private AMapLocationClient mlocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	private AMapLocationListener mLocationListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_scenic, container, false);
		scrollView = (PullableUpScrollView) view
				.findViewById(R.id.scenic_scrollview);
		// 初始化定位
		initMap();
		// Set only while null, so the first child captured stays for the life of this fragment
		// instance.
		if (contentView1 == null) {
			contentView1 = scrollView.getChildAt(0);
		}

		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.scenic_refresh_view);
		pullToRefreshLayout
				.setOnRefreshListener(new MyPullDownListener());
		//联网获取热门景区信息
		getScenic(HttpURL.getHomePage,
				MySharedPreferencesUtils.getCity(), page);

		totop = (ImageView) view.findViewById(R.id.scenic_totop);
		totop.setOnClickListener(this);
		city = (TextView) view.findViewById(R.id.scenic_tv_city);
		city.setText(MySharedPreferencesUtils.getCity());
		city.setOnClickListener(this);
		search = (ImageView) view.findViewById(R.id.scenic_search);
		search.setOnClickListener(this);
		homepageHotsceneryListBaseAdapter = new HomepageHotsceneryListBaseAdapter(getActivity(), list_hotscenery);
		listView_scenic = (PullableListView) view
				.findViewById(R.id.scenic_hotscenery_listview);
		listView_scenic.setAdapter(homepageHotsceneryListBaseAdapter);
		listView_scenic.setOnItemClickListener(this);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			private int lastY = 0;
			// Serves as msg.what to tag this listener's polling messages so handleMessage ignores
			// any other message.
			private int touchEventId = -9983761;

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Polls every 5 ms after the finger lifts: if a fling moves scrollY from 0
						// to 300 to 420, each poll sees a change, reposts and saves the new value;
						// the first poll that reads the same value as the last calls handleStop.
						if (lastY == scroller.getScrollY()) {
							handleStop(scroller);
						} else {
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId,
											scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
				}

			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 5);
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// and flings normally.
				return false;
			}

			private void handleStop(Object view) {
				scrollY = ((PullableUpScrollView) view).getScrollY();
			}
		});
		return view;
	}

	/**
	 * 切换当前城市 根据精确定位的城市信息进行选择
	 */
	public void changecity() {
		// Called after the location dialog is confirmed, which has already stored loaccity, so the
		// request below loads the located city.
		city.setText(loaccity);
		if (list_hotscenery != null) {
			list_hotscenery.clear();// 清空
			homepageHotsceneryListBaseAdapter.updateListView(list_hotscenery);
			getScenic(HttpURL.getHomePage,
					MySharedPreferencesUtils.getCity(), page);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches only when the label and the stored city differ; after onActivityResult both
		// hold the same suffixed name, so this branch does not run for a picker choice.
		if (!city.getText().toString()
				.equals(MySharedPreferencesUtils.getCity())) {
			city.setText(MySharedPreferencesUtils.getCity());
			if (list_hotscenery != null) {
				list_hotscenery.clear();// 清空
			}
			getScenic(HttpURL.getHomePage,
					MySharedPreferencesUtils.getCity(), page);
		}
		// Runs on every resume, redrawing the list even when no new request was made.
		homepageHotsceneryListBaseAdapter.updateListView(list_hotscenery);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view's location client ends with it; onCreateView starts a new one.
		mlocationClient.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CITY:
			if (resultCode == Activity.RESULT_OK) {
				// The picker must return RESULT_OK with a "city" extra; any other result code
				// leaves city and list unchanged.
				Bundle bundle = data.getExtras();
				// 获取字符串信息
				String str_city = bundle.getString("city");
				// The picked name is stored and shown with the 市 suffix, while the request below
				// sends the name without it.
				MySharedPreferencesUtils.put("sp_city", str_city + "市");
				city.setText(str_city + "市");

				if (list_hotscenery != null) {
					list_hotscenery.clear();// 清空
				}
				getScenic(HttpURL.getHomePage, str_city, page);
			}
			break;
		}
	}

	private void initMap() {
		mLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// Only a fix with error code 0 is used; any other code or a null location is
					// dropped without a message.
					if (amapLocation.getErrorCode() == 0) {
						loaccity = amapLocation.getCity();// 城市信息
						// A dialog appears only when the located city differs from the stored one;
						// the comparison calls equals on the stored value, not on loaccity.
						if (MySharedPreferencesUtils.getCity().equals(
								loaccity) == false) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setTitle("提示");
							builder.setMessage("当前定位城市为" + loaccity + ",是否切换");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.i("info", loaccity
													+ "=====================================");
											MySharedPreferencesUtils.put(
													"sp_city", loaccity);
											// Stores the located city first so that changecity,
											// which reads the stored city, requests data for it.
											changecity();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}

					}
				}
			}
		};
		// 初始化定位
		if (mlocationClient != null) {
			// Ends the old client before its reference is replaced.
			mlocationClient.onDestroy();
		}
		mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
		mlocationClient.setLocationListener(mLocationListener);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// The first start uses a single high-accuracy fix.
		mLocationOption.setOnceLocation(true);
		mlocationClient.setLocationOption(mLocationOption);

		mlocationClient.startLocation();

		// 设置定位参数
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// From here the option is set again: repeated fixes every 100000 ms (100 s), with the
		// later setNeedAddress(true) overriding the earlier false, so getCity has an address to
		// report.
		mLocationOption.setNeedAddress(false);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(false);
		// 设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(100000);
		// 设置定位同时是否需要返回地址描述
		mLocationOption.setNeedAddress(true);
		// The updated option only takes effect once it is passed back to the client, before the
		// second start.
		mlocationClient.setLocationOption(mLocationOption);
		// 异步获取定位结果
		mlocationClient.startLocation();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scenic_tv_city:
			intent = new Intent(getActivity(), CitySelectActivity.class);
			// Started for a result so the chosen city comes back through onActivityResult with
			// REQUEST_CITY.
			startActivityForResult(intent, REQUEST_CITY);
			break;
		case R.id.scenic_search:
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.scenic_totop:
			// Posting queues the scroll on the UI thread after any pending layout, so fullScroll
			// works with the measured content height.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		intent = new Intent(getActivity(), SceneryDetailActivity.class);
		// position indexes list_hotscenery directly, which holds because the adapter shows that
		// same list in order.
		intent.putExtra("aguid", list_hotscenery.get(position).getStr_id());
		intent.putExtra("city", MySharedPreferencesUtils.getCity());
		startActivity(intent);

	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position % imageViews.length]
						.setBackgroundResource(R.drawable.banner_1);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_2);
				}
			}
		}

	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private void viewpagerchange() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(4000);
						handler.post(new Runnable() {

							@Override
							public void run() {
								viewPager.setCurrentItem(viewPager
										.getCurrentItem());
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/*
	 * 获取热门景区信息
	 */
	public void getScenic(String url, String city, String page) {
		RequestParams params = new RequestParams();
		// Sent as query parameters on a POST; page is a string, "1" for the first page.
		params.addQueryStringParameter("type", "more"); // 信息类型
		params.addQueryStringParameter("city", city); // 当前定位的城市
		params.addQueryStringParameter("page", page); // 页数

		HttpUtils http = new HttpUtils();
		// Timeout is in milliseconds: 10000 means 10 seconds.
		http.configTimeout(10000); // 设置超时时间
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// 加载更多失败：页码退回，下次重新请求这一页
						if (!"1".equals(page)) {
							pages--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(result);
							// getString also accepts a JSON array and returns its text, so only a
							// scalar status of "9" counts as failure; otherwise the same key is
							// read as the array of spots.
							String realuts = jsonObj.getString("realuts");
							if ("9".equals(realuts)) { // 未成功
								ToastUtil.showlong(getActivity(), "操作失败");
								if (!"1".equals(page)) {
									pages--;
								}
							} else {
								JSONArray realutsArray = jsonObj.getJSONArray("realuts");
								// Resetting pages to 1 makes the next load more ask for page 2,
								// even after earlier pages were loaded.
								if ("1".equals(page)) { list_hotscenery.clear(); pages = 1; homepageHotsceneryListBaseAdapter.updateListView(list_hotscenery); }
								Log.e("景区详情", "增加景区评论量 reply: "
										+ responseInfo.result);
								for (int i = 0; i < realutsArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
									HomepageHotsceneryBean hotsceneryBean = new HomepageHotsceneryBean();
									// getString throws JSONException if a key is missing, which
									// ends the loop and keeps only the spots added before it.
									hotsceneryBean.setStr_id(userJsonObject.getString("AGUID")); //景区uuid
									hotsceneryBean.setStr_ImagePath(userJsonObject.getString("THUMBNAILS")); //图片缩略图
									hotsceneryBean.setStr_city(userJsonObject.getString("NAME")); // 景区名字
									hotsceneryBean.setStr_looknum(userJsonObject.getString("VIEWCOUNT")); // 浏览量
									hotsceneryBean.setStr_likenum(userJsonObject.getString("COMMENTCOUNT")); // 评论次数
									hotsceneryBean.setStr_level(userJsonObject.getString("TOURLEVEL")); // 景区等级
									// Page 1 (first load, refresh, city change) replaces the list;
									// later pages are appended.
									list_hotscenery.add(hotsceneryBean);
									homepageHotsceneryListBaseAdapter.updateListView(list_hotscenery);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 自定义下拉刷新事件
	 * 
	 */
	private class MyPullDownListener implements
			PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onLoadMore(PullToRefreshLayout arg0) {
			Log.e("info", "加载更多");
			// Example: after page 1, pages becomes 2 and "2" is sent; on failure or status "9"
			// pages drops back to 1, so the next pull asks for page 2 again.
			pages = pages + 1;
			getScenic(HttpURL.getHomePage,
					MySharedPreferencesUtils.getCity(), String
							.valueOf(pages));
			// The footer closes after a fixed 3000 ms whether or not the response has arrived.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}

		@Override
		public void onRefresh(PullToRefreshLayout arg0) {
			// Uses the page field "1", so a successful reply clears the list and resets pages
			// before refilling.
			getScenic(HttpURL.getHomePage,
					MySharedPreferencesUtils.getCity(), page);
			Log.i("info", "下拉刷新");
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Like load more, the header is closed by a fixed 3 s timer, not by the
					// response.
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		
	}

}
