/*
 * Shows a paged list of comments for one activity, identified by the "id" intent extra, and lets a
 * logged-in user post a new comment. onCreate loads page 1, each pull-up asks for the next page
 * and appends its rows to list_comment, the same list the adapter displays. A successful post
 * clears that list, resets page to 1 and fetches again. Pull-down fetches nothing and only ends
 * the refresh animation after three seconds. Both requests show and dismiss the one shared
 * progress dialog, so the dialog must exist before the first request is sent.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.adapter.TravelsDetailsListBaseAdapter;
import com.dorvator.pipidao.bean.CommentBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.pulltorefresh.PullableUpScrollView;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文件名：ActivityCommentActivity 
 */
public class ActivityCommentActivity extends Activity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	/**
	 * Registered on the comment list in initView, but a tap on a row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	private String aguid;//活动ID
	private PiPiDaoApplication application;
	private TravelsDetailsListBaseAdapter travelsDetailsListBaseAdapter;
	private PullableUpScrollView scrollView;//滚动
	private PullableListView listView;//下拉刷新
	private Button back;//返回
	private Button btn_comment;//评论
	private EditText et_report;//评论
	private PullToRefreshLayout mPullToRefreshLayout;//下拉刷新
	/**
	 * One-based number of the last page requested; it is raised before a load-more request and
	 * lowered back when that request fails, never below 1.
	 */
	private int page=1;
	private AroundActivity aroundActivity=new AroundActivity();

	/**
	 * Shared with the adapter: fetched rows are appended here, and it is cleared only after a
	 * comment is posted successfully.
	 */
	private List<CommentBean> list_comment=new ArrayList<CommentBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_comment);
		application= (PiPiDaoApplication) getApplicationContext();
		// Requires the launching intent to carry extras with an "id" string.
		aguid=getIntent().getExtras().getString("id");//获取活动ID
		// Created before the first request because that request's onStart shows this dialog.
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));//进度框实例化
		initView();
		getActivityComment(HttpURL.getActivityComment, aguid,this.page);
	}
	
	//控件初始化
	private void initView(){
		//返回按钮初始化
		back=(Button)findViewById(R.id.activitycomment_btn_back);
		back.setOnClickListener(this);   
		//评论按钮
		btn_comment=(Button)findViewById(R.id.activitycomment_btn_comment);
		btn_comment.setOnClickListener(this);
		//评论内容
		et_report=(EditText)findViewById(R.id.activitycomment_et_report);
		//下拉刷新
		mPullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.activitycomment_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		//评论列表
		travelsDetailsListBaseAdapter=new TravelsDetailsListBaseAdapter(this, list_comment);
		listView=(PullableListView)findViewById(R.id.activitycomment_listview);
		listView.setAdapter(travelsDetailsListBaseAdapter);
		listView.setOnItemClickListener(this);
		//滚动
		scrollView=(PullableUpScrollView)findViewById(R.id.activity_scrollview);
		scrollView.smoothScrollTo(0, 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activitycomment_btn_back:
			finish();
			break;
		case R.id.activitycomment_btn_comment:
			// An empty stored user id is treated as not logged in.
			if("".equals(MySharedPreferencesUtils.getUserId())){
				ToastUtil.showlong(ActivityCommentActivity.this, getResources().getString(R.string.toast_nologin));
			}else{
				// Whitespace-only input counts as empty, and the trimmed text is what gets sent.
				if (!"".equals(et_report.getText().toString().trim())) {
					Log.e("info", "发表内容="+et_report.getText().toString().trim());
					addActivityComment(HttpURL.addActivityComment, aguid,et_report.getText().toString().trim(),MySharedPreferencesUtils.getUserId());
				}else {
					ToastUtil.showlong(ActivityCommentActivity.this, "评论不能为空");
				}
			}
			break;
		}
	}
	//下拉刷新
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The Handler runs on the UI thread and after 3000 ms ends the refresh with state 0;
			// the list is not reloaded.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					mPullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
			
		}

	//上拉加载
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// The page is raised before the request so the next page is asked for, e.g. 1 becomes
			// 2; the loading indicator is closed on a fixed 3-second timer whether or not the
			// response has arrived.
			this.page++;
			getActivityComment(HttpURL.getActivityComment, aguid,this.page);
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件加载完毕了哦！
					mPullToRefreshLayout.loadmoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
						
		}
	
