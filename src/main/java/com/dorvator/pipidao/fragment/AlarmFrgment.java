/*
 * Shows a chat group's alarm fence and its members on an AMap map, and lets the group owner, or
 * the user whose id equals ftzId, switch the fence on or off. onCreateView reads groupId, ftzId
 * and isPostion from the arguments and wires the views. onResume then asks the server for the
 * group details and the fence. A one-shot location fix starts once the map activates this class as
 * its location source; it stores the user's position in the application and asks for the group
 * details again. Each group-detail reply rebuilds the member markers, fills the time and distance
 * labels and sets the switch, whose changes go back to the server through stateGroupAlarm. Tapping
 * a member marker fills the bottom panel and asks about friendship, which decides what the chat
 * button does.
 */
package com.dorvator.pipidao.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.AppealActivity;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.bean.GroupDetailBean;
import com.dorvator.pipidao.bean.GroupUserBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.groupchat.GroupAlarmActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图界面fragment
 */
public class AlarmFrgment extends Fragment implements LocationSource, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMapLocationListener, View.OnClickListener {

	/**
	 * Every lifecycle call must be passed on to it: onCreate, onResume, onPause,
	 * onSaveInstanceState and onDestroy below each do so.
	 */
	private MapView mapView;
	private AMap aMap;
	/**
	 * Root layout inflated in onCreateView; showInfo looks up the member panel views inside it.
	 */
	private View view;

	private UiSettings mUiSettings;

	private View contentView;// popupwindow布局内容

	private PopupWindow mPopupWindow;// 这是弹出框
	private ImageButton close;// 关闭切换地图选择

	private RadioButton gaode;// 高德地图
	private RadioButton guge;// 谷歌地图

	private ImageView jingbao;// 警报
	private ImageButton shuaxin;// 刷新
	private ImageView qiehuan;// 切换地图

	private String groupId; // 群组id
	/**
	 * Compared with the current user id, this id gets the same switch and settings access as the
	 * group owner and, when isPostion is "0", sees the member markers.
	 */
	private String ftzId; // 范特西具有权限的Id

	private View infoContent; // 点的图标点击后弹出框布局View
	/**
	 * Set only by onMarkerClick and show, and show goes through onMarkerClick, so whenever this is
	 * non-null showInfo has already run and peoplelayLayout is set.
	 */
	private Marker currentMarker;// 选中marker

	private TextView time;// 警报时间
	private TextView shixiao;// 失效
	private TextView distance;// 圈内距离
	private CheckBox state;// 警报开关
	private boolean serverOpen; // the fence state the server holds, as loaded or last taken
	private boolean puttingStateBack; // true while the switch is put back to serverOpen
	private ImageButton replace;// 设置

	/**
	 * These five fields are copied from the last group-detail entry and handed to
	 * GroupAlarmActivity by the settings button; they stay null until a reply arrives.
	 */
	private String startTimeStr;
	private String endTimeStr;
	private String distanceStr;
	private String xStr;
	private String yStr;
	/**
	 * When it is "0", member markers are drawn only for the owner or the ftzId user; any other
	 * value, including null, draws them for every user.
	 */
	private String isPostion;

	protected static final String TAG = "Alarmfragment";
	private PiPiDaoApplication application;

	/**
	 * Replaced by a new list for each group entry in a reply, so after parsing it holds the last
	 * entry's members; showInfo searches it by AGUID.
	 */
	private List<GroupDetailBean.GroupUserListBean> userlist = new ArrayList<GroupDetailBean.GroupUserListBean>(); // 群组成员
	private List<GroupDetailBean> groupDetaillist = new ArrayList<GroupDetailBean>(); // 群组信息和成员信息

	/**
	 * Options of the markers drawn for members, kept so show can add a member's marker again; each
	 * option's snippet is that member's AGUID.
	 */
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();// 覆盖物显示集合
	private List<Marker> markers = new ArrayList<Marker>(); // the members' markers on the map

	private List<GroupUserBean> list = new ArrayList<>();

