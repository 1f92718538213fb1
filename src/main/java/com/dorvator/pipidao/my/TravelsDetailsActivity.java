/*
 * Shows one travel note, chosen by the aguid intent extra. On creation it fires four independent
 * asynchronous POST requests: one loads the note's photos, one its text fields, one bumps its view
 * count and one fetches the first page of comments. Each callback parses a JSON object whose
 * realuts field holds either a status string or an array of records, then fills views or appends
 * to list_comment and list_imageUrl, which back the two list adapters. mPage is shared by pull-up
 * loading, the comment fetch and posting a comment. Count changes are announced through broadcasts
 * on one action, with a different code in the comment extra per kind.
 */
package com.dorvator.pipidao.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.GalleryBaseAdapter;
import com.dorvator.pipidao.adapter.TravelsDetailsListBaseAdapter;
import com.dorvator.pipidao.adapter.TravelsImagesListAdapter;
import com.dorvator.pipidao.bean.CommentBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelsDetailsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = "TravelsDetailsActivity";
	private Button btn_back, btn_comment;
	private ImageView iv_top, iv_like;// 顶部图片
	private EditText et_report;// 评论
	private TextView tv_date, tv_title, tv_des, tv_look_num, tv_comment_num,
			tv_like, tv_name, tv_address, tv_report;
	private MyProcessDialog myProcessDialog;
	private RoundImageView iv_head;// 个人头像

	private RelativeLayout rl_head;// 个人信息布局
	/**
	 * Fetched comment pages are appended here in arrival order; the adapter is built over this
	 * same list, and the list is cleared only after a new comment is posted successfully.
	 */
	private List<CommentBean> list_comment = new ArrayList<CommentBean>();// 评论集合
	private TravelsDetailsListBaseAdapter travelsDetailsListBaseAdapter;
	private GalleryBaseAdapter galleryBaseAdapter;
	private MyListView listView, travelsimages_listview;
	private ImageView galleryFlow;
	private TravelsImagesListAdapter travelsImagesListAdapter;
	private PullableUpScrollView scrollView;
	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Read once from the launching intent's extras and used as the note id in every request, sent
	 * as aguid, id or publishid depending on the call.
	 */
	private String aguid;// 游记Id
	/**
	 * Number of the last comment page requested, starting at 1. onLoadMore raises it before
	 * fetching, and a failed fetch lowers it only while it is above 1, so it never drops below 1.
	 * A successfully posted comment resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * Full photo URLs, each built by prefixing HttpURL.IP to a PHOTOPATH; entries are appended and
	 * never cleared here.
	 */
	private List<String> list_imageUrl = new ArrayList<String>();// 图片地址集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travelsdetails);
		aguid = this.getIntent().getExtras().getString("aguid");// 获取ID
		Log.e(TAG, "aguid=" + aguid);

		// Created before any request is sent, because the onStart callbacks of the details,
		// comment and post requests show this dialog.
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));

		initView();

		// The four requests do not wait for each other, so replies may arrive in any order;
		// getTravelsDetails and addTravelslook both write tv_look_num, and whichever reply lands
		// last sets the shown value.
		getTravelsDetailsPhoto(HttpURL.getTravelsDetailsPhoto, aguid);
		getTravelsDetails(HttpURL.getTravelsDetails, aguid);
		addTravelslook(HttpURL.addTravelslook, aguid);
		getTravelsComment(HttpURL.getTravelsComment, aguid, mPage);
	}

	private void initView() {

		btn_back = (Button) findViewById(R.id.travelsdetails_btn_back);
		btn_back.setOnClickListener(this);

		btn_comment = (Button) findViewById(R.id.travelsdetails_btn_comment);
		btn_comment.setOnClickListener(this);

		et_report = (EditText) findViewById(R.id.travelsdetails_et_report);

		iv_head = (RoundImageView) findViewById(R.id.travelsdetails_iv_head);
		iv_top = (ImageView) findViewById(R.id.travelsdetails_gallery);
		// 加载图片：作者的头像（自己的游记不带userface，用自己的头像）
		String userface = getIntent().getStringExtra("userface");
		// Either source is joined onto HttpURL.IP, so both must be paths relative to that base.
		xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP + (userface != null ? userface : MySharedPreferencesUtils.getUserface()));
		iv_head.setOnClickListener(this);

		tv_date = (TextView) findViewById(R.id.travelsdetails_tv_time);
		tv_title = (TextView) findViewById(R.id.travelsdetails_tv_title);
		tv_des = (TextView) findViewById(R.id.travelsdetails_tv_des);
		tv_comment_num = (TextView) findViewById(R.id.travelsdetails_tv_comment);
		tv_look_num = (TextView) findViewById(R.id.travelsdetails_tv_look);
		tv_address = (TextView) findViewById(R.id.travelsdetails_tv_name);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.travelsdetails_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		// 默认在顶部
		scrollView = (PullableUpScrollView) findViewById(R.id.travelsdetails_scrollview);
		scrollView.smoothScrollTo(0, 0);

		// The adapter receives the list_comment reference itself, so rows added by
		// getTravelsComment appear once the adapter is told to update.
		travelsDetailsListBaseAdapter = new TravelsDetailsListBaseAdapter(this, list_comment);
		listView = (MyListView) findViewById(R.id.travelsdetails_listview);
		listView.setAdapter(travelsDetailsListBaseAdapter);
		listView.setOnItemClickListener(this);

		travelsimages_listview = (MyListView) findViewById(R.id.travelsimages_listview);
		// Shares list_imageUrl with the photo request, which appends URLs and then calls
		// notifyDataSetChanged on this adapter.
		travelsImagesListAdapter = new TravelsImagesListAdapter(list_imageUrl, this);
		travelsimages_listview.setAdapter(travelsImagesListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travelsdetails_btn_back:
			// 后退
			Log.e(TAG, "travelsdetails_btn_back");
			finish();
			break;
		case R.id.travelsdetails_btn_comment:
			// 评论
			Log.e(TAG, "travelsdetails_btn_comment");
			// An empty stored user id means nobody is logged in. A comment is sent only when
			// someone is logged in and the trimmed text is not empty, and the trimmed text is what
			// gets posted, so "  hi  " goes out as "hi".
			if ("".equals(MySharedPreferencesUtils.getUserId())) {
				ToastUtil.showlong(this, getResources().getString(R.string.toast_nologin));
			} else {
				if (!"".equals(et_report.getText().toString().trim())) {
					addTravelsComment(HttpURL.addTravelsComment, MySharedPreferencesUtils.getUserId(),
							aguid, et_report.getText().toString().trim());
				} else {
					ToastUtil.showlong(this, "评论不能为空");
				}
			}
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request, so the next call fetches the following page. A
		// failed page is stepped back, so the next call fetches it again.
		mPage++;
		getTravelsComment(HttpURL.getTravelsComment, aguid, mPage);
		// 3秒后结束加载更多
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mPullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * 获取一条游记
	 * 
	 * @param url
	 * @param aguid
	 *            游记GUID
	 */
	private void getTravelsDetails(String url, String aguid) {
		// Asks the server for the single note record; the reply fills the title, description,
		// date, view count, comment count and address views.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getone");
		params.addQueryStringParameter("aguid", aguid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					// Calling getString on realuts returns its text even when it holds the record
					// array, so the comparison with "9" works for both shapes of reply.
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if (!"9".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						// Each record writes the same six views, so when several come back the
						// last one is what stays on screen.
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							tv_title.setText(userJsonObject.getString("NAME"));
							tv_des.setText(userJsonObject.getString("INFO"));
							tv_date.setText(userJsonObject.getString("ADDDATE"));
							tv_look_num.setText(userJsonObject.getString("VIEWCOUNT"));
							tv_comment_num.setText(userJsonObject.getString("COMMENTCOUNT"));
							tv_address.setText(userJsonObject.getString("ADDRESS"));
							Log.i(TAG, "userJsonObject.getString(ADDRESS)= " + tv_address.getText());
						}
					} else {
						ToastUtil.showlong(TravelsDetailsActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both a parsed reply and a JSONException, because the catch only
				// prints the trace and does not return.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(TravelsDetailsActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 获取一条游记的图片
	 * 
	 * @param url
	 * @param aguid
	 *            游记GUID
	 */
	private void getTravelsDetailsPhoto(String url, String aguid) {
		RequestParams params = new RequestParams();
		// Unlike the details and comment requests, this one never shows the progress dialog.
		params.addQueryStringParameter("type", "getphoto");
		params.addQueryStringParameter("aguid", aguid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if (!"9".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							// 默认赋值
							list_imageUrl.add(HttpURL.IP + userJsonObject.getString("PHOTOPATH"));
							// get(0) is the first URL ever appended, so the top image keeps
							// showing the first photo however many records follow.
							xUtilsImageLoader.getInstance().display(iv_top, list_imageUrl.get(0));
						}
						// Called once after the loop, so the image list redraws a single time per
						// reply.
						travelsImagesListAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showlong(TravelsDetailsActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				ToastUtil.showlong(TravelsDetailsActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 游记点赞
	 * 
	 * @param url
	 * @param aguid
	 *            游记GUID
	 * @param userid
	 *            用户ID
	 */
	private void addTravelslike(String url, final String aguid, String userid) {
		RequestParams params = new RequestParams();
		// Posts a like for this note by the given user. The reply's realuts picks the outcome:
		// "-1" and "-2" each give their own short toast, and any other value counts as success.
		params.addQueryStringParameter("type", "praise");
		params.addQueryStringParameter("aguid", aguid);// 游记ID
		params.addQueryStringParameter("userid", userid);// 用户ID

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if ("-1".equals(realuts)) {
						ToastUtil.showshort(TravelsDetailsActivity.this, "操作异常");
					} else if ("-2".equals(realuts)) {
						ToastUtil.showshort(TravelsDetailsActivity.this, "已经赞过");
					} else {
						ToastUtil.showshort(TravelsDetailsActivity.this, "点赞成功");
						// 发送通知
						Intent intent = new Intent();
						intent.setAction("com.dorvator.pipidao.scenerycomment");
						intent.putExtra("comment", "6");
						intent.putExtra("sceneryId", aguid);
						TravelsDetailsActivity.this.sendBroadcast(intent);
						// Parses the shown like count and adds one, so "12" becomes "13"; the text
						// must be a plain integer or parseInt throws.
						tv_like.setText((Integer.parseInt(tv_like.getText().toString()) + 1) + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				ToastUtil.showlong(TravelsDetailsActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 访问量加1
	 * 
	 * @param url
	 * @param aguid
	 *            游记GUID
	 */
	private void addTravelslook(String url, final String aguid) {
		RequestParams params = new RequestParams();
		// Asks the server to count one more view of this note; a failed request is only logged,
		// with no toast.
		params.addQueryStringParameter("type", "view");
		params.addQueryStringParameter("aguid", aguid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// Any realuts other than "-1" is taken as the new view count. It replaces
					// tv_look_num and is broadcast with comment code "3" and the count in num, so
					// listeners can show the same figure.
					if (!"-1".equals(realuts)) {
						tv_look_num.setText(realuts);
						// 发送通知
						Intent intent = new Intent();
						intent.setAction("com.dorvator.pipidao.scenerycomment");
						intent.putExtra("comment", "3");
						intent.putExtra("sceneryId", aguid);
						intent.putExtra("num", realuts);
						TravelsDetailsActivity.this.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
			}
		});
	}

	/**
	 * 获取游记评论
	 * 
	 * @param url
	 * @param publishid
	 * @param page
	 */
	private void getTravelsComment(String url, String publishid, int page) {
		RequestParams params = new RequestParams();
		// Fetches one page of comments for the note; the page number is sent as text, so page 2
		// goes out as "2".
		params.addQueryStringParameter("type", "pc");
		params.addQueryStringParameter("id", publishid);// 游记ID
		params.addQueryStringParameter("page", String.valueOf(page));// 从哪儿开始

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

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
					String realuts = jsonObj.getString("realuts");
					// A realuts of "9" is a failed fetch. mPage is stepped back, but only while
					// above 1, so the next pull asks for the same page again; for example, a
					// failed page 3 leaves mPage at 2.
					if ("9".equals(realuts)) {
						ToastUtil.showlong(TravelsDetailsActivity.this, "操作失败");
						if (mPage > 1) {
							mPage--;
						}
					} else if ("-1".equals(realuts)) {
						// 如果没有更多数据
						ToastUtil.showlong(TravelsDetailsActivity.this, "没有更多数据");
					} else {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						// Each record becomes a CommentBean holding user id, nickname, avatar
						// path, date and text, appended after the rows already loaded.
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							CommentBean commentBean = new CommentBean();
							commentBean.setStr_id(userJsonObject.getString("USERID"));
							commentBean.setStr_name(userJsonObject.getString("PETNAME"));
							commentBean.setStr_headImagePath(userJsonObject.getString("USERFACE"));
							commentBean.setStr_time(userJsonObject.getString("ADDDATE"));
							commentBean.setStr_comment(userJsonObject.getString("INFO"));
							list_comment.add(commentBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every parsed or unparsable reply, so the list view is refreshed from
				// list_comment even when nothing was added.
				travelsDetailsListBaseAdapter.updateListView(list_comment);
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// 加载更多失败：页码退回，下次重新请求这一页
				if (mPage > 1) {
					mPage--;
				}
				myProcessDialog.dismiss();
				ToastUtil.showlong(TravelsDetailsActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 游记评论
	 * 
	 * @param url
	 * @param userid
	 *            用户id
	 * @param publishid
	 *            游记ID
	 * @param info
	 *            评论内容
	 */
	private void addTravelsComment(String url, String userid, String publishid, String info) {
		RequestParams params = new RequestParams();
		// Posts the trimmed comment text for this note under the logged-in user's id.
		params.addQueryStringParameter("type", "comment");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("publishid", publishid);
		params.addQueryStringParameter("info", info);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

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
					// "9" and "0" each give their own failure toast. Any other realuts counts as
					// success and is taken as the note's new comment count.
					if ("9".equals(realuts)) {
						ToastUtil.showshort(TravelsDetailsActivity.this, "操作异常");
					} else if ("0".equals(realuts)) {
						ToastUtil.showshort(TravelsDetailsActivity.this, "评论失败");
					} else {
						ToastUtil.showshort(TravelsDetailsActivity.this, "评论成功");

						// 发送通知
						Intent intent = new Intent();
						// Listeners are told with comment code "4" and the note id as sceneryId,
						// without the new count.
						intent.setAction("com.dorvator.pipidao.scenerycomment");
						intent.putExtra("comment", "4");
						intent.putExtra("sceneryId", aguid);
						TravelsDetailsActivity.this.sendBroadcast(intent);

						et_report.setText("");
						tv_comment_num.setText(realuts);
						// The list is emptied and mPage reset before the refetch, so the reloaded
						// first page, which should now include the new comment, replaces the old
						// rows instead of being appended after them.
						list_comment.clear();
						mPage = 1;
						getTravelsComment(HttpURL.getTravelsComment, aguid, mPage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(TravelsDetailsActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

}