//获取评论数据
		private MyProcessDialog myProcessDialog;
		private void getActivityComment(String url,String activityid,int page){
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "avtivitycom");
			params.addQueryStringParameter("activityid", activityid);
			params.addQueryStringParameter("page", String.valueOf(page));
			HttpUtils http=new HttpUtils();
			//设置连接超时时间
			http.configTimeout(10 * 1000);
			http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					myProcessDialog.show();
					
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// 加载更多失败：页码退回，下次重新请求这一页
					if (ActivityCommentActivity.this.page > 1) {
						ActivityCommentActivity.this.page--;
					}
					myProcessDialog.dismiss();
					ToastUtil.showlong(ActivityCommentActivity.this,getResources().getString(R.string.toast_fail));
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json=responseInfo.result;
					try {
						JSONObject jsonObj=new JSONObject(json);
						// "realuts" is first read as a string to test for the failure code "9";
						// any other value is read again as an array, and if it is not an array the
						// JSONException is caught below.
						String realuts=jsonObj.getString("realuts");
						if (!"9".equals(realuts)) {//判断返回值是否成功
							JSONArray realutsArray=jsonObj.getJSONArray("realuts");
							//评论列表
							for(int i=0;i<realutsArray.length();i++){
								// Each element is parsed again from its string form; a missing key
								// throws, ends the loop, and leaves rows already added in the
								// list.
								JSONObject  userJsonObject=new JSONObject (realutsArray.get(i).toString());
								CommentBean commentBean=new CommentBean();
								commentBean.setStr_id(userJsonObject.getString("USERID"));
								commentBean.setStr_name(userJsonObject.getString("PETNAME"));
								commentBean.setStr_time(userJsonObject.getString("ADDDATE"));
								commentBean.setStr_headImagePath(userJsonObject.getString("USERFACE"));
								commentBean.setStr_comment(userJsonObject.getString("CONTEXT"));
								list_comment.add(commentBean);
								Log.i("info", list_comment.get(i).getStr_comment());
							}
						}else {
							ToastUtil.showlong(ActivityCommentActivity.this, "操作失败");
							// A reply of "9" is handled like a network failure, so the page number
							// is rolled back the same way.
							if (ActivityCommentActivity.this.page > 1) {
								ActivityCommentActivity.this.page--;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a parse error too, so the list shows whatever rows were added and
					// the dialog is always closed.
					travelsDetailsListBaseAdapter.updateListView(list_comment);
					myProcessDialog.dismiss();
				}
		});
	}
		
//发表评论
		private void addActivityComment(String url,String activityid,String comment,String userId){
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "addcomment");
			params.addQueryStringParameter("userid", userId);
			params.addQueryStringParameter("activityid", activityid);
			params.addQueryStringParameter("content",comment);
			HttpUtils http=new HttpUtils();
			Log.i("info",comment+"=================");
			//设置连接超时时间
			http.configTimeout(10 * 1000);
			http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					myProcessDialog.show();
				}
			
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("info", "reply: " + responseInfo.result);
					String json = responseInfo.result;
					String realuts = null;
					try {
						JSONObject jsonObj = new JSONObject(json);
						realuts = jsonObj.getString("realuts");
						// "9" and "0" are the failure codes; any other value is taken as success.
						if ("9".equals(realuts)) {
							ToastUtil.showlong(ActivityCommentActivity.this,"操作异常");
						} else if ("0".equals(realuts)) {
							ToastUtil.showlong(ActivityCommentActivity.this, "操作失败");
						}else {
							et_report.setText("");
							// The list is cleared and the adapter updated first, so old rows are
							// not shown twice when the reload appends page 1.
							list_comment.clear();
							travelsDetailsListBaseAdapter.updateListView(list_comment);
							// Reloads from page 1, so the new comment shows at the top.
							page = 1;
							getActivityComment(HttpURL.getActivityComment, aguid,page);
						}
						
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					
					myProcessDialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// The page number is left as it is, since a failed post changes no list state.
					myProcessDialog.dismiss();
					ToastUtil.showlong(ActivityCommentActivity.this,getResources().getString(R.string.toast_fail));
				}
		 });
}
}