	/**
	 * Bottom member panel, null until the first showInfo; onMapClick and onInfoWindowClick hide
	 * it.
	 */
	private RelativeLayout peoplelayLayout;
	/**
	 * Looked up once in onCreateView; the marker filter in getGroupdetails compares its owner with
	 * the chat client's current user.
	 */
	private EMGroup group;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_alarm, null);
		// ------id获取
		groupId = getArguments().getString("groupId");
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		ftzId = getArguments().getString("ftzId");
		Log.i("ftzId", "ftzId = AlarmFrgment " + ftzId);
		isPostion = getArguments().getString("isPostion");
		Log.i("isPostion", "isPostion = AlarmFrgment " + isPostion);
		application = (PiPiDaoApplication) getActivity().getApplicationContext();

		mapView = (MapView) view.findViewById(R.id.alarm_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// Must follow mapView.onCreate, because initView takes the map from mapView.
		initView(); // 初始化获取view
		Log.i("info", groupId + "     ======");
		return view;
	}

	/**
	 * 初始化获取view
	 */
	private void initView() {
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();
		// Installs this fragment as the location source and as every map listener before any map
		// event can arrive.
		setUpMap();

		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_qiehuan, null);// 获取弹出框的布局View
		// 通过View 构造出PopView
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		jingbao = (ImageView) view.findViewById(R.id.alarm_jingbao);
		shuaxin = (ImageButton) view.findViewById(R.id.alarm_shuaxin);
		qiehuan = (ImageView) view.findViewById(R.id.alarm_qiehua);
		jingbao.setOnClickListener(this);
		shuaxin.setOnClickListener(this);
		qiehuan.setOnClickListener(this);

		time = (TextView) view.findViewById(R.id.alarm_tv_time);
		shixiao = (TextView) view.findViewById(R.id.shixiao);
		distance = (TextView) view.findViewById(R.id.alarm_tv_distance);
		state = (CheckBox) view.findViewById(R.id.alarm_state);
		replace = (ImageButton) view.findViewById(R.id.alarm_set);
		// This listener also runs when setChecked is called from code and the state changes, as in
		// the group-detail response and the cancel button below, but returns at once during putStateBack.
		// Unchecking always asks for confirmation first; checking sends "1" straight away.
		state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without this return, putting the switch back after a failed request would fire
				// this listener, which would send the old state again or open the confirm dialog.
				if (puttingStateBack) {
					return;
				}
				if (isChecked) {
					stateGroupAlarm(HttpURL.setstate, groupId, "1");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("围栏关闭，将不会再检测成员位置");

					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// serverOpen changes only when the server reports success, so a failed
							// request can still restore the earlier checked state.
							stateGroupAlarm(HttpURL.setstate, groupId, "0");
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							state.setChecked(true);
							stateGroupAlarm(HttpURL.setstate, groupId, "1");
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		replace.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the buttons of the fragment and of the map-choice popup; ids with no case, such
		// as the gaode radio button, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.alarm_qiehua:
			// -------------------------------------切换地图按钮调用的popWindow点击事件
			mPopupWindow.setContentView(contentView);
			View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_aroundpeople, null);
			mPopupWindow.setFocusable(true);// 获取焦点
			mPopupWindow.setOutsideTouchable(true);// 点击外部可以关闭视图
			// A background drawable is what lets setOutsideTouchable close the popup on touches
			// outside it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());// 背景透明
			mPopupWindow.showAtLocation(rootview, Gravity.TOP, 0, 0);

			// ------------------------------------背景按钮
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});

			close = (ImageButton) contentView.findViewById(R.id.popu_iv_close);
			gaode = (RadioButton) contentView.findViewById(R.id.gaode_map);
			guge = (RadioButton) contentView.findViewById(R.id.guge_map);
			close.setOnClickListener(this);
			gaode.setOnClickListener(this);
			guge.setOnClickListener(this);
			break;
		case R.id.alarm_jingbao: {
			// 判断用户是否是聊天组群主，群主不能发起求助
			if (MySharedPreferencesUtils.getUserId().equals(EMClient.getInstance().groupManager().getGroup(groupId).getOwner())) {
				AlertDialog.Builder ownerBuilder = new AlertDialog.Builder(getActivity());
				ownerBuilder.setTitle("提示");
				ownerBuilder.setMessage("该功能是团成员向团主发起的紧急求助！您是团主，不能进行该操作");
				ownerBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = ownerBuilder.create();
				alertDialog.show();
				break;
			}
			// Any other member opens AppealActivity for this group.
			Intent intent = new Intent(getActivity(), AppealActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		}
		case R.id.alarm_shuaxin:
			// 刷新
			setUpMap();
			mlocationClient.startLocation();
			break;
		case R.id.alarm_set:
			// Hands the last fence values to the settings screen, then finishes the host activity.
			Intent intset = new Intent(getActivity(), GroupAlarmActivity.class);
			intset.putExtra("groupId", groupId);
			intset.putExtra("startTimeStr", startTimeStr);
			intset.putExtra("endTimeStr", endTimeStr);
			intset.putExtra("distanceStr", distanceStr);
			intset.putExtra("xStr", xStr);
			intset.putExtra("yStr", yStr);
			startActivity(intset);
			getActivity().finish();
			break;
		case R.id.guge_map:
			// The Google map choice only shows a notice and changes nothing on the map.
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("近期开放，敬请期待");
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog ad=builder.create();
			ad.show();
			break;
		case R.id.popu_iv_close:
			// -------------------关闭popWindow弹出框
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置地图的定位样式和各类监听
	 */
	private void setUpMap() {
		// Turning on my-location below makes the map call activate with its listener, and activate
		// starts the fix.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.mylocation_bg));// 设置精度圈填充颜色
		myLocationStyle.strokeColor(getResources().getColor(R.color.mylocation_bg));
		// A stroke width of 0, in the same color as the fill, leaves the accuracy circle with no
		// separate border.
		myLocationStyle.strokeWidth(0.0f);
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style

		mUiSettings.setZoomControlsEnabled(false); // 隐藏放大缩小按钮
		aMap.setOnMapLoadedListener(this);// 设置loaded监听
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this); // 设置点击地图事件监听器
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Both requests run on every resume; group details are fetched again after each successful
		// location fix, and each successful fence reply adds a center marker and a circle.
		getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferencesUtils.getUserId());
		getGroupAlarm(HttpURL.getGroupAlarm, groupId);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "AroundpeopleFragment onPause");
		mapView.onPause();
		// Stops and destroys the location client so that no fixes arrive while the fragment is
		// paused; the next activate call builds a new client.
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
		Log.e(TAG, "AroundpeopleFragment onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "AroundpeopleFragment onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "AroundpeopleFragment onDestroy");
		mapView.onDestroy();
		// The client is already null once onPause has run deactivate, so the check skips the call.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Builds the same view as getInfoWindow: a new custom_info layout showing the marker's
		// title.
		infoContent = getActivity().getLayoutInflater().inflate(R.layout.custom_info, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 当infowindow显示是会回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		infoContent = getActivity().getLayoutInflater().inflate(R.layout.custom_info, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The panel is hidden together with the window; peoplelayLayout is set here because the
		// window is opened from onMarkerClick, which also runs showInfo.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			peoplelayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 监听点击marker事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true stops the map's own marker handling, so only this method opens the window
		// and fills the member panel.
		currentMarker = marker;
		marker.showInfoWindow();
		showInfo(marker);
		return true;
	}

	/**
	 * 把marker的标题显示到infowindow布局上
	 */
	public void render(Marker marker, View view) {
		// A marker with no title, such as the fence center added by getGroupAlarm, gets empty
		// text.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.custom_name));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}
	}

	/**
	 * 显示底部群组成员信息栏
	 * 
	 * @param marker
	 */
	private void showInfo(Marker marker) {
		// Views are looked up on every call; setting peoplelayLayout here is what later lets
		// onMapClick and onInfoWindowClick hide the panel.
		peoplelayLayout = (RelativeLayout) view.findViewById(R.id.alarm_relativelayout_peopleinfo);
		RoundImageView imageView = (RoundImageView) view.findViewById(R.id.alarm_relativelayout__badge);
		TextView nameTextView = (TextView) view.findViewById(R.id.alarm_relativelayout__name);
		ImageView sexImageView = (ImageView) view.findViewById(R.id.alarm_relativelayout__sex);
		TextView distance = (TextView) view.findViewById(R.id.alarm_relativelayout_distance);
		Button look = (Button) view.findViewById(R.id.alarm_button_look);
		Button chat = (Button) view.findViewById(R.id.alarm_button_chat);

		// For member markers the snippet is the member's AGUID, which goes to OtherDataActivity as
		// the userid extra.
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OtherDataActivity.class);
				intent.putExtra("userid", marker.getSnippet());
				startActivity(intent);
			}
		});
		// Searches the members of the last parsed group entry; a marker with no snippet matches no
		// one, since equals(null) is false. If nothing matches, the panel keeps its earlier
		// visibility and content. Each match starts an IsFriends request that later sets the chat
		// button's action.
		for (int i = 0; i < userlist.size(); i++) {
			// 警报中心的marker没有snippet
			if (userlist.get(i).getAGUID().equals(marker.getSnippet())) {
				peoplelayLayout.setVisibility(View.VISIBLE);
				IsFriends(HttpURL.searchisfriens, MySharedPreferencesUtils.getUserId(), userlist.get(i).getAGUID(), chat);
				distance.setText(userlist.get(i).getDETAILED());
				// The avatar URL is HttpURL.IP followed by USERFACE exactly as the server sends
				// it.
				Glide.with(getActivity()).load(HttpURL.IP + userlist.get(i).getUSERFACE()).into(imageView);
				nameTextView.setText(userlist.get(i).getPETNAME());
			}
		}
	}

	/**
	 * 显示指定成员的marker并把地图移动到该位置
	 */
	public void show(String id, Double lat, Double lon) {
		Log.i("info", id);
		// Adds a new marker from the stored option whose snippet equals id, opens its window and
		// panel through onMarkerClick, and moves the camera to the given lat and lon at zoom 20;
		// the option's own position is not used for the camera. With no stored options, as after a
		// failed fix, nothing happens.
		for (int i = 0; i < markerOptions.size(); i++) {
			if (markerOptions.get(i).getSnippet().equals(id)) {
				currentMarker = aMap.addMarker(markerOptions.get(i));
				onMarkerClick(currentMarker);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 20));
			}
		}
	}

	/**
	 * 对地图添加click监听
	 */
	@Override
	public void onMapClick(LatLng point) {
		// Tapping empty map closes the window and the member panel; currentMarker keeps its value.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow(); // 当点击到地图时，隐藏infowindow
			peoplelayLayout.setVisibility(View.GONE); // 隐藏成员信息栏
		}
	}

	// -----------------------定位事件----------------------//
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	// 开始定位监听
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Keeps the map's listener. The client is built only when none exists, and setOnceLocation
		// makes each startLocation deliver a single fix.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setOnceLocation(true); // 设置为单次定位
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();// 获取位置信息
		}
	}

	// 停止定位监听
	@Override
	public void deactivate() {
		// With mListener null, any fix that arrives late falls into the logging branch of
		// onLocationChanged.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix counts only when a listener is present and the error code is 0. The map's dot then
		// moves, and the application stores latitude as x and longitude as y. Group details are
		// then fetched again.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				application.setMylocation_x(amapLocation.getLatitude());
				application.setMylocation_y(amapLocation.getLongitude());
				getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferencesUtils.getUserId());
			} else {
				// A failed fix drops the stored options, so show finds no member until the next
				// group-detail reply; the markers already drawn stay on the map.
				markerOptions.clear();
			}
		} else {
			// Reached when deactivate has cleared the listener or no location object arrived.
			String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
			Log.e("AmapErr", errText);
		}
	}

	// -----------------------------联网请求群组成员信息------------------------------//
	/**
	 * 联网请求群组成员信息
	 * 
	 * @param url
	 * @param hxid
	 * @param userid
	 */
	private void getGroupdetails(String url, String hxid, String userid) {
		// Posts type groupdetail with the chat group id and the user id; a failed request is
		// ignored and leaves the map as it was.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupdetail");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		Log.i("info", hxid + "    " + userid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// realuts is first read as text: "9" ends here with markers and labels
					// unchanged. Any other value must be a JSON array; if it is not, getJSONArray
					// throws before the old markers are removed.
					String realuts = jsonObj.getString("realuts");
					Log.e("info", "团报警是否开起" + realuts);
					if ("9".equals(realuts)) {
						return;
					}
					JSONArray realutsArray = jsonObj.getJSONArray("realuts");
					// Each reply replaces the members' markers and options of the one before.
					for (Marker marker : markers) {
						marker.remove();
					}
					markers.clear();
					markerOptions.clear();
					// Each array entry is one group record; its values overwrite the labels and
					// the settings fields, so when there are several entries the last one wins.
					for (int i = 0; i < realutsArray.length(); i++) {
						JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());

						GroupDetailBean groupDetailBean = new GroupDetailBean();
						groupDetailBean.setOPENSTATE(userJsonObject.getString("OPENSTATE"));
						groupDetailBean.setALARMSTARTTIME(userJsonObject.getString("ALARMSTARTTIME"));
						groupDetailBean.setALARMENDTIME(userJsonObject.getString("ALARMENDTIME"));
						groupDetailBean.setCENTERX(userJsonObject.getString("CENTERX"));
						groupDetailBean.setCENTERY(userJsonObject.getString("CENTERY"));
						groupDetailBean.setDISTANCE(userJsonObject.getString("DISTANCE"));
						groupDetailBean.setHXGUID(userJsonObject.getString("HXGUID"));
						JSONArray groupUserArray = userJsonObject.getJSONArray("GroupUserList");

						startTimeStr = userJsonObject.getString("ALARMSTARTTIME");
						endTimeStr = userJsonObject.getString("ALARMENDTIME");
						distanceStr = userJsonObject.getString("DISTANCE");
						xStr = userJsonObject.getString("CENTERX");
						yStr = userJsonObject.getString("CENTERY");
						// For example, ALARMSTARTTIME "08:00" and ALARMENDTIME "18:00" show as
						// "08:00至18:00", and DISTANCE "500" shows as "500米".
						time.setText(startTimeStr + "至" + endTimeStr);
						distance.setText(distanceStr + "米");

						userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();
						// Only the owner, judged by the stored user id against the local group's
						// owner, or the ftzId user gets the switch and the settings button.
						if (MySharedPreferencesUtils.getUserId().equals(EMClient.getInstance().groupManager().getGroup(groupId).getOwner())
								|| MySharedPreferencesUtils.getUserId().equals(ftzId)) {
							Log.e(TAG, "userJsonObject.getString(OPENSTATE)= " + userJsonObject.getString("OPENSTATE"));
							// For "1" or "0", serverOpen is set before setChecked, so a failed
							// request started by that setChecked puts the switch back to the
							// loaded value. "2" only shows the shixiao label and leaves the switch
							// as it was; other values change neither.
							if (userJsonObject.getString("OPENSTATE").equals("1")) {
								serverOpen = true;
								state.setChecked(true);
								state.setVisibility(View.VISIBLE);
							} else if (userJsonObject.getString("OPENSTATE").equals("0")) {
								serverOpen = false;
								state.setChecked(false);
								state.setVisibility(View.VISIBLE);
							} else if (userJsonObject.getString("OPENSTATE").equals("2")) {
								shixiao.setVisibility(View.VISIBLE);
							}
							// For these users the settings button is shown whatever OPENSTATE
							// holds.
							replace.setVisibility(View.VISIBLE);
						}
						for (int j = 0; j < groupUserArray.length(); j++) {
							GroupDetailBean.GroupUserListBean groupUserListBean = new GroupDetailBean.GroupUserListBean();
							JSONObject attendObject = new JSONObject(groupUserArray.get(j).toString());
							groupUserListBean.setAGUID(attendObject.getString("AGUID"));
							groupUserListBean.setPETNAME(attendObject.getString("PETNAME"));
							groupUserListBean.setUSERFACE(attendObject.getString("USERFACE"));
							groupUserListBean.setSEX(attendObject.getString("SEX"));
							groupUserListBean.setISFRIEND(attendObject.getString("ISFRIEND"));
							groupUserListBean.setISOPEN(attendObject.getString("ISOPEN"));
							groupUserListBean.setIDENTITY(attendObject.getString("IDENTITY"));
							groupUserListBean.setZBX(attendObject.getString("ZBX"));
							groupUserListBean.setZBY(attendObject.getString("ZBY"));
							groupUserListBean.setALARMSTATE(attendObject.getString("ALARMSTATE"));
							groupUserListBean.setDETAILED(attendObject.getString("DETAILED"));
							groupUserListBean.setDIS(attendObject.getString("DIS"));

							userlist.add(groupUserListBean);

							// With isPostion "0", only the ftzId user or the group owner sees
							// member markers; here the owner is checked against the chat client's
							// current user.
							if ("0".equals(isPostion)) {
								// 群主和范特西悬浮进入的是否显示所有人地图显示判断
								if (MySharedPreferencesUtils.getUserId().equals(ftzId)
										|| EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
									// A member gets a marker only when ISOPEN is "1" and neither
									// coordinate is the literal text "null"; the inner check
									// repeats this, so the position is always set.
									if (attendObject.getString("ISOPEN").equals("1") && !attendObject.getString("ZBX").equals("null") && !attendObject.getString("ZBY").equals("null")) {
										// 坐标点
										MarkerOptions markerOption = new MarkerOptions();
										Log.i("alarmfragment", attendObject.getString("ZBX") + "    " + attendObject.getString("ZBY") + "==============================================================");
										// 位置不为null才赋值
										if (!attendObject.getString("ZBX").equals("null") && !attendObject.getString("ZBY").equals("null")) {
											// ZBY is the latitude and ZBX the longitude: ZBX
											// "116.4" with ZBY "39.9" gives LatLng(39.9, 116.4). A
											// non-numeric value throws NumberFormatException,
											// which the JSONException catch does not take.
											markerOption.position(new LatLng(Double.parseDouble(attendObject.getString("ZBY")),
													Double.parseDouble(attendObject.getString("ZBX"))));
										}
										markerOption.title(attendObject.getString("PETNAME"));// 标题
										markerOption.snippet(attendObject.getString("AGUID"));
										markerOption.draggable(false);// 设置Marker不可拖动

										// SEX "男" picks mapman and "女" picks mapwoman; any other
										// value leaves the icon unset.
										if (attendObject.getString("SEX") != null & attendObject.getString("SEX").equals("男")) {
											markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
													R.drawable.mapman)));// 设置图标
										}
										if (attendObject.getString("SEX") != null & attendObject.getString("SEX").equals("女")) {
											markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
													R.drawable.mapwoman)));// 设置图标
										}
										markerOption.setFlat(true);// 平贴地图
										// Options are kept so show() can re-add a member's marker
										// by AGUID. A failed location fix or the next reply clears
										// them.
										markerOptions.add(markerOption);
										markers.add(aMap.addMarker(markerOption));
									}
								}
							} else {
								// Builds markers the same way as above, for every user, when
								// isPostion is not "0".
								if (attendObject.getString("ISOPEN").equals("1") && !attendObject.getString("ZBX").equals("null") && !attendObject.getString("ZBY").equals("null")) {
									MarkerOptions markerOption = new MarkerOptions();
									Log.i("alarmfragment", attendObject.getString("ZBX") + "    " + attendObject.getString("ZBY") + "==============================================================");
									// 位置不为null才赋值
									if (!attendObject.getString("ZBX").equals("null") && !attendObject.getString("ZBY").equals("null")) {
										markerOption.position(new LatLng(Double.parseDouble(attendObject.getString("ZBY")),
												Double.parseDouble(attendObject.getString("ZBX"))));
									}
									markerOption.title(attendObject.getString("PETNAME"));// 标题
									markerOption.snippet(attendObject.getString("AGUID"));
									markerOption.draggable(false);// 设置Marker不可拖动

									if (attendObject.getString("SEX") != null & attendObject.getString("SEX").equals("男")) {
										markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
												R.drawable.mapman)));// 设置图标
									}
									if (attendObject.getString("SEX") != null & attendObject.getString("SEX").equals("女")) {
										markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
												R.drawable.mapwoman)));// 设置图标
									}
									markerOption.setFlat(true);// 平贴地图
									markerOptions.add(markerOption);
									markers.add(aMap.addMarker(markerOption));
								}
							}

						}
						// The bean gets the member list just built; userlist points at that same
						// list.
						groupDetailBean.setGroupUserList(userlist);
						groupDetaillist.add(groupDetailBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断是否为好友关系
	 * 
	 * @param url
	 * @param chat
	 * @param userId
	 * @param friendId
	 */
	private void IsFriends(String url, final String userId, final String friendId, final Button chat) {
		// Posts type isfriend. The reply's results field, not realuts as in the other replies,
		// sets the chat button: "0" makes it send a contact request and "1" makes it say that they
		// are already friends. Other values, or a failed request, leave the listener it had
		// before.
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("type", "isfriend");
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("friendid", friendId);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply:isfriengs " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("results");
					if ("0".equals(realuts)) {
						// 还不是好友
						chat.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Equal ids mean the member whose marker was tapped is the current
								// user.
								if (userId.equals(friendId)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle("提示");
									builder.setMessage("你不能添加自己为好友");
									builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
								} else {
									try {
										// Sends the request through the chat client; if addContact
										// throws, the exception is printed and no dialog appears.
										EMClient.getInstance().contactManager().addContact(friendId, "请求添加你为好友");
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setTitle("提示");
										builder.setMessage("已发送好友请求");
										builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										AlertDialog alertDialog = builder.create();
										alertDialog.show();
									} catch (HyphenateException e) {
										e.printStackTrace();
									}
								}
							}
						});
					} else if ("1".equals(realuts)) {
						// 已经是好友
						chat.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle("提示");
								builder.setMessage("他已经是你的好友了");

								builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 群组警报信息
	 * 
	 * @param url
	 */
	private void getGroupAlarm(String url, String hxid) {
		// Posts type policetime. A realuts of "9" or "1" ends the call without drawing; any other
		// value is itself JSON text holding the fence.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "policetime");
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply:123 " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if ("9".equals(realuts)) {
						return;
					}
					if ("1".equals(realuts)) {
						// 1没有
						return;
					}
					JSONObject realutsJsonObj = new JSONObject(realuts);
					// 坐标点
					double Lat = realutsJsonObj.getDouble("CENTERY");
					double Lng = realutsJsonObj.getDouble("CENTERX");
					LatLng latLng = new LatLng(Lat, Lng);

					// DISTANCE is the circle radius in meters: 500 draws a fence 500 meters around
					// the center.
					double distance = realutsJsonObj.getDouble("DISTANCE");

					MarkerOptions centerMarkerOption = new MarkerOptions();

					centerMarkerOption.position(latLng);
					centerMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.alarm)));// 设置图标

					CircleOptions circleOptions = new CircleOptions();
					circleOptions.center(latLng);// 设置圆心
					circleOptions.radius(distance);// 设置半径
					circleOptions.fillColor((getResources().getColor(R.color.mylocation_distance)));// 设置圆形区域填充颜色
					circleOptions.strokeColor(getResources().getColor(R.color.mylocation_weihzi));

					// The center marker has no title and no snippet, so tapping it shows an empty
					// window and no member panel.
					aMap.addMarker(centerMarkerOption);// 添加点
					aMap.addCircle(circleOptions);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 是否开启警报
	 * 
	 * @param url
	 * @param groupId
	 * @param state
	 */
	private void stateGroupAlarm(String url, String groupId, String state) {
		// Posts type launched with isopen set to "1" or "0". In this method the parameter state is
		// that text and hides the CheckBox field of the same name; putStateBack reaches the field
		// itself.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "launched");
		params.addQueryStringParameter("hxid", groupId);
		params.addQueryStringParameter("isopen", state);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The application's context still holds when the screen has been left before the reply.
				ToastUtil.showlong(application, application.getString(R.string.toast_fail));
				putStateBack();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// Only "2" counts as success and stores the sent value in serverOpen; any
					// other realuts shows a toast and restores the switch. A reply that is not
					// valid JSON is only printed, and the switch stays as the user set it.
					if ("2".equals(realuts)) {
						// 成功
						serverOpen = "1".equals(state);
					} else {
						// 失败
						ToastUtil.showlong(application, "操作失败");
						putStateBack();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Puts the switch back to the state the server kept, without sending it again.
	 */
	private void putStateBack() {
		// The flag must be set before setChecked, which calls the listener at once, and cleared
		// after it; if serverOpen already matches the switch, the listener is not called at all.
		puttingStateBack = true;
		state.setChecked(serverOpen);
		puttingStateBack = false;
	}
}
