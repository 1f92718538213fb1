/*
 * Shows one group's gathering on a map with its time and place, and lets the group owner edit it
 * or switch it on and off. Creation reads the group id and fallback coordinates from the intent,
 * then posts a details request. The reply fills the text views, replaces the coordinates and, on
 * its first success, builds the map with a marker at the gathering point. The map then uses this
 * class as its location source, which requests a single high-accuracy fix, after which the camera
 * is centred on the gathering point. The switch button's label holds the on/off state, and
 * clicking it posts the new state.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowClumpActivity extends Activity implements AMap.OnMapLoadedListener,AMap.OnMapClickListener,LocationSource,View.OnClickListener,AMapLocationListener {
	
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;//UiSettings对象，控制用户界面事件
	
	/**
	 * Callback handed over by the map in activate and cleared in deactivate; onLocationChanged
	 * forwards fixes only while it is set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption; 
	String TAG = "AppealActivity";
	
	private PiPiDaoApplication application;
	
	//纬度
	private double zbX = 0;
	//经度
	private double zbY = 0;
	
	/**
	 * Coordinate text as received, first from the intent extras and then from the server reply;
	 * setUpMap parses it into zbX and zbY.
	 */
	private String zbx,zby;
	
	private String showOpen;

	//聚会时间
	private String clumpTime;
	//聚会地点
	private String clumpPlace;
	//聚会范围
	private String range;
	/**
	 * Stored only to be forwarded to the editing screen along with the time, place and range.
	 */
	private String alarmTime;
	//群id
	private String groupId;
	//聚会时间
	private TextView clumpTimeTv;
	//聚会地点
	private TextView clumpPlaceTv;
	//设置聚会
	private Button reset;
	//开启或者关闭聚会
	private Button clumpSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal1);	
		// initView must run before the request below, because the reply writes to these views and
		// to the map view set up here.
		initView(savedInstanceState);
		groupId = getIntent().getStringExtra("groupId");
		zbx = getIntent().getStringExtra("lat");
		zby = getIntent().getStringExtra("lng");

		showOpen = getIntent().getStringExtra("switch");
		
		// A non-empty switch extra sets the label at once; the details reply later overwrites it.
		if (showOpen != null && !"".equals(showOpen)) {
			clumpSwitch.setText(showOpen);
		}
		
		// The request is asynchronous, and the map is built only when its reply arrives, so no map
		// setup happens in this method.
		ifClumpIsOpen(HttpURL.getClump, groupId);
		
		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		//不是群主
		if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
			reset.setVisibility(View.GONE);
			clumpSwitch.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call passed on to it, and these overrides do that
		// for resume, pause, state saving and destroy.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The location client exists only between the map's call to activate and its call to
		// deactivate.
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
	}

	/**
	 * 初始化
	 */
	private void initView(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.appeal_map);
		// Passing the saved state lets the map view restore itself after the activity is
		// recreated.
		mapView.onCreate(savedInstanceState);

		clumpTimeTv = (TextView) findViewById(R.id.clumpTime);
		clumpPlaceTv = (TextView) findViewById(R.id.clumpPlace);
		
		reset = (Button) findViewById(R.id.reset);
		reset.setOnClickListener(this);
		
		clumpSwitch = (Button) findViewById(R.id.clumpSwitch);
		clumpSwitch.setOnClickListener(this);
	}
	
	/**
	 * 设置一些amap属性
	 */
	private void setUpMap() {
		try {
			// BigDecimal parses the text, so "31.2304" gives 31.2304. On a format error the
			// matching field keeps its earlier value, which starts at 0.
			zbX = new BigDecimal(zbx).doubleValue();
			zbY = new BigDecimal(zby).doubleValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// The marker goes at latitude zbX and longitude zbY, which is the gathering point, not the
		// user's position.
		aMap.addMarker(new MarkerOptions()
		.position(new LatLng(zbX, zbY))
		.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.scenerydetail_location))));
		// The map calls activate and deactivate on this class as its location source.
		aMap.setLocationSource(this);//设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
				fromResource(R.drawable.mylocation));
		// 设置精度范围圆形的填充颜色
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.mylocation_bg));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(getResources().getColor(R.color.mylocation_bg));
		// 自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(0);
		// 设置定位蓝点的Style
		aMap.setMyLocationStyle(myLocationStyle);
		// mUiSettings is assigned just before setUpMap is called, so it is set by this point.
		mUiSettings.setZoomControlsEnabled(false);//设置缩放按钮不可见
	}

	/**
	 * 反馈返回按钮监听 back
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		
		// A client is built only when none exists, so a repeated activation does not start a
		// second one; deactivate nulls it, so the next activation rebuilds it.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this.getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//只定位一次。
			mLocationOption.setOnceLocation(true);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// In once-only mode the client reports a single fix to onLocationChanged.
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}
	
	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		
		if (mListener != null && amapLocation != null) {
			// A fix with error code 0 is passed to the map's location layer; any other code is
			// only logged.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					mListener.onLocationChanged(amapLocation);
			} else {
			  	Log.e("AmapErr","定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo());
			}
			// This runs after success and failure alike. It centres the camera on the gathering
			// point at zoom 13, not on the user's fix.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((zbX), (zbY)), 13));
		}
	}
	
	private void ifClumpIsOpen(String url,String hxid){
		RequestParams params = new RequestParams();
		// Posts type=details with the group id as hxid, and the timeout is 10000 ms.
		params.addQueryStringParameter("type","details");
		params.addQueryStringParameter("hxid",hxid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request is only logged, and the labels and map stay as they were.
				Log.e(TAG+"184","onFailure");
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// The same key is first read as a string, and a value of "9" shows an error
					// toast and stops here.
					String results = jsonObj.getString("realuts");
					if ("9".equals(results)) {
						ToastUtil.showlong(ShowClumpActivity.this, "操作异常");
						return;
					}else {
						// The label reads 开启 only when the value is "3" and 关闭 otherwise; the key
						// is then read as an array of gatherings.
						clumpSwitch.setText("3".equals(results) ? "开启" : "关闭");
						JSONArray array = jsonObj.getJSONArray("realuts");
						
						for (int i = 0; i < array.length(); i++) {
							// Each element overwrites the same fields, so with several gatherings
							// the last one is what is shown and later edited.
							JSONObject gathering = new JSONObject(array.get(i).toString());
							clumpTime = gathering.getString("CONGREGATEDTIME");
							clumpPlace = gathering.getString("PLACENAME");
							zbx = gathering.getString("ZBX");
							zby = gathering.getString("ZBY");
							range = gathering.getString("CONFINES");
							alarmTime = gathering.getString("ALARMTIME");
							
							Log.e(TAG+"269", "zbx= "+zbx+" zby= "+zby);
							//设置活动信息
							clumpTimeTv.setText(clumpTime);
							clumpPlaceTv.setText(clumpPlace);
						}
							// The guard lets map setup run on the first successful reply only,
							// after the loop has stored the server's coordinates.
							if (aMap == null) {
								aMap = mapView.getMap();
								mUiSettings = aMap.getUiSettings();//获取到UiSettings对象
								setUpMap();
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}


	@Override
	public void onClick(View v) {
		 switch (v.getId()){
		 case R.id.reset:
			 // The current values go to the editing screen and are null if the details reply has
			 // not arrived yet; this screen then closes.
			 Intent intent = new Intent(ShowClumpActivity.this,ClumpActivity.class);
			 intent.putExtra("groupId", groupId);
			 intent.putExtra("clumpTime", clumpTime);
			 intent.putExtra("clumpPlace", clumpPlace);
			 intent.putExtra("range", range);
			 intent.putExtra("alarmTime", alarmTime);
			startActivity(intent);
			 
			finish();
			 break;
		 case R.id.clumpSwitch:
			// The button label carries the state. "关闭" sends state "0" and becomes "开启"; "开启"
			// sends "1" and becomes "关闭". The label changes before the server replies, and any
			// other label does nothing.
			if ("关闭".equals(clumpSwitch.getText().toString())) {
				clumpSwitch.setText("开启");
				clumpSwitchParse(HttpURL.addUserToGroup, groupId, "0");
			}else if ("开启".equals(clumpSwitch.getText().toString())) {
				clumpSwitch.setText("关闭");
				clumpSwitchParse(HttpURL.addUserToGroup, groupId, "1");
			}
			 break;
		 default:
			 break;
		 }
		
	}
	 
	private void clumpSwitchParse(String url,String hxid,String state){
		RequestParams params = new RequestParams();
		// Posts type=isgather with the group id as hxid and the new state, using the same 10000 ms
		// timeout.
		params.addQueryStringParameter("type","isgather");
		params.addQueryStringParameter("hxid",hxid);
		params.addQueryStringParameter("state",state);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String result = jsonObject.getString("realuts");
					// Results "9", "0" and "2" each show a toast, and any other result shows
					// nothing.
					if ("9".equals(result)) {
						ToastUtil.showlong(ShowClumpActivity.this, "操作异常！");
					}else if ("0".equals(result)) {
						ToastUtil.showlong(ShowClumpActivity.this, "操作失败！");
					}else if ("2".equals(result)) {
						ToastUtil.showlong(ShowClumpActivity.this, "操作成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure is only logged and shows no toast.
				Log.e(TAG+"362", "onFailure...");
				
			}
		});
	}
}
