/*
 * Shows an AMap map whose markers depend on the stored mode value: "1" for nearby people, "2" for
 * nearby activities and "3" for travel entries. It also shows a layer of voice clips and of
 * restaurant, hotel and entertainment places for the visible area. A one-shot location fix stores
 * latitude and longitude in the application object, recenters the map and may start a fetch. Each
 * fetch posts with xUtils HttpUtils, clears the data it replaces, parses the JSON into bean lists
 * and matching MarkerOptions lists held in fields, then draws them. A marker tap finds the bean
 * whose ID equals the marker snippet and fills a bottom panel.
 */
package com.dorvator.pipidao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dorvator.pipidao.AroundActivity;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.bean.AroundActivityBean;
import com.dorvator.pipidao.bean.AroundClassificationBean;
import com.dorvator.pipidao.bean.AroundPeopleBean;
import com.dorvator.pipidao.bean.AroundScenicBean;
import com.dorvator.pipidao.bean.AroundThingBean;
import com.dorvator.pipidao.bean.AttendUserBean;
import com.dorvator.pipidao.common.Constants;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.MyShareLocationDialog;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 此类名：周边人
 */
public class AroundpeopleFragment extends BaseFragment implements OnClickListener,LocationSource, AMapLocationListener,
		CancelableCallback, OnMarkerClickListener, OnInfoWindowClickListener, OnMapLoadedListener,
		OnCameraChangeListener, InfoWindowAdapter,OnMapClickListener,OnCheckedChangeListener{
	/**
	 * Static, so one list is shared by every instance of this fragment; getAroundPeople refills
	 * it, and showInfo and render look entries up by comparing their ID with a marker's snippet.
	 */
	private static List<AroundPeopleBean> list_peoplesloaction = new ArrayList<AroundPeopleBean>(); // 周边人列表
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private View view;
	private RelativeLayout activitylayout;
	private RelativeLayout travleLayout;
	private RelativeLayout peoplelayLayout;
	private RelativeLayout map_relativelayout_voice;
	private RelativeLayout map_relativelayout_TaggingClass;
	private ImageButton voice_pic;
	private CheckBox kaiguan;
	private ImageButton shuaxinButton;
	private ImageButton loaction;
	private ImageButton canyin;
	private ImageButton yuyin;
	private ImageButton yule;
	private ImageButton zhusu;
	private ImageButton zhoubianren;
	//点击周边设施切换图标
	private boolean cyFlag = true;
	/**
	 * Each flag is true while its category icon is off, meaning the next tap shows that category;
	 * onClick sets the tapped one false and all others true, so at most one category is on at a
	 * time.
	 */
	private boolean ylFlag = true;
	private boolean zsFlag = true;
	private boolean yyFlag = true;
	private boolean zbrFlag = true;
	/**
	 * Map coordinates of the screen's bottom-left and top-right corners, set by getPointLatLng
	 * after each finished camera move; getAroundVoices sends them as its bounding box and needs
	 * them to be set first.
	 */
	private LatLng lanLB;
	private LatLng lanRT;
	private ImageView arrow_down;
	private LinearLayout mapBox;
	private List<AroundScenicBean> aroundScenicBeanList; // pipidao景点列表
	/**
	 * Replaced by each list reply of getAroundVoices; showInfo matches marker snippets against
	 * these IDs to fill the voice panel.
	 */
	private List<AroundScenicBean> list_aroundScenic = new ArrayList<>(); //给定区域内pipidao景点列表
	private List<AroundThingBean> list_thingloaction = new ArrayList<>(); // 周边结伴游列表
	/**
	 * Filled by getAroundVoices according to each entry's Category value and searched in showInfo
	 * after the marker title picks the list.
	 */
	private List<AroundClassificationBean> canyinList = new ArrayList<AroundClassificationBean>(); // 周边餐饮分类
	private List<AroundClassificationBean> yuleList = new ArrayList<AroundClassificationBean>(); // 周边娱乐分类                       
	private List<AroundClassificationBean> zhusuList = new ArrayList<AroundClassificationBean>(); // 周边住宿分类
	private List<AroundClassificationBean> zhoubianrenList = new ArrayList<AroundClassificationBean>(); // 周边人分类
	private List<AroundActivityBean> list_activity = new ArrayList<>();
	/**
	 * Rebuilt for each activity while parsing and then handed to that activity's bean.
	 */
	private List<AttendUserBean> alist;
	/**
	 * Scratch builder shared by every parser; each parsed entry gets a fresh MarkerOptions, which
	 * is then added to one of the option lists below.
	 */
	private MarkerOptions markerOption;
	/**
	 * Option lists are kept so markers can be drawn again after aMap.clear without a new request,
	 * as resumeOtherMaker, the category toggles and the show...info methods do.
	 */
	private ArrayList<MarkerOptions> markerOptionThing = new ArrayList<MarkerOptions>(); // 周边游
	private ArrayList<MarkerOptions> markerOptionPeople = new ArrayList<MarkerOptions>(); // 周边人
	private ArrayList<MarkerOptions> markerOptionActivity = new ArrayList<MarkerOptions>(); // 周边活动
	private ArrayList<MarkerOptions> markerOptionScenic = new ArrayList<MarkerOptions>(); // 声音
	private ArrayList<MarkerOptions> markerOptionYule = new ArrayList<MarkerOptions>(); // 娱乐
	private ArrayList<MarkerOptions> markerOptionZhusu = new ArrayList<MarkerOptions>(); // 住宿
	private ArrayList<MarkerOptions> markerOptionCanyin = new ArrayList<MarkerOptions>(); // 餐饮
	private List<Marker> voiceMarkers = new ArrayList<Marker>(); // the voice and place markers, which the next voices fetch replaces
	private PiPiDaoApplication application;
	/**
	 * While true, each location fix recenters the map, stores the center and may start a fetch.
	 */
	private boolean isloaction = true;
	private boolean isPrepared;
	private MyProcessDialog myProcessDialog;
	/**
	 * Tracks whether the icon box is visible; the arrow button flips it together with its own
	 * arrow image.
	 */
	private boolean mapBoxShown = true;
	private boolean playOnTap = true;
	/**
	 * Player for the voice panel, created on the first play tap and released when showInfo
	 * switches markers or closeinfo runs during playback.
	 */
	private MediaPlayer mp;
	private static final String TAG = "AroundpeopleFragment";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Empties only four option lists before building the view, so the voice and place options keep
	 * what the last fetch left. It then inflates the layout and forwards onCreate with the saved
	 * state to the MapView, which the map needs before getMap is used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (markerOptionThing != null) {
			markerOptionThing.clear();
			markerOptionPeople.clear();
			markerOptionActivity.clear();
			markerOptionScenic.clear();
		}
		view = inflater.inflate(R.layout.fragment_aroundpeople, container, false);
		application=(PiPiDaoApplication) getActivity().getApplicationContext();
		mapView = (MapView) view.findViewById(R.id.aroundpeople_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initView();
		isPrepared = true;
		return view;
	}
	/**
	 * Syncs the share-location switch with the stored value "1" or "0", and any other value leaves
	 * it unchanged. setChecked notifies the listener only on a real change, so switching the box
	 * on here also runs onCheckedChanged and therefore openloaction.
	 */
	public void loactionstate(){
		Log.i("info", "MySharedPreferences.getShareLocation()"+MySharedPreferencesUtils.getShareLocation());
		if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
			kaiguan.setChecked(true);
		}else if (MySharedPreferencesUtils.getShareLocation().equals("0")) {
			kaiguan.setChecked(false);
			
		}
	}
	/**
	 * Looks up the views and registers this fragment as click listener for the icons, arrow,
	 * locate and refresh buttons and as the switch's change listener. It then creates the progress
	 * dialog the fetches show and configures the map.
	 */
	private void initView() {
		activitylayout =  (RelativeLayout) view.findViewById(R.id.map_relativelayout_activityinfo);
		travleLayout =  (RelativeLayout) view.findViewById(R.id.map_relativelayout_thinginfo);
		peoplelayLayout =  (RelativeLayout) view.findViewById(R.id.map_relativelayout_peopleinfo);
		map_relativelayout_voice = (RelativeLayout) view.findViewById(R.id.map_relativelayout_voice);
		map_relativelayout_TaggingClass = (RelativeLayout) view.findViewById(R.id.map_relativelayout_TaggingClass);
		voice_pic = (ImageButton) view.findViewById(R.id.voice_pic);
		kaiguan=(CheckBox) view.findViewById(R.id.kaiguan);
		shuaxinButton = (ImageButton) view.findViewById(R.id.shuaxin);
        loaction = (ImageButton) view.findViewById(R.id.map_loaction);
        canyin = (ImageButton) view.findViewById(R.id.canyinIcon);
        yule = (ImageButton) view.findViewById(R.id.yuleIcon);
        zhusu = (ImageButton) view.findViewById(R.id.zhusuIcon);
        zhoubianren = (ImageButton) view.findViewById(R.id.zhoubianrenIcon);
        yuyin = (ImageButton) view.findViewById(R.id.yuyinIcon);
        mapBox = (LinearLayout) view.findViewById(R.id.map_box);
        arrow_down = (ImageView) view.findViewById(R.id.arrow_down);
        arrow_down.setOnClickListener(this);
        
		loaction.setOnClickListener(this);
		canyin.setOnClickListener(this);
		yule.setOnClickListener(this);
		zhusu.setOnClickListener(this);
		zhoubianren.setOnClickListener(this);
		shuaxinButton.setOnClickListener(this);
		kaiguan.setOnCheckedChangeListener(this);
		yuyin.setOnClickListener(this);
		aroundScenicBeanList = new ArrayList<AroundScenicBean>();
		if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
			PiPiDaoApplication.getInstance().setIs_sharelocation_change(true);
		}else {
			PiPiDaoApplication.getInstance().setIs_sharelocation_change(true);
		}
		
		myProcessDialog= new MyProcessDialog(getActivity(), getResources().getString(R.string.progressdialog));
		// aMap and mUiSettings must be assigned before setUpMap, which uses both.
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();
		setUpMap();
	}
	/**
	 * Registers this fragment as location source and as map, marker, info-window and camera
	 * listener, hides the built-in locate, zoom and compass controls, styles the location dot and
	 * starts a location request. It runs from initView, onResume, the locate button, clearMap and
	 * openloaction, so each run registers the same listeners again and starts location again.
	 */
	public void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		// Enabling the location layer makes the map call activate, which is where the location
		// client is created.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation)); 
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.mylocation_bg));
		myLocationStyle.strokeColor(getResources().getColor(R.color.mylocation_bg));
		myLocationStyle.strokeWidth(0f);
		aMap.setMyLocationStyle(myLocationStyle);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(false);
		 // Uses the client built in activate; because that client is one-shot, each start yields a
		 // single fix in onLocationChanged.
		 mlocationClient.startLocation();
		aMap.setOnMapLoadedListener(this);// 地图加载
		aMap.setOnMarkerClickListener(this);// 进行监听
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Resumes the MapView, restarts location and reloads the current mode's markers. The fetches
	 * take longitude as x and latitude as y. The application keeps latitude in mylocation_x and
	 * longitude in mylocation_y, so getMylocation_y is passed first. Mode "1" fetches only for a
	 * user with a non-empty ID who shares location ("1").
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		setUpMap();
		 mlocationClient.startLocation();
		if (MySharedPreferencesUtils.getChange().equals("2")) {
			clearMap();
			getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils.getUserId(),
					String.valueOf(application.getMylocation_y()), String.valueOf(application.getMylocation_x()));
		}
		 if (MySharedPreferencesUtils.getChange().equals("3")) {
			 clearMap();
			 getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils.getUserId(), String.valueOf(application.getMylocation_y()),
						String.valueOf(application.getMylocation_x()));
			}
		 if (MySharedPreferencesUtils.getChange().equals("1")) {
			 clearMap();
			 if (!MySharedPreferencesUtils.getUserId().equals("")) {
				 if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
					 getAroundPeople(HttpURL.getAroundPeople, MySharedPreferencesUtils.getUserId(), String.valueOf(application.getMylocation_y()),
								String.valueOf(application.getMylocation_x()));
				 }
			 }
		 }
	}
	/**
	 * Pauses the MapView and calls deactivate, which drops the map's listener and destroys the
	 * location client, so no fixes are handled while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Destroys the MapView and, if deactivate has not already dropped it, the location client.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Dispatches taps by view ID. The restaurant, hotel, entertainment and voice icons act as
	 * toggles. Switching one on clears the map and draws only that category's kept options.
	 * Switching it off clears the map, redraws the current mode's kept markers and fetches the
	 * voice layer again for the visible box.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh: in mode "1" it clears the map and reloads people for a sharing user, or draws
		// the kept entertainment options for a user with no ID. In every mode it then recenters on
		// the stored location at zoom 15.
		case R.id.shuaxin:
			if (MySharedPreferencesUtils.getChange().equals("1")) {
				clearMap();
				if (MySharedPreferencesUtils.getUserId().equals("")) {
					aMap.addMarkers(markerOptionYule, false);
				}else {
					if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
						getAroundPeople(HttpURL.getAroundPeople, MySharedPreferencesUtils.getUserId(), String.valueOf(application.getMylocation_y()),
								String.valueOf(application.getMylocation_x()));
					}
				}
				
			}
			 // LatLng takes latitude first, which the application keeps in mylocation_x.
			 aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(application.getMylocation_x(), application.getMylocation_y()), 15));
			break;
		case R.id.arrow_down:
			if (mapBoxShown == true) {
				arrow_down.setBackgroundResource(R.drawable.arrow_up32);
				mapBox.setVisibility(View.GONE);
				mapBoxShown = false;
			}else {
				arrow_down.setBackgroundResource(R.drawable.arrow_down32);
				mapBox.setVisibility(View.VISIBLE);
				mapBoxShown = true;
			}
			break;
		// aMap.clear removes every marker, including those tracked in voiceMarkers; their handles
		// stay in that list until getAroundVoices removes them and starts a new list.
		case R.id.canyinIcon:
			if (aMap != null) {
				aMap.clear();
			}
			if (cyFlag) {
				//其他周边设施恢复为可点击图标
				zbrFlag = true;
				ylFlag = true;
				zsFlag = true;
				yyFlag = true;
				// Recording the new markers in voiceMarkers lets the next voices reply remove them
				// before it draws its own.
				voiceMarkers.addAll(aMap.addMarkers(markerOptionCanyin, false));
				//改变图标形态
				canyin.setImageResource(R.drawable.around_restaurant48);
				yuyin.setImageResource(R.drawable.microphone_unclick);
				zhoubianren.setImageResource(R.drawable.around_people_unclick);
				yule.setImageResource(R.drawable.around_entertainmant_unclick);
				zhusu.setImageResource(R.drawable.around_hotel_unclick);
				cyFlag = false;
			}else {
				// Switching off redraws the mode markers and then fetches voices, which needs
				// lanLB and lanRT from a finished camera move; the hotel, entertainment and voice
				// toggles do the same.
				resumeOtherMaker();
				getAroundVoices(HttpURL.getVoices);
				//改变图标形态
				canyin.setImageResource(R.drawable.around_restaurant_unclick);
				cyFlag = true;
			}
			break;
		case R.id.zhusuIcon:
			if (aMap != null) {
				aMap.clear();
			}
			if (zsFlag) {
				//其他周边设施恢复为可点击图标
				zbrFlag = true;
				cyFlag = true;
				yyFlag = true;
				ylFlag = true;
				voiceMarkers.addAll(aMap.addMarkers(markerOptionZhusu, false));
				//改变图标形态
				zhusu.setImageResource(R.drawable.around_hotel48);
				yuyin.setImageResource(R.drawable.microphone_unclick);
				zhoubianren.setImageResource(R.drawable.around_people_unclick);
				canyin.setImageResource(R.drawable.around_restaurant_unclick);
				yule.setImageResource(R.drawable.around_entertainmant_unclick);
				zsFlag = false;
			}else {
				resumeOtherMaker();
				getAroundVoices(HttpURL.getVoices);
				//改变图标形态
				zhusu.setImageResource(R.drawable.around_hotel_unclick);
				zsFlag = true;
			}
			break;
		case R.id.yuleIcon:
			if (aMap != null) {
				aMap.clear();
			}
			if (ylFlag) {
				//其他周边设施恢复为可点击图标
				zbrFlag = true;
				cyFlag = true;
				zsFlag = true;
				yyFlag = true;
				voiceMarkers.addAll(aMap.addMarkers(markerOptionYule, false));
				//改变图标形态
				yule.setImageResource(R.drawable.around_entertainment48);
				yuyin.setImageResource(R.drawable.microphone_unclick);
				zhoubianren.setImageResource(R.drawable.around_people_unclick);
				zhusu.setImageResource(R.drawable.around_hotel_unclick);
				canyin.setImageResource(R.drawable.around_restaurant_unclick);
				ylFlag = false;
			}else {
				resumeOtherMaker();
				getAroundVoices(HttpURL.getVoices);
				//改变图标形态
				yule.setImageResource(R.drawable.around_entertainmant_unclick);
				ylFlag = true;
			}
			break;
		// Unlike the other toggles, people markers are not added to voiceMarkers, and switching
		// off only resets the icon, which leaves the map as cleared above.
		case R.id.zhoubianrenIcon:
			if (aMap != null) {
				aMap.clear();
			}
			if (zbrFlag) {
				//其他周边设施恢复为可点击图标
				cyFlag = true;
				yyFlag = true;
				ylFlag = true;
				zsFlag = true;
				aMap.addMarkers(markerOptionPeople, false);
				//改变图标形态
				zhoubianren.setImageResource(R.drawable.around_people48);
				yuyin.setImageResource(R.drawable.microphone_unclick);
				zhusu.setImageResource(R.drawable.around_hotel_unclick);
				canyin.setImageResource(R.drawable.around_restaurant_unclick);
				yule.setImageResource(R.drawable.around_entertainmant_unclick);
				zbrFlag = false;
			}else {
				zhoubianren.setImageResource(R.drawable.around_people_unclick);
				zbrFlag = true;
			}
			break;
		// The voice toggle draws the kept voice-clip options, which the next voices reply
		// replaces.
		case R.id.yuyinIcon:
			if (aMap != null) {
				aMap.clear();
			}
			if (yyFlag) {
				//其他周边设施恢复为可点击图标
				zbrFlag = true;
				cyFlag = true;
				zsFlag = true;
				ylFlag = true;
				voiceMarkers.addAll(aMap.addMarkers(markerOptionScenic, false));
				//改变图标形态
				yuyin.setImageResource(R.drawable.microphone_48);
				zhoubianren.setImageResource(R.drawable.around_people_unclick);
				zhusu.setImageResource(R.drawable.around_hotel_unclick);
				canyin.setImageResource(R.drawable.around_restaurant_unclick);
				yule.setImageResource(R.drawable.around_entertainmant_unclick);
				yyFlag = false;
			}else {
				resumeOtherMaker();
				getAroundVoices(HttpURL.getVoices);
				//改变图标形态
				yuyin.setImageResource(R.drawable.microphone_unclick);
				yyFlag = true;
			}
			break;
		// Reapplies the map setup, which starts a new location request and so leads to a
		// recentering fix.
		case R.id.map_loaction:
			setUpMap();
			break;
		}
	}
	/**
	 * Redraws the current mode's kept options without a request: activities for "2", travel
	 * entries for "3", and people for "1" only when the user has an ID and shares location.
	 */
	private void resumeOtherMaker(){
		if (MySharedPreferencesUtils.getChange().equals("2")) {
			aMap.addMarkers(markerOptionActivity, false);
		}
		if (MySharedPreferencesUtils.getChange().equals("3")) {
			aMap.addMarkers(markerOptionThing, false);
		}
		if (MySharedPreferencesUtils.getChange().equals("1")) {
			if (!MySharedPreferencesUtils.getUserId().equals("")) {
				if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
					aMap.addMarkers(markerOptionPeople, false);
				}
			}
		}
	}
	/**
	 * Handles a fix only while the map's listener is set, that is, between activate and
	 * deactivate. Error code 0 means success. A successful fix goes to the map's location dot and
	 * to the application as latitude (x) and longitude (y). Any other code is only logged.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				application.setMylocation_x(amapLocation.getLatitude());
				application.setMylocation_y(amapLocation.getLongitude());
				// Recenters at zoom 15 and stores "lat,lon" as the map center, which is the
				// reference point for the 1000 m test in onCameraChangeFinish. For example, 31.2
				// and 121.5 are stored as "31.2,121.5".
				if (isloaction) {
					LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
					String myLocation = amapLocation.getLatitude() + "," +amapLocation.getLongitude();
					MySharedPreferencesUtils.put(Constants.MAP_CENTER, myLocation);
					// A user with no ID in mode "1" gets a getAroundThing call with
					// HttpURL.getAroundPeople. A user with an ID and sharing on fetches here only
					// in mode "3". With sharing off, the people list is emptied.
					if ("".equals(MySharedPreferencesUtils.getUserId())) {
						if (MySharedPreferencesUtils.getChange().equals("1")) {
							getAroundThing(HttpURL.getAroundPeople, MySharedPreferencesUtils.getUserId(), String.valueOf(application.getMylocation_y()),
									String.valueOf(application.getMylocation_x()));
						}
					}else {
						if (MySharedPreferencesUtils.getShareLocation().equals("1")) { // 当用户分享位置时
							Log.e(TAG, "定位");
							if (MySharedPreferencesUtils.getChange().equals("3")) {
								getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils.getUserId(), String.valueOf(application.getMylocation_y()),
										String.valueOf(application.getMylocation_x()));
							}
						}else {
							Log.e(TAG, "不定位");
							list_peoplesloaction.clear();
						}
					}
				}
				
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
			}
		}
	}
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created in activate and destroyed in deactivate and in onDestroy.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Called by the map when the location layer is enabled. It stores the map's listener and, only
	 * when no client exists, builds a high-accuracy one-shot client with this fragment as listener
	 * and starts it; an existing client is kept unchanged.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationOption.setOnceLocation(true);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}
	/*
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client and then nulls it, so the next activate builds a fresh
		// one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	/**
	 * 改变地图状态
	 * 
	 */
	private void changeCamera(CameraUpdate update, CancelableCallback callback) {
		// Animates over 1000 ms, after which the callback's onFinish or onCancel runs; in this
		// class both only log.
		aMap.animateCamera(update, 1000, callback);
	}
	// 获取屏幕左下角和右上角经纬度
	private void getPointLatLng() {
		// Converts two screen corners, taken from the default display's window size, to map
		// coordinates. Screen y grows downward, so bottom-left is (0, height) and top-right is
		// (width, 0); on a 1080 by 1920 window these are (0, 1920) and (1080, 0).
		WindowManager wm = getActivity().getWindowManager();
		int windowHeight = wm.getDefaultDisplay().getHeight();
		int windowWidth = wm.getDefaultDisplay().getWidth();
		// 获取地图左下角坐标
		Point pointLB = new Point();
		pointLB.x = 0;
		pointLB.y = windowHeight;
		// 获取地图右上角坐标
		Point pointRT = new Point();
		pointRT.x = windowWidth;
		pointRT.y = 0;

		lanLB = aMap.getProjection().fromScreenLocation(pointLB);
		lanRT = aMap.getProjection().fromScreenLocation(pointRT);
		aMap.getProjection().toScreenLocation(new LatLng(40.040979, 116.441414));
	}
	@Override
	public void onCancel() {
		Log.e("main", "onCancel");

	}
	@Override
	public void onFinish() {
		Log.e("main", "onFinish");

	}
	private View infoContent;
	/**
	 * Returns whatever view getInfoWindow last built.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return infoContent;
	}
	/**
	 * Inflates a fresh custom_info layout for modes "1", "2" and "3" and fills it through render.
	 * For any other mode it reuses the previous view, and render does nothing in that case.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		if (MySharedPreferencesUtils.getChange().equals("1")) {
				infoContent = getActivity().getLayoutInflater()
						.inflate(R.layout.custom_info, null);
		}else if (MySharedPreferencesUtils.getChange().equals("2")) {
			 infoContent = getActivity().getLayoutInflater()
			.inflate(R.layout.custom_info, null);
		}else if (MySharedPreferencesUtils.getChange().equals("3")) {
			infoContent = getActivity().getLayoutInflater()
			.inflate(R.layout.custom_info, null);
		}
		render(marker, infoContent);
		return infoContent;
	}
	@Override
	public void onMapLoaded() {
	}

	/**
	 * Tapping a shown info window hides it and closes every bottom panel.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			closeinfo();
		}
	}
	private Marker currentMarker;
	@Override
	public boolean onMarkerClick(Marker marker) {
		currentMarker = marker;
		marker.showInfoWindow();
		showInfo(marker);
		return true;
	}
	private LinearLayout map_relativelayout_voice_content; //语音列表详情
	private TextView voice_content; //语音内容
	/**
	 * Fills bottom panels for a tapped marker by matching its snippet with entry IDs. It checks
	 * the voice clips first, then the place list named by the title, then the current mode's list.
	 * Several sections can match one marker. Panels are only shown here, closeinfo hides them, and
	 * each panel shown hides the parent fragment's btn_more.
	 */
	private void showInfo(final Marker marker) {
		// These views belong to the fragment's own layout, so every call reuses and overwrites the
		// same panel views.
		final CheckBox upOrdown = (CheckBox) view.findViewById(R.id.upOrdown);
		final TextView wav_name = (TextView) view.findViewById(R.id.wav_name);
		final TextView wav_url = (TextView) view.findViewById(R.id.wav_url);
		final TextView scenic_name = (TextView) view.findViewById(R.id.scenic_name);
		map_relativelayout_voice_content = (LinearLayout) view.findViewById(R.id.map_relativelayout_voice_content);
		voice_content = (TextView) view.findViewById(R.id.voice_content);
		
		// Switching markers stops and releases the voice player, playing or paused, so it does not
		// continue under the new panel and the next tap plays the new marker's voice. playOnTap set to
		// true means the next tap plays.
		if (mp != null) {
			mp.stop();
			mp.reset();
			mp.release();
			mp= null;
			voice_pic.setBackgroundResource(R.drawable.around_play48);
			playOnTap = true;
		}
		
		// The listeners below are set inside this loop, so they are attached again once per voice
		// entry; when the list is empty, none are set and earlier ones stay attached.
		for (int j = 0; j < list_aroundScenic.size(); j++) {
			if (marker.getSnippet().equals(list_aroundScenic.get(j).getId())) {
					wav_name.setText(list_aroundScenic.get(j).getWavName());
					scenic_name.setText(list_aroundScenic.get(j).getScenic());
					voice_content.setText(list_aroundScenic.get(j).getContent());
					wav_url.setText(list_aroundScenic.get(j).getWavURL());
					map_relativelayout_voice.setVisibility(View.VISIBLE);
					getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
			}
		
		upOrdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { //开
					map_relativelayout_voice_content.setVisibility(View.VISIBLE);
					upOrdown.setBackgroundResource(R.drawable.arrow_down64);
				}else { //关
					map_relativelayout_voice_content.setVisibility(View.GONE);
					upOrdown.setBackgroundResource(R.drawable.arrow_up64);
				}
			}
		});
		
		// The listener reads wav_url at tap time, so it plays whatever URL was last written to
		// that view, which is the matching clip's.
		voice_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(wav_url.getText())) {
					String path = HttpURL.IP + wav_url.getText();
					Uri uri = Uri.parse(path);
					// The player is created once and kept across taps. It is dropped when another
					// marker is shown, and in closeinfo while playing.
					if (null == mp) {
						mp = new MediaPlayer().create(getActivity(), uri);
					}
					// When playOnTap is true, playback starts and the pause icon shows. When false,
					// playback pauses and the play icon shows.
					if (playOnTap) {
						// If the player is already running, the tap only sets playOnTap to false,
						// so the next tap pauses.
						if (!mp.isPlaying()) {
							voice_pic.setBackgroundResource(R.drawable.around_pause48);
							if (null != mp) {
								mp.start();
							} 
						}	
						playOnTap = false;	
					}else {
						voice_pic.setBackgroundResource(R.drawable.around_play48);
						mp.pause();
						playOnTap = true;
					}
				}
			}
		});
		} 
		
		final TextView poi_name = (TextView) view.findViewById(R.id.poi_name);
		final TextView poi_address = (TextView) view.findViewById(R.id.poi_address);
		final TextView telphone = (TextView) view.findViewById(R.id.telphone);
		final ImageView photo_url = (ImageView) view.findViewById(R.id.photo_url);
		// Titles come from the Category field in getAroundVoices, so only "餐饮", "娱乐" and "酒店"
		// reach these branches. The panel is made visible on every pass, so it shows whenever the
		// list is non-empty, even if no ID matches.
		if (marker.getTitle().equals("餐饮")) {
			for (int i = 0; i < canyinList.size(); i++) {
				map_relativelayout_TaggingClass.setVisibility(View.VISIBLE);
				getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
				if (marker.getSnippet().equals(canyinList.get(i).getID())) {
					poi_name.setText(canyinList.get(i).getPoiName());
					poi_address.setText(canyinList.get(i).getPoiAddress());
					telphone.setText(canyinList.get(i).getTelphone());
					String url = HttpURL.IP + canyinList.get(i).getPhotoUrl();
					Glide.with(getActivity()).load(url).into(photo_url);
				}
			}
		}else if (marker.getTitle().equals("娱乐")) {
			for (int i = 0; i < yuleList.size(); i++) {
				map_relativelayout_TaggingClass.setVisibility(View.VISIBLE);
				getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
				if (marker.getSnippet().equals(yuleList.get(i).getID())) {
					poi_name.setText(yuleList.get(i).getPoiName());
					poi_address.setText(yuleList.get(i).getPoiAddress());
					telphone.setText(yuleList.get(i).getTelphone());
					String url = HttpURL.IP + yuleList.get(i).getPhotoUrl();
					Glide.with(getActivity()).load(url).into(photo_url);
				}
			}
		}else if (marker.getTitle().equals("酒店")) {
			for (int i = 0; i < zhusuList.size(); i++) {
				map_relativelayout_TaggingClass.setVisibility(View.VISIBLE);
				getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
				if (marker.getSnippet().equals(zhusuList.get(i).getID())) {
					poi_name.setText(zhusuList.get(i).getPoiName());
					poi_address.setText(zhusuList.get(i).getPoiAddress());
					telphone.setText(zhusuList.get(i).getTelphone());
					String url = HttpURL.IP + zhusuList.get(i).getPhotoUrl();
					Glide.with(getActivity()).load(url).into(photo_url);
				}
			}
		}
		// 获取周边游数据
		if (MySharedPreferencesUtils.getChange().equals("3")) {
			// Travel panel, filled from the entry whose AGUID equals the snippet. Its click
			// listener, set once per entry in this loop, searches the list again at tap time and
			// opens TravelsDetailsActivity with that entry's ID, nickname and face path.
			final TextView travlegname = (TextView) view.findViewById(R.id.map_travlename);
			ImageView headimageView = (ImageView) view.findViewById(R.id.map_headimageView);
			TextView nameTextView = (TextView) view.findViewById(R.id.map_nametextview);
			TextView loactionText = (TextView) view.findViewById(R.id.map_loactiontextview);
			ImageView sexImageView = (ImageView) view.findViewById(R.id.map_seximageview);
			ImageView imageView = (ImageView) view.findViewById(R.id.map_iv_image);
				for (int i = 0; i < list_thingloaction.size(); i++) {
					if (marker.getSnippet().equals(list_thingloaction.get(i).getStr_id())) {
						travlegname.setText(list_thingloaction.get(i).getStr_name());
						nameTextView.setText(list_thingloaction.get(i).getPtename());
						loactionText.setText(list_thingloaction.get(i).getDistance());
						Glide.with(getActivity()).load(HttpURL.IP + list_thingloaction.get(i).getStr_HeadImagePath()).into(headimageView);
						Glide.with(getActivity()).load(HttpURL.IP + list_thingloaction.get(i).getStr_ImagePath()).into(imageView);
						travleLayout.setVisibility(View.VISIBLE);
						getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
					}
			
			travleLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TravelsDetailsActivity.class);

					for (int i = 0; i < list_thingloaction.size(); i++) {
						if (marker.getSnippet().equals(list_thingloaction.get(i).getStr_id())) {
							intent.putExtra("aguid", list_thingloaction.get(i).getStr_id());
							intent.putExtra("petname", list_thingloaction.get(i).getPtename());
							intent.putExtra("userface", list_thingloaction.get(i).getStr_HeadImagePath());
						}
					}
					startActivity(intent);
				}
			});
				}
		}
		// 获取周边人数据
		if (MySharedPreferencesUtils.getChange().equals("1")) {
			// People panel. The look button opens the profile screen with the snippet as user ID.
			// For the matching person, an IsFriends request later decides what the chat button
			// does.
			RoundImageView imageView = (RoundImageView) view.findViewById(R.id.map_relativelayout__badge);
			TextView nameTextView = (TextView) view.findViewById(R.id.map_relativelayout__name);
			ImageView sexImageView = (ImageView) view.findViewById(R.id.map_relativelayout__sex);
			TextView distance = (TextView) view.findViewById(R.id.map_relativelayout_distance);
			Button look = (Button) view.findViewById(R.id.map_button_look);
			final Button chat = (Button) view.findViewById(R.id.map_button_chat);
			look.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), OtherDataActivity.class);
					intent.putExtra("userid", marker.getSnippet());
					startActivity(intent);
				}
			});
			for (int i = 0; i < list_peoplesloaction.size(); i++) {
				if (marker.getSnippet().equals(list_peoplesloaction.get(i).getStr_id())) {
					// 判断是否是好友
					IsFriends(HttpURL.searchisfriens, MySharedPreferencesUtils.getUserId(),
							list_peoplesloaction.get(i).getStr_id(), chat);
					distance.setText(list_peoplesloaction.get(i).getDistance());
					Glide.with(getActivity()).load(HttpURL.IP + list_peoplesloaction.get(i).getStr_HeadImagePath()).into(imageView);
					nameTextView.setText(list_peoplesloaction.get(i).getStr_name());
					peoplelayLayout.setVisibility(View.VISIBLE);
					getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
					// Sex values other than "女" and "男" leave the icon as the previous person set
					// it.
					if (list_peoplesloaction.get(i).getSex().equals("女")) {
						sexImageView.setBackgroundResource(R.drawable.icon_women);
					}else if (list_peoplesloaction.get(i).getSex().equals("男")) {
						sexImageView.setBackgroundResource(R.drawable.icon_man);
					}
					
				}
			}
		}
		//获取活动数据

		if (MySharedPreferencesUtils.getChange().equals("2")) {

			// Activity panel showing name, info, distance and attended over limit; for example
			// "3/" followed by "10" reads 3/10. Tapping opens AroundActivity and adds the ID as
			// "id" only if the snippet still matches an entry at tap time.
			TextView name = (TextView) view.findViewById(R.id.map_activity_infowindow_name);
			TextView info = (TextView) view.findViewById(R.id.map_activity_infowindow_content);
			TextView distance = (TextView) view.findViewById(R.id.map_activity_infowindow_distance);
			TextView entercount = (TextView) view.findViewById(R.id.map_activity_infowindow_entercount);
			TextView usercount = (TextView) view.findViewById(R.id.map_activity_infowindow_usercount);
			activitylayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AroundActivity.class);

					for (int i = 0; i < list_activity.size(); i++) {
						if (marker.getSnippet().equals(list_activity.get(i).getStr_id())) {
							intent.putExtra("id", marker.getSnippet());
						}
					}
					startActivity(intent);
				}
			});
			for (int i = 0; i < list_activity.size(); i++) {
				if (marker.getSnippet().equals(list_activity.get(i).getStr_id())) {
					name.setText(list_activity.get(i).getStr_name());
					info.setText(list_activity.get(i).getStr_info());
					distance.setText(list_activity.get(i).getStr_distance());
					entercount.setText(list_activity.get(i).getStr_attendcount() + "/");
					usercount.setText(list_activity.get(i).getStr_user_count());
					activitylayout.setVisibility(View.VISIBLE);
					getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 填充自定义信息窗口的内容
	 */
	public void render(Marker marker, View view) {
		// In mode "1" the window shows the marker title, centred at size 15, or empty text when
		// the title is null. In modes "2" and "3" it shows the name of the entry whose ID matches
		// the snippet, keeping the layout's text when none does.
		if (MySharedPreferencesUtils.getChange().equals("1")) {
			// 如果想修改自定义Infow对的内容，可以通过view找到Infow口中需要显示的text
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.custom_name));
			titleUi.setGravity(Gravity.CENTER_HORIZONTAL);
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				titleUi.setTextSize(15);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}
			for (int i = 0; i < list_peoplesloaction.size(); i++) {
				if (marker.getSnippet().equals(list_peoplesloaction.get(i).getStr_id())) {
				}
			}
		} else if (MySharedPreferencesUtils.getChange().equals("2")) {
			TextView name = ((TextView) view.findViewById(R.id.custom_name));
			for (int i = 0; i < list_activity.size(); i++) {
				if (marker.getSnippet().equals(list_activity.get(i).getStr_id())) {
					name.setText(list_activity.get(i).getStr_name());
				}
			}
		} else if (MySharedPreferencesUtils.getChange().equals("3")) {
			TextView name = ((TextView) view.findViewById(R.id.custom_name));
			for (int i = 0; i < list_thingloaction.size(); i++) {
				if (marker.getSnippet().equals(list_thingloaction.get(i).getStr_id())) {
					name.setText(list_thingloaction.get(i).getStr_name());
				}
			}
		}
	}
	public void showScenicInfoWindow(){
		// Adds every kept voice-clip option as a new marker and runs the tap logic on each, so the
		// panel ends up showing the last one; these markers are not tracked in voiceMarkers.
		for (int i = 0; i < markerOptionScenic.size(); i++) {
			currentMarker = aMap.addMarker(markerOptionScenic.get(i));
			onMarkerClick(currentMarker);
		}
	}
	// 定位周边人
	public void showpeopleinfow(String id, Double lat, Double lon) {
		// Finds the kept people option whose snippet equals id, adds it as a new marker, opens its
		// panel and moves the camera to lat, lon at zoom 20. A new marker is added on every call,
		// even when one is already drawn there.
		Log.i("info", id);
		for (int i = 0; i < markerOptionPeople.size(); i++) {
			if (markerOptionPeople.get(i).getSnippet().equals(id)) {
				Log.i("info", markerOptionPeople.get(i).getTitle());
				currentMarker = aMap.addMarker(markerOptionPeople.get(i));
				onMarkerClick(currentMarker);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 20));
			}
		}
	}

	// 定位结伴游
	public void showthinginfo(String id, Double lat, Double lon) {
		for (int i = 0; i < markerOptionThing.size(); i++) {
			if (markerOptionThing.get(i).getSnippet().equals(id)) {
				currentMarker = aMap.addMarker(markerOptionThing.get(i));
				onMarkerClick(currentMarker);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 20));
				Log.i("info", lat + "    " + lon + "==============");
			}
		}
	}

	// 定位活动
	public void showactivityinfo(String id, int position) {
		// Works like showpeopleinfow but takes the camera target from list_activity at position,
		// reading ZBY as latitude and ZBX as longitude, so position must be a valid index into
		// that list.
		for (int i = 0; i < markerOptionActivity.size(); i++) {
			if (markerOptionActivity.get(i).getSnippet().equals(id)) {
				currentMarker = aMap.addMarker(markerOptionActivity.get(i));
				onMarkerClick(currentMarker);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(Double.valueOf(list_activity.get(position).getStr_zby()),
								Double.valueOf(list_activity.get(position).getStr_zbx())), 20));

			}
		}
	}
	@Override
	public void onMapClick(LatLng arg0) {
		// A tap on empty map hides the current info window and all panels.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}
		closeinfo();
	}
	public void showmore() {
		// Hides the parent's btn_more while any panel is shown and shows it otherwise; isShown is
		// true only when the view and all its ancestors are visible.
		if (travleLayout.isShown() || peoplelayLayout.isShown() || activitylayout.isShown() 
				|| map_relativelayout_voice.isShown() || map_relativelayout_TaggingClass.isShown()) {
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
		} else {
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
		}
	}
	public void closeinfo() {
		// Hides the current info window and every panel and makes the parent's btn_more visible.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}

		if (travleLayout != null) {
			travleLayout.setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
		}
		if (peoplelayLayout != null) {
			peoplelayLayout.setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
		}
		if (activitylayout != null) {
			activitylayout.setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
		}
		if (map_relativelayout_voice != null) {
			map_relativelayout_voice.setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			// The player is released only while playing; a paused one is kept until showInfo
			// releases it on the next marker tap.
			if (null != mp && mp.isPlaying()) {
				mp.stop();
				mp.reset();
				mp.release();
				mp = null;
				voice_pic.setBackgroundResource(R.drawable.around_play48);
				playOnTap = true;
			} 
		}
		if (map_relativelayout_TaggingClass != null) {
			map_relativelayout_TaggingClass.setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0,
			boolean isChecked) {
		// Switching on sends "1" to open location sharing. Switching off in mode "1" clears the
		// map and asks for confirmation. Switching off in any other mode does nothing here.
		if (isChecked) {
			openloaction(HttpURL.getAroundPeople, MySharedPreferencesUtils.getUserId(), "1");
		}else {
			if (MySharedPreferencesUtils.getChange().equals("1")) {
				aMap.clear();
				showDialog();
			}
		}
	}
	public void clearMap(){
		// Empties the mode lists and their option lists, but not the voice and place ones. It
		// shows the switch and refresh button only in mode "1" and lets the switch be tapped only
		// by a user with an ID. It then clears the map and reapplies setUpMap.
		list_peoplesloaction.clear();
		list_activity.clear();
		list_thingloaction.clear();
		markerOptionThing.clear();
		markerOptionPeople.clear();
		markerOptionActivity.clear();
		markerOptionScenic.clear();
		if (MySharedPreferencesUtils.getChange().equals("1")) {
			kaiguan.setVisibility(View.VISIBLE);
			shuaxinButton.setVisibility(View.VISIBLE);
		}else {
			kaiguan.setVisibility(View.INVISIBLE);
			shuaxinButton.setVisibility(View.INVISIBLE);
		}
		if (MySharedPreferencesUtils.getUserId().equals("")) {
			kaiguan.setClickable(false);
		}else {
			kaiguan.setClickable(true);
		}
		if (aMap != null) {
			aMap.clear();
		}
		setUpMap();
	}
	private void showDialog(){
		// Confirming checks the switch again, which runs onCheckedChanged and so openloaction.
		// Cancelling sends "0" to the server, stores sharing as "0", closes the panels, clears the
		// map and requests a new fix.
		final MyShareLocationDialog confirmDialog = new MyShareLocationDialog(getActivity());
		confirmDialog.show();
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setClicklistener(new MyShareLocationDialog.MyClickListenerInterface() {
			@Override
			public void doConfirm() {
				kaiguan.setChecked(true);
				confirmDialog.dismiss();
			}
			@Override
			public void doCancel() {
				closeloaction(HttpURL.getAroundPeople, MySharedPreferencesUtils.getUserId(), "0");
				MySharedPreferencesUtils.put("sp_sharelocation", "0");
				closeinfo();
				aMap.clear();
				mlocationClient.startLocation();
				confirmDialog.dismiss();	
			}
		});
	}
	private void openloaction(String url, String userId, String isopen) {
		// Posts type getlocation with the user ID and the open flag. A reply whose "realuts" is
		// "2" stores sharing as "1" and, in mode "1", rebuilds the map and fetches nearby people;
		// other replies and failures change nothing.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getlocation");
		params.addQueryStringParameter("Aguid", userId);
		params.addQueryStringParameter("open", isopen);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String realuts = jsonObject.getString("realuts");
					if (realuts.equals("2")) {
						Log.i("info", "开启位置"+realuts);
						MySharedPreferencesUtils.put("sp_sharelocation", "1");
						if (MySharedPreferencesUtils.getChange().equals("1")) {
							aMap.clear();
							setUpMap();
							getAroundPeople(HttpURL.getAroundPeople, MySharedPreferencesUtils.getUserId(), String.valueOf(application.getMylocation_y()),
									String.valueOf(application.getMylocation_x()));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void closeloaction(String url, String userId, String isopen) {
		// Sends the same request as openloaction, but reads the reply from "results" and only logs
		// it.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getlocation");
		params.addQueryStringParameter("Aguid", userId);
		params.addQueryStringParameter("open", isopen);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String realuts = jsonObject.getString("results");
					if (realuts.equals("2")) {
						Log.i("info", "关闭位置"+realuts);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	// 定位周边人数据
		public void getAroundPeople(String url, String aguid, String x, String y) {
			// Posts type nearbyperson with the user ID, x as longitude and y as latitude. The
			// progress dialog opens in onStart and is dismissed on success or failure, and a
			// failure also shows a toast.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "nearbyperson");
			params.addQueryStringParameter("id", aguid);
			params.addQueryStringParameter("x", x);
			params.addQueryStringParameter("y", y);
			Log.i("aroundpeople", "id:"+aguid +"x:"+x +
					"y:"+y);
			HttpUtils http = new HttpUtils();
			http.configTimeout(10000);
			http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					myProcessDialog.show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jsonObj = new JSONObject(json);
						// realuts carries either a status code or the result array. getString
						// returns an array as its JSON text, which is never "9" or "0", so the
						// else branch then reads the same key as an array.
						String realuts = jsonObj.getString("realuts");
						if ("9".equals(realuts)) {// 数据库操作异常
						} else if ("0".equals(realuts)) {// 未发现周边人
						} else {
							// Replacing people also empties the travel and activity lists and
							// options, so only one mode's data is kept at a time.
							list_peoplesloaction.clear();
							if (list_thingloaction != null)
								list_thingloaction.clear();
							if (list_activity != null)
								list_activity.clear();
							markerOptionThing.clear();
							markerOptionPeople.clear();
							markerOptionActivity.clear();
							JSONArray jsonArray = jsonObj.getJSONArray("realuts");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject userJsonObject = new JSONObject(jsonArray.get(i).toString());
								AroundPeopleBean peopleBean = new AroundPeopleBean();
								peopleBean.setStr_id(userJsonObject.getString("ID"));// ID
								peopleBean.setStr_HeadImagePath(userJsonObject.getString("USERFACE"));
								peopleBean.setStr_name(userJsonObject.getString("PETNAME"));
								peopleBean.setDistance(userJsonObject.getString("DISTANCE"));
								peopleBean.setSex(userJsonObject.getString("SEX"));
								peopleBean.setDistance(userJsonObject.getString("DISTANCE"));
								peopleBean.setRolename(userJsonObject.getString("ROLENAME"));
								list_peoplesloaction.add(peopleBean);
								markerOption = new MarkerOptions();
								markerOption.position(new LatLng(Double.parseDouble(userJsonObject.getString("LAT")),
										Double.parseDouble(userJsonObject.getString("LON"))));
								markerOption.title(userJsonObject.getString("PETNAME"));
								markerOption.snippet(userJsonObject.getString("ID"));
								markerOption.draggable(false);// 设置Marker不可拖动
								// The icon rule: "女" gets mapwoman, any other value gets mapman,
								// and a ROLENAME of "导游" overrides both. For example, SEX "女" with
								// that role ends with icon_daoyou.
								if (userJsonObject.getString("SEX") != null & userJsonObject.getString("SEX").equals("男")) {
									markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(),R.drawable.mapman)));
								}
								if (userJsonObject.getString("SEX") != null & userJsonObject.getString("SEX").equals("女")) {
									markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(),R.drawable.mapwoman)));
								}else {
									markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(),R.drawable.mapman)));
								}
								if (userJsonObject.get("ROLENAME").equals("导游")) {
									markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(),R.drawable.icon_daoyou)));
								}
								markerOption.setFlat(true);
								markerOptionPeople.add(markerOption);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs for every reply, including "9" and "0", and adds whatever
					// markerOptionPeople currently holds.
					aMap.addMarkers(markerOptionPeople, false);
					myProcessDialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					myProcessDialog.dismiss();
					ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));
				}
			});
	}
	// 定位周边游数据
		public void getAroundThing(String url, String aguid, String x, String y) {
			// Posts type suburbs with x as longitude and y as latitude. A list reply replaces the
			// travel entries and also empties the people and activity data. Each entry's AGUID
			// becomes both its bean ID and the marker snippet that showInfo matches.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "suburbs");
			params.addQueryStringParameter("id", aguid);
			params.addQueryStringParameter("x", x);
			params.addQueryStringParameter("y", y);
			HttpUtils http = new HttpUtils();
			http.configTimeout(10000);
			http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					myProcessDialog.show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jsonObj = new JSONObject(json);
						String realuts = jsonObj.getString("realuts");
						if ("9".equals(realuts)) {// 数据库操作异常
						} else if ("0".equals(realuts)) {// 未发现周边游
						} else {
							list_thingloaction.clear();
							markerOptionThing.clear();
							markerOptionPeople.clear();
							markerOptionActivity.clear();
							if (list_peoplesloaction != null)
							{
								list_peoplesloaction.clear();
								
							}
							if (list_activity != null)
								list_activity.clear();
							JSONArray jsonArray = jsonObj.getJSONArray("realuts");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject userJsonObject = new JSONObject(jsonArray.get(i).toString());
								AroundThingBean thingBean = new AroundThingBean();
								thingBean.setStr_id(userJsonObject.getString("AGUID"));
								thingBean.setDistance(userJsonObject.getString("DISTANCE"));
								thingBean.setPtename(userJsonObject.getString("PETNAME"));
								thingBean.setSex(userJsonObject.getString("SEX"));
								thingBean.setStr_name(userJsonObject.getString("NAME"));
								thingBean.setStr_ImagePath(userJsonObject.getString("IMAGEPATH"));
								thingBean.setStr_HeadImagePath(userJsonObject.getString("USERFACE"));
								thingBean.setLat(userJsonObject.getString("LAT"));
								thingBean.setLon(userJsonObject.getString("LON"));
								list_thingloaction.add(thingBean);
								markerOption = new MarkerOptions();
								markerOption.title(userJsonObject.getString("PETNAME"));
								markerOption.snippet(userJsonObject.getString("AGUID"));
								markerOption.position(new LatLng(Double.parseDouble(userJsonObject.getString("LAT")),
										Double.parseDouble(userJsonObject.getString("LON"))));
								markerOption.draggable(false);// 设置Marker不可拖动
								markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(), R.drawable.icon_thing)));
								markerOption.setFlat(true);
								markerOptionThing.add(markerOption);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					aMap.addMarkers(markerOptionThing, false);
					myProcessDialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					myProcessDialog.dismiss();
					ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));
				}
			});
	}
	
		// 获取周边活动列表
	public void getActivity(String url, final String userid, String x, String y) {
		// Overloads the fragment's no-argument getActivity and posts userid, zbx (longitude) and
		// zby (latitude). Only "9" is treated as a code. Any other value, "0" included, first
		// clears the lists and options and is then read as an array; a JSONException there is
		// caught and logged.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "suburbs");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("zbx", x);
		params.addQueryStringParameter("zby", y);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if ("9".equals(realuts)) {// 数据库操作异常
					} else {
						list_activity.clear();
						markerOptionThing.clear();
						markerOptionPeople.clear();
						markerOptionActivity.clear();
						if (list_peoplesloaction != null)
						{
							list_peoplesloaction.clear();
							
						}
						if (list_thingloaction != null)
							list_thingloaction.clear();
						JSONArray jsonArray = jsonObj.getJSONArray("realuts");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(jsonArray.get(i).toString());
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
							// Each activity carries its own attendee list, because a new alist is
							// built for every activity.
							JSONArray attendArray = userJsonObject.getJSONArray("ActivityAttendList");
							Log.i("info", (userJsonObject.getString("ID") + "  " +userJsonObject.getString("INFO")+"   "+userid));
							alist = new ArrayList<AttendUserBean>();
							for (int j = 0; j < attendArray.length(); j++) {
								AttendUserBean attendUserBean = new AttendUserBean();
								JSONObject attendJsonObject = new JSONObject(attendArray.get(j).toString());
								attendUserBean.setStr_enterid(attendJsonObject.getString("ID"));
								attendUserBean.setStr_enterface(attendJsonObject.getString("USERFACE"));
								alist.add(attendUserBean);
							}
							aroundActivityBean.setActivityAttendList(alist);
							list_activity.add(aroundActivityBean);
							markerOption = new MarkerOptions();
							markerOption.title(userJsonObject.getString("NAME"));
							markerOption.snippet(userJsonObject.getString("ID"));
							// ZBY is used as latitude and ZBX as longitude, matching
							// showactivityinfo.
							markerOption.position(new LatLng(Double.parseDouble(userJsonObject.getString("ZBY")),
									Double.parseDouble(userJsonObject.getString("ZBX"))));
							markerOption.draggable(false);// 设置Marker不可拖动
							markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(), R.drawable.icon_activity)));
							markerOption.setFlat(true);
							markerOptionActivity.add(markerOption);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				aMap.addMarkers(markerOptionActivity, false);
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				myProcessDialog.dismiss();
				ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));
			}
		});
	}
	private void IsFriends(String url, String userId, final String friendId, final Button chat) {
		// Asks whether friendId is already a friend and sets the chat button's action from the
		// "results" reply. "0" sends a friend request through the Hyphenate contact manager and
		// shows a toast. "1" shows a dialog saying they are already friends. Other replies and
		// failures leave the previous listener in place.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "isfriend");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("friendid", friendId);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String realuts = jsonObject.getString("results");
					if ("0".equals(realuts)) {
						chat.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								try {
									EMClient.getInstance().contactManager().addContact(friendId, "请求添加你为好友");
									ToastUtil.showshort(getActivity(), "已发送好友请求");
								} catch (HyphenateException e) {
									e.printStackTrace();
								}
							}
						});
					} else if ("1".equals(realuts)) {
						chat.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle("提示");
								builder.setMessage("他已经是你的好友了");
								builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	// map拖拽事件监听
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Recomputes the corner box first, so any voices fetch below uses the new view. A move of
		// 1000 m or more from the stored center stores the new center. At zoom 15 or closer it
		// then fetches voices; further out it empties the voice and place option lists without
		// touching drawn markers.
		getPointLatLng();
		LatLng latlng = cameraPosition.target;
		if (MySharedPreferencesUtils.getCenter() != "") {
			double[] dr = splitString(MySharedPreferencesUtils.getCenter());
			LatLng lastZB = new LatLng(dr[0], dr[1]);
			// calculateLineDistance returns metres as a float and the cast truncates. For example,
			// 999.9 m counts as 999 and triggers nothing, which keeps the old center, while 1200 m
			// at zoom 16 fetches.
			int zbDistance = (int) AMapUtils.calculateLineDistance(latlng, lastZB); // 两点之间的距离
			if(zbDistance >= 1000){
				// Stored as "lat,lon", the format splitString reads back.
				String str = latlng.latitude + "," +latlng.longitude;
				MySharedPreferencesUtils.put(Constants.MAP_CENTER, str);
				float zoom = aMap.getCameraPosition().zoom;
				Log.i(TAG, "zoom= "+zoom);
				if(zoom >= 15){
					getAroundVoices(HttpURL.getVoices);
				}else {
					markerOptionScenic.clear();
					markerOptionCanyin.clear();
					markerOptionZhusu.clear();
					markerOptionYule.clear();
				}
			}
		}
	}
	/**
	 * 获取周边的声音
	 * 
	 * @param url
	 */
	private void getAroundVoices(String url) {
		// Posts type voice with the box from getPointLatLng, x being longitude and y latitude. For
		// example, corners (30.10, 120.10) and (30.20, 120.25) send minx 120.10, miny 30.10, maxx
		// 120.25 and maxy 30.20.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "voice");
		params.addQueryStringParameter("minx", String.valueOf(lanLB.longitude));
		params.addQueryStringParameter("miny", String.valueOf(lanLB.latitude));
		params.addQueryStringParameter("maxx", String.valueOf(lanRT.longitude));
		params.addQueryStringParameter("maxy", String.valueOf(lanRT.latitude));
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showlong(application, "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Codes "9" and "0" only show a toast; any other value is read as the result
					// array.
					String result = jsonObj.getString("realuts");
					if (result.equals("9")) {
						ToastUtil.showlong(getActivity(), "操作异常!");
					} else if (result.equals("0")) {
						ToastUtil.showlong(getActivity(), "操作 失败!");
					} else {
						// The voices and places of this box replace those of the previous fetch.
						list_aroundScenic.clear();
						canyinList.clear();
						yuleList.clear();
						zhusuList.clear();
						markerOptionScenic.clear();
						markerOptionYule.clear();
						markerOptionCanyin.clear();
						markerOptionZhusu.clear();
						JSONArray resultArray = jsonObj.getJSONArray("realuts");
						JSONArray vocieClassArray = null;
						JSONArray tagingClassArray = null;
						// Both inner arrays are taken from element 0 of the result array.
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(resultArray.get(0).toString());
							vocieClassArray = userJsonObject.getJSONArray("VoiceClassList");
							tagingClassArray = userJsonObject.getJSONArray("TaggingClassList");
						}
						// Each voice clip becomes a bean and a microphone marker, with WavName as
						// title and the clip ID as the snippet that showInfo matches.
						for (int i = 0; i < vocieClassArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(vocieClassArray.get(i).toString());
							AroundScenicBean dao = new AroundScenicBean();
							dao.setId(userJsonObject.getString("ID"));
							dao.setContent(userJsonObject.getString("Content"));
							dao.setRemark(userJsonObject.getString("Remark"));
							dao.setWavName(userJsonObject.getString("WavName"));
							dao.setWavURL(userJsonObject.getString("WavURL"));
							dao.setLat(userJsonObject.getString("Lat"));
							dao.setLon(userJsonObject.getString("Lon"));
							dao.setScenic(userJsonObject.getString("Scenic"));
							list_aroundScenic.add(dao);
							double lat = Double.parseDouble(userJsonObject.getString("Lat"));
							double lng = Double.parseDouble(userJsonObject.getString("Lon"));
							LatLng latlng = new LatLng(lat, lng);
							markerOption = new MarkerOptions(); //创建MarkerOptions对象 
							markerOption.title(userJsonObject.getString("WavName")); //设置Marker标题 
							markerOption.snippet(userJsonObject.getString("ID")); //设置Marker子标题 
							markerOption.position(latlng); //设置Marker的位置 
							markerOption.draggable(false);// 设置Marker不可拖动
							markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(), R.drawable.around_mic_voice32))); 
							markerOption.setFlat(true); 
							markerOptionScenic.add(markerOption);
						}
						for (int i = 0; i < tagingClassArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(tagingClassArray.get(i).toString());
							AroundClassificationBean dao = new AroundClassificationBean();
							dao.setID(userJsonObject.getString("ID"));
							dao.setCategory(userJsonObject.getString("Category"));
							dao.setLat(userJsonObject.getString("Lat"));
							dao.setLon(userJsonObject.getString("Lon"));
							dao.setPoiName(userJsonObject.getString("POIName"));
							dao.setPoiAddress(userJsonObject.getString("POIAddress"));
							dao.setTelphone(userJsonObject.getString("Telphone"));
							dao.setRemark(userJsonObject.getString("Remark"));
							dao.setRank(userJsonObject.getString("Rank"));
							dao.setPhotoUrl(userJsonObject.getString("PhotoURL"));
							dao.setStatus(userJsonObject.getString("Status"));
							double lat = Double.parseDouble(userJsonObject.getString("Lat"));
							double lng = Double.parseDouble(userJsonObject.getString("Lon"));
							LatLng latlng = new LatLng(lat, lng);
							markerOption = new MarkerOptions();
							markerOption.title(userJsonObject.getString("Category"));
							markerOption.snippet(userJsonObject.getString("ID"));
							markerOption.position(latlng);
							markerOption.draggable(false);// 设置Marker不可拖动
							markerOption.setFlat(true);
							// Place markers take Category as title and the ID as snippet. Only
							// "餐饮", "酒店" and "娱乐" are kept; any other category is parsed but
							// neither listed nor drawn.
							if (userJsonObject.getString("Category").equals("餐饮")) {
								canyinList.add(dao);
								markerOption
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(), R.drawable.around_restaurant48)));
								markerOptionCanyin.add(markerOption);
							} else if (userJsonObject.getString("Category").equals("酒店")) {
								zhusuList.add(dao);
								markerOption
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(), R.drawable.around_hotel48)));
								markerOptionZhusu.add(markerOption);
							} else if (userJsonObject.getString("Category").equals("娱乐")) {
								yuleList.add(dao);
								markerOption
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(application.getResources(), R.drawable.around_entertainment48)));
								markerOptionYule.add(markerOption);
							} 
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// All four sets are added on every reply, including error codes, which draw the
				// options kept from the previous fetch again, in place of its markers.
				for (Marker marker : voiceMarkers) {
					marker.remove();
				}
				voiceMarkers.clear();
				voiceMarkers.addAll(aMap.addMarkers(markerOptionScenic, false));
				voiceMarkers.addAll(aMap.addMarkers(markerOptionYule, false));
				voiceMarkers.addAll(aMap.addMarkers(markerOptionCanyin, false));
				voiceMarkers.addAll(aMap.addMarkers(markerOptionZhusu, false));
			}
		});
	}
	/** 
	 * 拆分字符串 
	 */ 
	private double[] splitString(String str){
		// Splits a stored "lat,lon" center into two doubles; for example, "31.2,121.5" gives
		// [31.2, 121.5]. A part that fails to parse is logged and shown in a toast, and its slot
		// stays at 0.0.
		String[] strs = str.split("\\,");
		double[] dr = new double[2];
		try{
			dr[0] = Double.parseDouble(strs[0]);
			dr[1] = Double.parseDouble(strs[1]);
		}
		catch(NumberFormatException e){
			e.printStackTrace();
			ToastUtil.showlong(getActivity(), "数字转换失败！");
		}
		return dr;
	}
}
