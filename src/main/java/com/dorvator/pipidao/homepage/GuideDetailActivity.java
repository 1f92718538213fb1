/*
 * Shows one guide's profile, score, photos and paged comments, and lets a logged-in user rate the
 * guide or post a comment. onCreate reads the guide id, binds the views, then starts the profile
 * request and the first comment page. Each request is an xUtils HttpUtils POST with query
 * parameters and a 10-second timeout, and its callback writes straight into the views. The comment
 * list, the page counter and the photo paths are fields shared by the callbacks, the pull-up
 * handler and the click handler. One progress dialog is shown and dismissed by every request.
 */
package com.dorvator.pipidao.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.TravelsDetailsListBaseAdapter;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDetailActivity extends BaseActivity implements View.OnClickListener, 
PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "GuideDetailActivity";
	
	private Button btn_back,btn_comment;
	private TextView tv_publish,tv_name,tv_addr,tv_score,tv_age,tv_company;
	private TextView tv_ICcard,tv_registration,tv_hobby,tv_introduction;
	private RoundImageView iv_head;
	private EditText et_report;
	private LinearLayout ll_image;
	private PullableUpScrollView scrollView;
	private MyListView listView;
	private RatingBar rb_score;
	private TravelsDetailsListBaseAdapter travelsDetailsListBaseAdapter;
	/**
	 * Backing list handed to the adapter. Comment pages are appended here in order, and the whole
	 * list is passed back to updateListView after each response.
	 */
	private List<CommentBean> list_comment = new ArrayList<CommentBean>();
	/**
	 * Comment page last requested, starting at 1. It is raised before a load-more request and
	 * lowered again when that request fails, so the next pull-up asks for the same page.
	 */
	private int mPage = 1;
	private PullToRefreshLayout mPullToRefreshLayout;
	
	private Intent intent;
	/**
	 * Relative photo paths taken from the profile response. The list stays empty until that
	 * response arrives and is passed on as is when the photo strip is tapped.
	 */
	private List<String> list_images = new ArrayList<String>();

	/**
	 * Score picked by the user, as a whole-number string. Empty means nothing has been picked yet,
	 * which blocks publishing.
	 */
	private String str_mScore = "";
	private String guideId;

	/**
	 * One dialog shared by all requests: each shows it on start and dismisses it on finish. With
	 * the two requests started in onCreate, the first one to finish closes it.
	 */
	private MyProcessDialog myProcessDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidedetail);
		myProcessDialog = new MyProcessDialog(this , getResources().getString(R.string.progressdialog));
		// The starting intent's extras must carry the guide id under "guideId"; every request
		// below is keyed by it.
		guideId = getIntent().getExtras().getString("guideId");
		// Views are bound before the requests start because the callbacks write straight into
		// them.
		initView();
		getGuideDetail(HttpURL.getGuideDetail, guideId);
		getGuideComment(HttpURL.getGuideComment, guideId, String.valueOf(mPage));
	}

	private void initView() 
	{
		btn_back = (Button)this.findViewById(R.id.guidedetail_btn_back);
		btn_back.setOnClickListener(this);
		btn_comment = (Button)this.findViewById(R.id.guidedetails_btn_comment);
		btn_comment.setOnClickListener(this);
		tv_publish = (TextView)this.findViewById(R.id.guidedetail_tv_publish);
		tv_publish.setOnClickListener(this);
		iv_head = (RoundImageView)this.findViewById(R.id.guidedetail_iv_head);
		tv_name = (TextView)this.findViewById(R.id.guidedetail_tv_name);
		tv_addr = (TextView)this.findViewById(R.id.guidedetail_tv_addr);
		tv_score = (TextView)this.findViewById(R.id.guidedetail_tv_score);
		tv_age = (TextView)this.findViewById(R.id.guidedetail_tv_age);
		tv_company = (TextView)this.findViewById(R.id.guidedetail_tv_company);
		tv_ICcard = (TextView)this.findViewById(R.id.guidedetail_tv_ICcard);
		tv_registration = (TextView)this.findViewById(R.id.guidedetail_tv_registration);
		tv_hobby = (TextView)this.findViewById(R.id.guidedetail_tv_hobby);
		tv_introduction = (TextView)this.findViewById(R.id.guidedetail_tv_introduction);
		et_report = (EditText)this.findViewById(R.id.guidedetails_et_report);
		rb_score = (RatingBar)this.findViewById(R.id.guidedetail_ratingbar);
		rb_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) 
			{
				// Only user touches set the score, so programmatic changes to the bar leave
				// str_mScore as it was.
				if(fromUser)
				{
					Log.e(TAG, "rating="+rating);
					// The cast applies before the doubling, so a half star is dropped: 3.5 stars
					// gives 3*2 = "6", and 5 stars gives "10".
					str_mScore = String.valueOf((int)rating*2);
					Log.e(TAG, "str_mScore="+str_mScore);
				}
			}
		});
		ll_image = (LinearLayout)this.findViewById(R.id.guidedetail_ll_image);
		ll_image.setOnClickListener(this);
		mPullToRefreshLayout = (PullToRefreshLayout)this.findViewById(R.id.guidedetail_refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		scrollView = (PullableUpScrollView)this.findViewById(R.id.guidedetail_scrollview);
		scrollView.smoothScrollTo(0, 0);
		travelsDetailsListBaseAdapter = new TravelsDetailsListBaseAdapter(this, list_comment);
		listView = (MyListView)this.findViewById(R.id.guidedetail_listview);
		listView.setAdapter(travelsDetailsListBaseAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.guidedetail_btn_back://返回
			Log.e(TAG, "guidedetail_btn_back");
			finish();
			break;
		case R.id.guidedetails_btn_comment://评论
			// An empty stored user id is taken as not logged in. Posting needs a login and text
			// that is not blank after trimming.
			if("".equals(MySharedPreferencesUtils.getUserId()))
			{
				ToastUtil.showlong(GuideDetailActivity.this, this.getResources().getString(R.string.toast_nologin));
			}
			else 
			{
				if(!"".equals(et_report.getText().toString().trim()))
				{
					addGuideComment(HttpURL.addGuideComment, 
							MySharedPreferencesUtils.getUserId(), 
							guideId, 
							et_report.getText().toString().trim());
				}
				else
				{
					ToastUtil.showlong(GuideDetailActivity.this, "评论不能为空");
				}
			}
			
			break;
		case R.id.guidedetail_tv_publish://发表
			if("".equals(MySharedPreferencesUtils.getUserId()))
			{
				ToastUtil.showlong(GuideDetailActivity.this, this.getResources().getString(R.string.toast_nologin));
			}
			else 
			{
				// Publishing needs a score chosen on the rating bar first.
				if(str_mScore.equals("")){ToastUtil.showshort(GuideDetailActivity.this, "请打分");}
				else{setGuideScore(HttpURL.setGuideScore, MySharedPreferencesUtils.getUserId(), guideId, str_mScore);}
			}
			break;
		case R.id.guidedetail_ll_image://点击图片一栏
			Log.e(TAG, "guidedetail_ll_image");
			// The photo list is only filled after the profile request succeeds, so a tap before
			// that opens the gallery with no images.
			intent =new Intent(GuideDetailActivity.this, GuideImagesActivity.class);
			// The cast holds because the field is created as an ArrayList.
			intent.putStringArrayListExtra("listimage", (ArrayList<String>) list_images);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		switch (parent.getId()) 
		{
		case R.id.guidedetail_listview:
			break;

		default:
			break;
		}		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) 
	{
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) 
	{
		// Moves to the next page before asking for it. The comment callbacks end the pull-up and
		// undo this step on failure.
		mPage ++;
		getGuideComment(HttpURL.getGuideComment, guideId, String.valueOf(mPage));
	}
	
	private void getGuideDetail(String url,String userid)
	{
		RequestParams params = new RequestParams();
		// The guide id is sent under the "userid" parameter for this "getone" request.
		params.addQueryStringParameter("type", "getone");
		params.addQueryStringParameter("userid", userid);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				
				try
				{
					JSONObject jsonObj = new JSONObject(json);
					// "results" holds either the code "9", which only shows the failure toast, or
					// the profile as JSON text that is parsed again below.
					String realuts = jsonObj.getString("results");
					if("9".equals(realuts)){ToastUtil.showlong(GuideDetailActivity.this, "操作失败");}
					else
					{
						JSONObject userJsonObject = new JSONObject(realuts);
						xUtilsImageLoader.getInstance().display(iv_head, 
								HttpURL.IP+userJsonObject.getString("USERFACE"));
						String name = userJsonObject.getString("REALNAME");
						// org.json returns a JSON null as the text "null", so each field maps that
						// text to an empty label.
						if(name.equals("null")){tv_name.setText("");}
						else{tv_name.setText(name);}
						String addr = userJsonObject.getString("REGION");
						if(addr.equals("null")){tv_addr.setText("");}
						else{tv_addr.setText(addr);}
						String score = userJsonObject.getString("TOTALSCORE");
						if(score.equals("null") || score.equals("")){tv_score.setText("");}
						else
						{
							double d_score = Double.valueOf(score);
							// "#.0" keeps one decimal and forces no integer digit, so 8 shows as
							// "8.0" and 0.5 shows as ".5".
							DecimalFormat df= new DecimalFormat("#.0");
							tv_score.setText(df.format(d_score)); 
						}
						String age = userJsonObject.getString("GUIDEAGE");
						if(age.equals("null")){tv_age.setText("");}
						else{tv_age.setText(age);}
						String company = userJsonObject.getString("WORKUNIT");
						if(company.equals("null")){tv_company.setText("");}
						else{tv_company.setText(company);}
						String ICcard = userJsonObject.getString("TOURICCARD");
						if(ICcard.equals("null")){tv_ICcard.setText("");}
						else{tv_ICcard.setText(ICcard);}
						String registration = userJsonObject.getString("TGCCARDLEVEL");
						if(registration.equals("null")){tv_registration.setText("");}
						else{tv_registration.setText(registration);}
						String hobby = userJsonObject.getString("INTEREST");
						if(hobby.equals("null")){tv_hobby.setText("");}
						else{tv_hobby.setText(hobby);}
						String introduction = userJsonObject.getString("RESUMES");
						if(introduction.equals("null")){tv_introduction.setText("");}
						else{tv_introduction.setText(introduction);}
						// Each photo entry contributes its IMGPATH, a relative path that the
						// gallery later prefixes with HttpURL.IP.
						JSONArray imagesArray = userJsonObject.getJSONArray("GUIDEIMGS");
						for(int i=0; i<imagesArray.length(); i++)
						{
							JSONObject imageJsonObject = new JSONObject(imagesArray.get(i).toString());
							list_images.add(imageJsonObject.getString("IMGPATH"));
						}
					}
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				// Dismissed after the try block so that a malformed reply still closes the dialog.
				myProcessDialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GuideDetailActivity.this, GuideDetailActivity.this.getResources().getString(R.string.toast_fail));
			}
		});
	}
	
	private void setGuideScore(String url,String userid,String guideid,String score)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "setscore");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("guideid", guideid);
		params.addQueryStringParameter("score", score);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				
				try
				{
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("results");
					// "-1" and "0" are refusal codes. Any other result is read as the guide's new
					// total score and shown with the same one-decimal format.
					if("-1".equals(realuts)){ToastUtil.showlong(GuideDetailActivity.this, "您这个月已经评论过了");}
					else if("0".equals(realuts)){ToastUtil.showlong(GuideDetailActivity.this, "操作失败");}
					else
					{
						ToastUtil.showlong(GuideDetailActivity.this, "发表成功");
						double d_score = Double.valueOf(realuts);
						DecimalFormat df= new DecimalFormat("#.0");  
						tv_score.setText(df.format(d_score)); 
					}
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				myProcessDialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				ToastUtil.showlong(GuideDetailActivity.this, GuideDetailActivity.this.getResources().getString(R.string.toast_fail));
				myProcessDialog.dismiss();
			}
		});
	}
	
	private void getGuideComment(String url, String guideid, String page)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getcomment");
		params.addQueryStringParameter("guideid", guideid);
		params.addQueryStringParameter("page", page);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				Log.e(TAG, "评论 reply: " + responseInfo.result);
				String json = responseInfo.result;
				
				try
				{
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("results");
					// "results" is first read as text to check for the codes "9" and "-1".
					// Otherwise it is an array of comments and is read again as one.
					if("9".equals(realuts))
					{
						ToastUtil.showlong(GuideDetailActivity.this, "操作失败");
						// On a failed load-more, the pull-up is ended with status 1 and the page
						// counter is stepped back. Page 1 is only requested outside a pull-up, so
						// there is nothing to end.
						if(mPage >1)
						{
							mPullToRefreshLayout.loadmoreFinish(1);
							mPage --;
						}
					}
					else if("-1".equals(realuts)){ToastUtil.showlong(GuideDetailActivity.this, "没有更多数据");}
					else
					{
						JSONArray realutsArray = jsonObj.getJSONArray("results");
						for(int i=0; i<realutsArray.length(); i++)
						{
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							CommentBean commentBean = new CommentBean();
							commentBean.setStr_id(
									userJsonObject.getString("USERID"));
							commentBean.setStr_name(
									userJsonObject.getString("PETNAME"));
							commentBean.setStr_headImagePath(
									userJsonObject.getString("USERFACE"));
							commentBean.setStr_time(
									userJsonObject.getString("ADDDATE"));
							commentBean.setStr_comment(
									userJsonObject.getString("CONTENT"));
							
							// New comments are appended, so pages pile up in the order they were
							// fetched.
							list_comment.add(commentBean);
						}
					}
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				// Runs even after an error code or a parse error, redrawing the list as it stands.
				// For pages past the first, the pull-up is then ended with status 0.
				travelsDetailsListBaseAdapter.updateListView(list_comment);
				if(mPage >1)
				{
					mPullToRefreshLayout.loadmoreFinish(0);
				}
				myProcessDialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// 加载更多失败：结束上拉，页码退回，下次重新请求这一页
				if(mPage >1)
				{
					mPullToRefreshLayout.loadmoreFinish(1);
					mPage --;
				}
				myProcessDialog.dismiss();
				ToastUtil.showlong(GuideDetailActivity.this, GuideDetailActivity.this.getResources().getString(R.string.toast_fail));
			}
		});
	}
	
	private void addGuideComment(String url, String userid, String guideid, String comment)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "addcomment");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("guideid", guideid);
		params.addQueryStringParameter("comment", comment);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				
				try
				{
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("results");
					// Only "-1" and "2" get a response; any other code just closes the dialog.
					if("-1".equals(realuts)){ToastUtil.showlong(GuideDetailActivity.this, "操作异常");}
					else if("2".equals(realuts))
					{
						ToastUtil.showlong(GuideDetailActivity.this, "评论成功");
						et_report.setText("");
						// After a successful post, the list is emptied and refetched from page 1.
						// The new comment then appears in the server's order, and earlier pages
						// are not duplicated.
						mPage = 1;
						list_comment.clear();
						travelsDetailsListBaseAdapter.updateListView(list_comment);
						getGuideComment(HttpURL.getGuideComment, guideId, String.valueOf(mPage));
					}
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				myProcessDialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GuideDetailActivity.this, GuideDetailActivity.this.getResources().getString(R.string.toast_fail));
			}
		});
	}
}
