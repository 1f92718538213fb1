/*
 * Shows the detail screen for one record whose key arrives as the "aguid" intent extra, along with
 * its photos, its comments and a box for posting a comment. onCreate sends three separate POST
 * requests whose callbacks fill the screen: details and photos, the first comment page, and a
 * view-count increment. The details callback builds a photo ViewPager with dot indicators and
 * starts a background thread that advances the pager through viewHandler. The thread, the handler
 * and the page listener share the index in what, the touch listener pauses the thread through
 * isContinue, and onDestroy stops it through destroyed. Pull-up paging steps mPage, and a
 * successful post clears the comments and reloads page 1.
 */
package com.dorvator.pipidao.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.BuwenmingDetailListBaseAdapter;
import com.dorvator.pipidao.bean.BuwenmingDetailBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableUpScrollView;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.MyListView;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 不文明详情
 */
public class BuwenmingDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final String TAG = "BuwenmingDetailActivity";

	private Button btn_back, btn_comment;

	private EditText et_report;

	private RoundImageView iv_head;

	private TextView tv_name, tv_date, tv_comment, tv_comment_num,tv_look_num;

	/**
	 * Backing list shared with the list adapter. Each comment page is appended to it, and it is
	 * cleared only after a comment is posted successfully.
	 */
	private List<BuwenmingDetailBean> list_comment = new ArrayList<BuwenmingDetailBean>();

	private MyListView listView;
	
	private BuwenmingDetailListBaseAdapter buwenmingDetailListBaseAdapter;

	private PullableUpScrollView scrollView;

	private PullToRefreshLayout mPullToRefreshLayout;

	private MyProcessDialog myProcessDialog;

	/**
	 * One ImageView per photo, filled by the details response and handed to AdvAdapter. Its size
	 * also sets how many dots are built.
	 */
	private List<View> advPics = new ArrayList<View>();

	private AdvAdapter adapter;

	/**
	 * Dot indicators, one per pager page. They stay null until the details response is handled,
	 * and both whatOption and onPageSelected index into them.
	 */
	private ImageView[] imageViews = null;

	private ImageView imageView = null;

	private ViewPager viewPager = null;

	/**
	 * Index of the page to show next. It is written by the rotation thread and by onPageSelected
	 * on the main thread, hence the atomic type.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	/**
	 * Cleared while a finger is down or moving on the pager so the rotation thread stops posting
	 * page changes, and set again on release.
	 */
	private boolean isContinue = true;

	/**
	 * Set in onDestroy, so that the rotation thread ends and lets the activity go.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Full photo URLs (HttpURL.IP plus PHOTOPATH), copied into imagesUrl once the details response
	 * is parsed.
	 */
	private List<String> list_imageUrl = new ArrayList<String>();
	private String imagesUrl[] = {};

	/**
	 * Record key read from the intent extras. It goes with every request except the comment post's
	 * author id, and into every broadcast as bwmID.
	 */
	private String aguid;

	/**
	 * Comment page last requested, starting at 1. It is raised before a load-more request and
	 * lowered again when that request fails.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buwenmingdetail);
		myProcessDialog = new MyProcessDialog(BuwenmingDetailActivity.this,
				getResources().getString(R.string.progressdialog));

		// The launching intent must carry extras holding an "aguid" string, because every request
		// below is keyed on it.
		aguid = getIntent().getExtras().getString("aguid");
		initView();
		// The three requests complete in any order, and each callback touches only its own views.
		// The details and comment requests both show and dismiss the same progress dialog.
		getbuwenmingPhoto(HttpURL.getbuwenmingPhoto, aguid,
				MySharedPreferencesUtils.getUserId());
		getbuwenmingComment(HttpURL.getbuwenmingComment, aguid,
				String.valueOf(mPage));
		addbwmlook(HttpURL.addBuwenminglook, aguid);

	}

	/**
	 * Looks up the views and wires the listeners. It has to run before the requests are sent,
	 * because their callbacks write into these fields.
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.buwenmingdetail_btn_back);
		btn_back.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.buwenmingdetail_btn_comment);
		btn_comment.setOnClickListener(this);
		et_report = (EditText) findViewById(R.id.buwenmingdetail_et_report);

		iv_head = (RoundImageView) findViewById(R.id.buwenmingdetail_iv_head);
		tv_name = (TextView) findViewById(R.id.buwenmingdetail_tv_name);
		tv_date = (TextView) findViewById(R.id.buwenmingdetail_tv_date);
		tv_comment = (TextView) findViewById(R.id.buwenmingdetail_tv_comment);
		tv_comment_num = (TextView) findViewById(R.id.buwenmingdetail_tv_comment_num);
		tv_look_num = (TextView) findViewById(R.id.buwenmingdetail_tv_look);

		scrollView = (PullableUpScrollView) findViewById(R.id.buwenmingdetail_scrollview);
		scrollView.smoothScrollTo(0, 0);

		mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.buwenmingdetail_refresh_view));
		mPullToRefreshLayout.setOnRefreshListener(this);

		buwenmingDetailListBaseAdapter = new BuwenmingDetailListBaseAdapter(BuwenmingDetailActivity.this, list_comment);
		listView = (MyListView) findViewById(R.id.buwenmingdetail_listview);
		listView.setAdapter(buwenmingDetailListBaseAdapter);
		listView.setOnItemClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.buwenmingdetail_viewpager);
		linearLayout = (LinearLayout) findViewById(R.id.buwenmingdetail_ll_viewGroup);

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false leaves each event to the ViewPager, so manual swiping still works and
		// the listener only toggles isContinue. Any action other than down or move, such as a
		// cancel, resumes rotation.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}

				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buwenmingdetail_btn_back:
			Log.e(TAG, "buwenmingdetail_btn_back");
			finish();
			break;
		case R.id.buwenmingdetail_btn_comment:
			// An empty stored user id shows the not-logged-in toast and sends nothing.
			if ("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(BuwenmingDetailActivity.this,
						getResources().getString(R.string.toast_nologin));
			}else{
				// The text is trimmed first, so whitespace-only input counts as empty and is
				// rejected with a toast.
				if (!"".equals(et_report.getText().toString().trim())){
					addBuwenmingComment(HttpURL.addBuwenmingComment, aguid,
							MySharedPreferencesUtils.getUserId(), et_report.getText().toString().trim());
				}else{
					ToastUtil.showlong(BuwenmingDetailActivity.this,
							"评论不能为空");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.buwenmingdetail_listview:

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rotation thread checks this flag once per loop, so it can still finish a sleep of up
		// to 5 seconds after the activity is destroyed.
		destroyed = true;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		Log.e(TAG, "加载更多");
		// The page is stepped before the request is sent, and the comment callbacks undo the step
		// when the load fails.
		mPage += 1;
		getbuwenmingComment(HttpURL.getbuwenmingComment, aguid,
				String.valueOf(mPage));
	}

	/**
	 * Created with the activity, so messages sent by the rotation thread are handled on the main
	 * thread where the pager may be changed. msg.what carries the page index to show.
	 */
	private final Handler viewHandler = new Handler() {

		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	/**
	 * Container for the dot indicators, assigned in initView and filled in the details callback.
	 */
	private LinearLayout linearLayout;

	// 广告条
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		/**
		 * Keeps the list reference it is given (advPics), so page count and page views come
		 * straight from that list.
		 */
		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Tapping a page opens ImagePagerActivity with all photo URLs and this page's
			// position. The position matches the URL index because advPics and list_imageUrl are
			// filled in the same loop.
			views.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BuwenmingDetailActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("universalimageloader.IMAGES",
							imagesUrl);
					intent.putExtra("universalimageloader.IMAGE_POSITION",
							position);
					startActivity(intent);
				}
			});
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 切换到下一张图片，到最后一张后回到第一张，然后等待5秒
	 */
	private void whatOption() {
		// Example with 3 photos: what goes 0→1→2, then 3 is greater than 2, so it resets to 0. The
		// rotation thread calls this right after posting the current index, so each page stays
		// about 5 seconds.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			// Runs on the rotation thread, never the main thread. An interrupt just ends the wait
			// early.
			Thread.sleep(5000);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * 获取不文明详情及图片
	 * 
	 * @param url
	 * @param id
	 * @param userid
	 */
	private void getbuwenmingPhoto(String url, String id, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		// Each request gets a 10-second timeout.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// realuts is first read as a string. "9" leads to the failure toast;
							// any other value is read again as an array, and if it is not one,
							// JSONException is thrown and caught below.
							String realuts = jsonObj.getString("realuts");
							if (!"9".equals(realuts)) {
								JSONArray realutsArray = jsonObj
										.getJSONArray("realuts");
								// Each element sets the header views, so with several elements the
								// last one's texts stay. Photos from every element are appended.
								for (int i = 0; i < realutsArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(
											realutsArray.get(i).toString());

									xUtilsImageLoader.getInstance().display(
											iv_head,
											HttpURL.IP
													+ userJsonObject
															.getString("USERFACE"));

									tv_name.setText(userJsonObject
											.getString("PETNAME"));
									tv_date.setText(userJsonObject
											.getString("ADDDATE"));
									tv_comment.setText(userJsonObject
											.getString("INFO"));
									tv_comment_num.setText(userJsonObject
											.getString("COMMENTCOUNT"));
									

									JSONArray photolistJsonArray = userJsonObject
											.getJSONArray("UncivilizedUrlList");
									for (int j = 0; j < photolistJsonArray
											.length(); j++) {
										JSONObject photoJsonObject = new JSONObject(
												photolistJsonArray.get(j)
														.toString());
										// The URL list and advPics grow in step, one entry per
										// photo, so a page's position equals its URL's index.
										list_imageUrl.add(HttpURL.IP
												+ photoJsonObject
														.getString("PHOTOPATH"));
										
										ImageView imageView = new ImageView(BuwenmingDetailActivity.this);
										imageView
												.setScaleType(ImageView.ScaleType.FIT_XY);
										xUtilsImageLoader
												.getInstance()
												.display(imageView,
														HttpURL.IP
																+ photoJsonObject
																		.getString("PHOTOPATH"));
										advPics.add(imageView);
									}

								}

							} else {
								ToastUtil.showlong(BuwenmingDetailActivity.this, "操作失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after a failure or parse error too, so the pager, dots and rotation
						// thread are set up with whatever photos were collected, possibly none.
						imagesUrl = new String[list_imageUrl.size()];
						for (int i = 0; i < list_imageUrl.size(); i++) {
							imagesUrl[i] = list_imageUrl.get(i);
						}
						
						adapter = new AdvAdapter(advPics);
						viewPager.setAdapter(adapter);

						imageViews = new ImageView[advPics.size()];
						// 将点点加入到ViewGroup中
						for (int i = 0; i < advPics.size(); i++) {
							imageView = new ImageView(
									BuwenmingDetailActivity.this);
							// Each dot is 20×20 pixels. The first starts focused and the rest
							// blurred, matching the pager's starting page 0.
							imageView
									.setLayoutParams(new ViewGroup.LayoutParams(
											20, 20));
							imageView.setPadding(5, 5, 5, 5);
							imageViews[i] = imageView;
							if (i == 0) {
								imageViews[i]
										.setBackgroundResource(R.drawable.banner_dian_focus);
							} else {
								imageViews[i]
										.setBackgroundResource(R.drawable.banner_dian_blur);
							}

							linearLayout.addView(imageViews[i]);
						}

						// 每5秒钟更换一次图片
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (!destroyed) {
									if (isContinue) {
										viewHandler.sendEmptyMessage(what.get());
										whatOption();
									}
								}
							}
						}).start();
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						myProcessDialog.dismiss();
						ToastUtil
								.showlong(BuwenmingDetailActivity.this,
										getResources().getString(
												R.string.toast_fail));
					}
				});
	}

	/**
	 * 获取评论
	 * 
	 * @param url
	 * @param aguid
	 * @param page
	 */
	private void getbuwenmingComment(String url, String aguid, String page) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "morecomment");
		params.addQueryStringParameter("aguid", aguid);
		params.addQueryStringParameter("page", page);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "评论 reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// Three outcomes. "9" rolls back the page step and ends load-more with
							// state 1. "-1" only shows a toast. Any other value is parsed as an
							// array of comments, each appended to list_comment as a bean.
							String realuts = jsonObj.getString("realuts");
							if ("9".equals(realuts)) {
								ToastUtil.showlong(
										BuwenmingDetailActivity.this, "操作失败");
								if (mPage > 1) {
									mPage -= 1;
									mPullToRefreshLayout.loadmoreFinish(1);
								}
							} else if (!"-1".equals(realuts)) {
								JSONArray realutsArray = jsonObj
										.getJSONArray("realuts");
								for (int i = 0; i < realutsArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(
											realutsArray.get(i).toString());

									BuwenmingDetailBean bean = new BuwenmingDetailBean();
									bean.setStr_id(userJsonObject
											.getString("USERID"));
									bean.setStr_name(userJsonObject
											.getString("PETNAME"));
									bean.setStr_HeadImagePath(userJsonObject
											.getString("USERFACE"));
									bean.setStr_date(userJsonObject
											.getString("ADDDATE"));
									bean.setStr_comment(userJsonObject
											.getString("INFO"));
									
									list_comment.add(bean);

								}
							}else{
								ToastUtil.showlong(BuwenmingDetailActivity.this, "没有更多数据");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The adapter is refreshed after every outcome, and a load-more of page 2
						// or later is ended with state 0. Example: page 2 returning "9" sets mPage
						// back to 1 and calls loadmoreFinish(1), so this check then skips a second
						// call.
						buwenmingDetailListBaseAdapter.updateListView(list_comment);
						if (mPage > 1) {
							mPullToRefreshLayout.loadmoreFinish(0);
						}
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						// A failed pull-up ends its loading state and asks for the same page next time.
						if (mPage > 1) {
							mPage -= 1;
							mPullToRefreshLayout.loadmoreFinish(1);
						}
						myProcessDialog.dismiss();
						ToastUtil
								.showlong(BuwenmingDetailActivity.this,
										getResources().getString(
												R.string.toast_fail));
					}
				});
	}

	/**
	 * 发表评论
	 * 
	 * @param url
	 * @param maguid
	 * @param userid
	 * @param info
	 */
	private void addBuwenmingComment(String url, String maguid, String userid,
			String info) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "addcomment");
		params.addQueryStringParameter("aguid", maguid);
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("info", info);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String realuts = jsonObj.getString("realuts");
							// "9" and "0" each lead to their own toast. Any other realuts is taken
							// as the new comment count: it is shown in tv_comment_num and
							// broadcast.
							if ("9".equals(realuts)) {
								ToastUtil.showlong(
										BuwenmingDetailActivity.this, "操作异常");
							} else if ("0".equals(realuts)) {
								ToastUtil.showlong(
										BuwenmingDetailActivity.this, "操作失败");
							} else {
								ToastUtil.showlong(
										BuwenmingDetailActivity.this, "评论成功");
								et_report.setText("");
								
								// The list is cleared before the reload so page 1's results are
								// not appended after pages already shown.
								list_comment.clear();
								buwenmingDetailListBaseAdapter.updateListView(list_comment);
								
								tv_comment_num.setText(realuts);
								Intent intent = new Intent();
								intent.putExtra("bwmID", aguid);
								intent.putExtra("comment", "1");
								intent.putExtra("num", realuts);
								// Same action as the view-count broadcast. Receivers tell them
								// apart by the "comment" extra, "1" here and "5" there, with num
								// carrying the new count.
								intent.setAction("com.dorvator.pipidao.scenerycomment");
								sendBroadcast(intent);
								
								// Paging restarts from the first page because the list was
								// emptied.
								mPage = 1;
								getbuwenmingComment(HttpURL.getbuwenmingComment, aguid,
										String.valueOf(mPage));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The reload started above shows and dismisses the dialog through its own
						// callbacks.
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						myProcessDialog.dismiss();
						ToastUtil
								.showlong(BuwenmingDetailActivity.this,
										getResources().getString(
												R.string.toast_fail));
					}
				});
	}

	/**
	 * 增加浏览量
	 * 
	 * @param url
	 * @param aguid
	 */
	private void addbwmlook(String url, final String aguid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "view");
		params.addQueryStringParameter("aguid", aguid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// No progress dialog for this request, so the view-count update runs
						// without blocking the screen.
						Log.e(TAG, "onStart");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "增加景区评论量 reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);

							// This response uses the key "results", not realuts. When it equals
							// "-1", the view count and broadcast are skipped.
							String results = jsonObj.getString("results");
							
							if (!"-1".equals(results)) {
								tv_look_num.setText(results);
								
								Intent intent = new Intent();
								intent.setAction("com.dorvator.pipidao.scenerycomment");
								intent.putExtra("comment", "5");
								intent.putExtra("num", results);
								intent.putExtra("bwmID", aguid);
								sendBroadcast(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed view-count update is only logged, with no toast.
						Log.e(TAG, "onFailure");
					}
				});
	}

	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps what in step with manual swipes, so rotation continues from the page the user
			// chose.
			what.getAndSet(pos);
			// After the loop, only the dot at pos has the focus background and every other dot is
			// blurred.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[pos]
						.setBackgroundResource(R.drawable.banner_dian_focus);
				if (pos != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.banner_dian_blur);
				}

			}

		}

	}
}
