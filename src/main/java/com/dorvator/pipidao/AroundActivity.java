/*
 * Shows the details of one nearby event, chosen by the "id" extra. It posts a "suburbs" query with
 * the user's id and location and turns every returned event into beans. For the event that
 * matches, it fills the text views, the join button, a static map preview and a row of participant
 * avatars. Joining sends an "attend" request and, on success, runs the same query again, while a
 * separate "view" request is sent once on creation. The update button forwards detail strings
 * captured while loading, so it depends on at least one successful load.
 */
package com.dorvator.pipidao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.bean.AroundActivityBean;
import com.dorvator.pipidao.bean.AttendUserBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.fragment.AroundFragment;
import com.dorvator.pipidao.fragment.AroundpeopleFragment;
import com.dorvator.pipidao.homepage.SceneryLocationActivity;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边活动页面
 */
public class AroundActivity extends BaseActivity implements AMap.OnMapClickListener,AMap.OnMapLoadedListener,View.OnClickListener
{
	/**
	 * The map view must receive each lifecycle call of the activity, which onCreate, onResume,
	 * onPause, onSaveInstanceState and onDestroy forward to it.
	 */
	private TextureMapView map;
	/**
	 * Stays null until a load finds the selected event. That null check means the map is
	 * configured only once, so later reloads update Lat and Lng but keep the first camera position
	 * and marker.
	 */
	private AMap aMap; 
	private TextView huodongname,username,time,price,address,entercount,info,pinglun;
	private Button enter;
	private Button back;
	/**
	 * Coordinates of the selected event, with latitude from ZBY and longitude from ZBX; they are
	 * passed on to the location screen and the edit screen.
	 */
	private double Lat, Lng;
	private UiSettings mUiSettings;
	private LatLng latLng;
	/**
	 * Holds one bean per event from the last successful response. It is cleared before each fill
	 * so that reloads do not pile up entries.
	 */
	private List<AroundActivityBean> list_activity = new ArrayList<>();
	private String name;
	private Intent intent;
	private String id;
	private String viewcount;
	private AroundFragment aroundFragment = new AroundFragment();
	private AroundpeopleFragment aroundpeopleFragment = new AroundpeopleFragment();
	private LinearLayout linearLayout;
	private PiPiDaoApplication application;
	/**
	 * Copies of the selected event's fields, kept only for the update button to forward. They stay
	 * null until a response containing the requested id has been parsed.
	 */
	private String usernameString,starttime,endtime,priceString,entercountsString,infoString,namesString,addresssString;
	private Button update;
	private MyProcessDialog myProcessDialog;
	/**
	 * Participant beans of the event parsed last. A new list is built for each event, so after the
	 * loop this refers to the last event in the response, not necessarily the selected one.
	 */
	private List<AttendUserBean> alist;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		map =(TextureMapView)findViewById(R.id.aroundactivity_map);
		map.onCreate(savedInstanceState);
		initView();
		// The "id" extra is required, because it is compared with every event id in the response
		// and id.equals would throw on null.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		String updateactiv = bundle.getString("updateactiv");
		// The edit button is shown only when the caller passes an "updateactiv" extra; only its
		// presence is checked, not its value.
		if (updateactiv != null)
		{
			update.setVisibility(View.VISIBLE);
			update.setOnClickListener(this);
		}
		getviewcount(HttpURL.getAroundActivity, id);
		Log.i("aroundactivity", MySharedPreferencesUtils.getUserId()+"________________________");
		getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils.getUserId(), application.getMylocation_y()+"", application.getMylocation_x()+"");
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
	}

	private void initView()
	{
		huodongname = (TextView)findViewById(R.id.aroundActivity_namecount);
		username =(TextView)findViewById(R.id.aroundActivity_name);
		time = (TextView)findViewById(R.id.aroundActivity_timecount);
		price = (TextView)findViewById(R.id.aroundActivity_pricecount);
		address = (TextView)findViewById(R.id.aroundActivity_adresscount);
		entercount = (TextView)findViewById(R.id.aroundActivity_entercount);
		info = (TextView)findViewById(R.id.aroundActivity_infocontent);
		enter = (Button)findViewById(R.id.aroundActivity_enterimage);
		back = (Button)findViewById(R.id.aroundActivity_btn_back);
		back.setOnClickListener(this);
		pinglun = (TextView)findViewById(R.id.aroundActivity_pinglun);
		pinglun.setOnClickListener(this);
		linearLayout = (LinearLayout)findViewById(R.id.aroundActivity_linearLayout);
		linearLayout.setOnClickListener(this);
		// Must be assigned before the first getActivity call in onCreate, which reads the current
		// location from the application object.
		application = (PiPiDaoApplication)getApplicationContext();
		update = (Button)findViewById(R.id.aroundActivity_update);
		update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		case R.id.aroundActivity_btn_back:
			finish();
			break;
			
		case R.id.aroundActivity_pinglun:
			intent = new Intent(this,ActivityCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
			
		// Forwards the cached details to the add screen in update mode, then finishes this page so
		// it is not left underneath the edit screen.
		case R.id.aroundActivity_update:
			intent = new Intent(AroundActivity.this,AddActivity_Activity.class);
			intent.putExtra("update", "1");
			intent.putExtra("username", usernameString);
			intent.putExtra("starttime", starttime);
			intent.putExtra("endtime", endtime);
			intent.putExtra("price", priceString);
			intent.putExtra("enter", entercountsString);
			intent.putExtra("info", infoString);
			intent.putExtra("address", addresssString);
			intent.putExtra("name", namesString);
			intent.putExtra("id", id);
			intent.putExtra("lat", Lat);
			intent.putExtra("lng", Lng);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	private void setUpMap()
	{
		// The map is a fixed preview: the location button, zoom controls and all gestures are
		// turned off, and a tap opens the full location screen instead.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);

		aMap.setMyLocationEnabled(true);

		aMap.setMyLocationType(2);
		// Centres on the event at zoom 14, so latLng must already be set when setUpMap runs.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,14));


		aMap.setOnMapClickListener(this);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setAllGesturesEnabled(false);
		addMarkersToMap();
	}
	/**
	 * Drops the location pin at latLng; it is called from setUpMap and again from onMapLoaded.
	 */
	private void addMarkersToMap()
	{

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.
				decodeResource(getResources(),R.drawable.scenerydetail_location)));
		aMap.addMarker(markerOption); 
	}

	@Override
	public void onMapLoaded()
	{
		addMarkersToMap();
	}

	@Override
	public void onMapClick(LatLng arg0)
	{
		// Opens the full map for the event with the coordinates and name from the last load.
		intent = new Intent(this,SceneryLocationActivity.class);
		intent.putExtra("lat", Lat);
		intent.putExtra("lng", Lng);
		intent.putExtra("name", name);
		startActivity(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		map.onResume();
		// The avatar row is emptied before reloading, so returning from another screen, such as
		// comments, rebuilds the participant row instead of appending to it.
		if (linearLayout!=null)
		{
			linearLayout.removeAllViews();
		}
		getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils.getUserId(), application.getMylocation_y()+"", application.getMylocation_x()+"");
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		map.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		map.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		map.onDestroy();
	}
	/**
	 * 请求周边活动列表，并显示当前活动的详情和参加者头像
	 */
	public void getActivity(String url,String userid,String x,String y)
	{
		// Sends the user's id and position as query parameters on a POST with a ten second
		// timeout. The callback parses the reply and updates the views directly.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "suburbs");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("zbx", x);
		params.addQueryStringParameter("zby", y);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart()
			{
				super.onStart();
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("info","reply: aroundActicity" + responseInfo.result);
				String json = responseInfo.result;
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(json);  
					// On success "realuts" holds an array of events. getString returns that
					// array's text, which starts with a bracket and so cannot equal "9", so only a
					// bare "9" is treated as failure.
					String realut = jsonObj.getString("realuts");
					if (!"9".equals(realut))
					{
						JSONArray jsonArray = null;
						JSONArray attendArray = null;
						JSONObject attendJsonObject = null;
						// Both the bean list and the avatar row are cleared before refilling, so
						// each reload replaces the earlier content.
						if(list_activity!=null)
							list_activity.clear();
						if (linearLayout!=null)
							linearLayout.removeAllViews();
						
						jsonArray = jsonObj.getJSONArray("realuts");			
						for (int i = 0; i < jsonArray.length(); i++)
						{
							// Each element is re-parsed from its string form into its own object.
							// It is final because the join button's listener reads its ID and
							// USERCOUNT later.
							final JSONObject userJsonObject = new JSONObject(jsonArray.get(i).toString());
							AroundActivityBean aroundActivityBean = new AroundActivityBean();
							aroundActivityBean.setStr_id(userJsonObject.getString("ID"));
							aroundActivityBean.setStr_name(userJsonObject.getString("NAME"));
							aroundActivityBean.setStr_info(userJsonObject.getString("INFO"));
							aroundActivityBean.setStr_user_count(userJsonObject.getString("USERCOUNT"));
							aroundActivityBean.setStr_price(userJsonObject.getString("PRICE"));
							aroundActivityBean.setStr_startdata(userJsonObject.getString("STARTDATE"));
							aroundActivityBean.setStr_enddata(userJsonObject.getString("ENDDATE"));
							aroundActivityBean.setStr_addrerss(userJsonObject.getString("ADDRESS"));
							aroundActivityBean.setStr_viewcount(userJsonObject.getString("VIEWCOUNT"));
							aroundActivityBean.setStr_comment(userJsonObject.getString("COMMENTCOUNT"));
							aroundActivityBean.setStr_zbx(userJsonObject.getString("ZBX"));
							aroundActivityBean.setStr_zby(userJsonObject.getString("ZBY"));
							aroundActivityBean.setStr_userid(userJsonObject.getString("USERID"));
							aroundActivityBean.setStr_petname(userJsonObject.getString("PETNAME"));
							aroundActivityBean.setStr_sex(userJsonObject.getString("SEX"));
							aroundActivityBean.setStr_attendcount(userJsonObject.getString("ATTENDCOUNT"));
							aroundActivityBean.setStr_distance(userJsonObject.getString("DISTANCE"));
							aroundActivityBean.setStr_attendstate(userJsonObject.getString("ATTENDSTATE"));
							
							
						// Every event must carry an ActivityAttendList array; getJSONArray throws
						// if it is missing, which stops parsing of the whole response.
						attendArray = userJsonObject.getJSONArray("ActivityAttendList");
							
						
							// Only the event whose ID equals the requested id drives the views;
							// the others are only parsed into beans.
							if (id.equals(userJsonObject.getString("ID")))
							{
								name = userJsonObject.getString("NAME");
							huodongname.setText(userJsonObject.getString("NAME"));
							namesString = userJsonObject.getString("NAME");
							username.setText(userJsonObject.getString("PETNAME"));
							usernameString=userJsonObject.getString("PETNAME");
							time.setText(userJsonObject.getString("STARTDATE")+"至"+userJsonObject.getString("ENDDATE"));
							starttime = userJsonObject.getString("STARTDATE");
							endtime = userJsonObject.getString("ENDDATE");
							price.setText(userJsonObject.getString("PRICE"));
							priceString = userJsonObject.getString("PRICE");
							address.setText(userJsonObject.getString("ADDRESS"));
							addresssString = userJsonObject.getString("ADDRESS");
							// Shows attendance over capacity: ATTENDCOUNT 3 and USERCOUNT 10 give
							// "3/10人".
							entercount.setText(userJsonObject.getString("ATTENDCOUNT")+"/"+userJsonObject.getString("USERCOUNT")+"人");
							entercountsString = userJsonObject.getString("USERCOUNT");
							info.setText(userJsonObject.getString("INFO"));
							infoString = userJsonObject.getString("INFO");
							// getString throws instead of returning null when the key is absent,
							// so this check always passes and the label shows the comment count in
							// brackets.
							if (userJsonObject.getString("COMMENTCOUNT")!=null)
								pinglun.setText("评论("+userJsonObject.getString("COMMENTCOUNT")+")");
								Log.i("info", userJsonObject.getString("ATTENDSTATE"));
							// ATTENDSTATE sets the button's label and colour. 0 offers joining and
							// is the only state that attaches a click listener; 1 shows joined, 2
							// expired and 3 full.
							if (userJsonObject.getString("ATTENDSTATE").equals("0"))
							{
								enter.setText("我参加");
								enter.setBackgroundColor(Color.parseColor("#E94601"));
								
							enter.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										
										// An empty stored user id means nobody is logged in, so a
										// dialog offers the login screen instead of sending the
										// request.
										if (MySharedPreferencesUtils.getUserId().equals("")) {
											AlertDialog.Builder builder = new AlertDialog.Builder(AroundActivity.this);  
								            builder.setTitle("提示");  
								            builder.setMessage("您还没有登录,请前往登录");  
								            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int arg1) {    
								                   dialog.dismiss();
								                   Intent intent = new Intent(AroundActivity.this, LoginActivity.class);
								                   startActivity(intent);
								                }    
								            });  
								            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int arg1) {    
								                    dialog.dismiss();   
								                }    
								            });    
								            builder.create().show();  
										}else {
										// Joins using this event's own id and capacity read from
										// its JSON row, not the cached fields.
										Attendstate(HttpURL.getAroundActivity,
												userJsonObject.getString("ID"),
												userJsonObject.getString("USERCOUNT"), MySharedPreferencesUtils.getUserId()
												);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							}
							if (userJsonObject.getString("ATTENDSTATE").equals("1"))
							{
								enter.setText("已参加");
								enter.setBackgroundColor(Color.parseColor("#FF0000"));
								
							}
							
							if (userJsonObject.getString("ATTENDSTATE").equals("2"))
							{
								enter.setText("已过期");
								enter.setBackgroundColor(Color.parseColor("#999999"));
							}
							
							if (userJsonObject.getString("ATTENDSTATE").equals("3"))
							{
								enter.setText("已满");
								enter.setBackgroundColor(Color.parseColor("#EE0000"));
								
							}
							// Example: ZBY "30.5" and ZBX "114.3" give LatLng(30.5, 114.3), so ZBY
							// is latitude and ZBX is longitude.
							Lat = Double.valueOf(userJsonObject.getString("ZBY"));
							Lng = Double.valueOf(userJsonObject.getString("ZBX"));
							latLng=new LatLng(Lat,Lng);
							// The map is fetched and configured on the first match only, and this
							// has to come after latLng is assigned because setUpMap reads it.
							if(aMap==null){
								aMap = map.getMap();
								mUiSettings=aMap.getUiSettings();
								setUpMap();
							}
						}
							// A fresh list is made for each event, so each bean keeps only its own
							// participants.
							alist = new ArrayList<>();
							if (alist!=null)
								alist.clear();
						for (int j = 0; j < attendArray.length(); j++)
						{
							AttendUserBean attendUserBean = new AttendUserBean();
							attendJsonObject = new JSONObject(attendArray.get(j).toString());
							attendUserBean.setStr_enterid(attendJsonObject.getString("ID"));
							attendUserBean.setStr_enterface(attendJsonObject.getString("USERFACE"));
							// Avatars are added to the row only for the selected event. Each is a
							// 100 by 100 round image with a left margin of 30 and a top margin of
							// 20, loaded from HttpURL.IP followed by the USERFACE path.
							if (id.equals(userJsonObject.getString("ID")))
							{
								RoundImageView roundImageView = new RoundImageView(AroundActivity.this);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
								lp.setMargins(30, 20, 0, 0);
								roundImageView.setLayoutParams(lp);
								xUtilsImageLoader.getInstance().display(roundImageView, HttpURL.IP+attendJsonObject.getString("USERFACE"));
								linearLayout.addView(roundImageView);
							}

							alist.add(attendUserBean);
						}
						aroundActivityBean.setActivityAttendList(alist);
							list_activity.add(aroundActivityBean);
						}

					}else {
						ToastUtil.showlong(AroundActivity.this, "操作失败");
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// The progress dialog is dismissed after parsing even when a JSONException was
				// caught, since the catch block does not return.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("info","onFailure");
				myProcessDialog.dismiss();
				// The dialog is closed and a failure toast is shown; the views keep whatever the
				// previous load filled in.
				ToastUtil.showlong(AroundActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	
	}
	/**
	 * 发送参加活动的请求
	 */
	public void Attendstate(String url,String activityid,String count,String userid)
	{
	
		RequestParams params = new RequestParams();
		// Posts the event id, the user id and the event's capacity as "count", with a ten second
		// timeout.
		params.addQueryStringParameter("type", "attend");
		params.addQueryStringParameter("activityid", activityid);
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("count", count);
		Log.i("info",activityid+"  "+info+"  "+"   "+count);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProcessDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				myProcessDialog.dismiss();
				ToastUtil.showlong(AroundActivity.this, getResources().getString(R.string.toast_fail));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("info","reply: aroundfragment" + responseInfo.result);
				String json = responseInfo.result;
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(json);  
					String realuts = jsonObj.getString("realuts");
					// Result codes: 9 is an error, 0 a failure, 1 already registered and 3 full;
					// any other value counts as success.
					if ("9".equals(realuts)) {
						ToastUtil.showlong(AroundActivity.this, "操作异常");
					}else if ("0".equals(realuts)) {
						ToastUtil.showlong(AroundActivity.this, "操作失败");
					}else if ("1".equals(realuts)) {
						ToastUtil.showlong(AroundActivity.this, "已报名");
					}else if ("3".equals(realuts)) {
						ToastUtil.showlong(AroundActivity.this, "邀请人数已满");
					}else {
						ToastUtil.showlong(AroundActivity.this, "操作成功");
						// After a successful join the button is set to joined at once, before the
						// reload below confirms it.
						enter.setText("已参加");
						enter.setBackgroundColor(Color.parseColor("#FF0000"));
						// Reloads the list so the attendance count and avatar row include the new
						// participant.
						getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils.getUserId(), application.getMylocation_y()+"", application.getMylocation_x()+"");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				myProcessDialog.dismiss();
			
			}
		});
	}
	/**
	 * 请求活动浏览数
	 */
	public void getviewcount(String url,String activityid){
		// Reports a view of the event. Failures are ignored without a message, and no progress
		// dialog is shown.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "view");
		params.addQueryStringParameter("activityid", activityid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String json = responseInfo.result;
				try {
					JSONObject  jsonObj = new JSONObject(json);  
					String realut = jsonObj.getString("realuts");
					// "-9" and "0" raise toasts, but whatever "realuts" holds, these codes
					// included, is still stored in viewcount.
					if (realut.equals("-9"))
					{
						ToastUtil.showlong(AroundActivity.this, "操作异常");
					}

					if (realut.equals("0"))
					{
						ToastUtil.showlong(AroundActivity.this, "操作失败");
					}
					viewcount=realut;
				} catch (JSONException e) {

					e.printStackTrace();

				}
			}
		});

	}

	
}
