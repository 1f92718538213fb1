/*
 * Shows a chat group's gathering point on an AMap map alongside the user's own position. The
 * screen also lets the group owner, or the user passed as ftzId, edit or switch the gathering.
 * onCreate reads groupId and ftzId and shows the reset and switch buttons only to those two users.
 * Each onResume asks the server for the gathering details. A successful reply fills the time and
 * place labels and the switch label, and on the first such reply it builds the map with a marker
 * at the gathering point. Setting up the map registers this activity as the location source, which
 * starts a single high-accuracy fix. The switch button posts the new state to the server, and
 * reset hands the current details to ClumpActivity.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationSource. The map calls activate and deactivate, and the AMap
 * client reports each fix back through onLocationChanged.
 */
public class JHAppealActivity extends Activity implements AMap.OnMapLoadedListener, AMap.OnMapClickListener,
                            LocationSource,View.OnClickListener,AMapLocationListener{

    private MapView mapView;
    private TextView clumpTimeTv;
    private TextView clumpPlaceTv;

    private AMap aMap;
    private UiSettings mUiSettings;
    String TAG="AppealActivity";
    private Context context = JHAppealActivity.this;
    private PiPiDaoApplication application;

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private Button reset,clumpSwitch;
    /**
     * Stays empty when the intent has no "ftzId". It takes part in the button visibility check and
     * is passed on to ClumpActivity.
     */
    private String ftzId ="";
    private String groupId;
    /**
     * The gathering coordinates as text. They come first from the intent in onResume and are then
     * replaced by the last element of the server reply.
     */
    private String zbx,zby;
    /**
     * Parsed from zbx and zby in setUpMap and used as latitude and longitude for the marker and
     * the camera. They stay 0 until a parse succeeds.
     */
    private double zbX = 0,zbY = 0;
    /**
     * Set only by a successful fix, so the my-location button centres on 0,0 before one arrives.
     */
    private double myLatitude,myLongitude;

    /**
     * Filled from the server reply and forwarded to ClumpActivity by the reset button. They stay
     * null if no reply has arrived.
     */
    private String clumpTime,clumpPlace,beforeAlarm,clumpRange;

	private ImageButton map_myloactions;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal1);
        initView(savedInstanceState);
        
        groupId = getIntent().getStringExtra("groupId");
        Log.i("groupId","AppealActivity中  groupId= "+groupId);
        String ftz = getIntent().getStringExtra("ftzId");
        if (ftz != null)
        	ftzId = ftz;
        Log.i("ftzId","AppealActivity中  ftzId= "+ftzId);
        EMGroup group= EMClient.getInstance().groupManager().getGroup(groupId);
        
        Log.e(TAG, "MySharedPreferences.getUserId()= "+MySharedPreferencesUtils.getUserId()+" group.getOwner()= "+group.getOwner()+" ftzId= "+ftzId);
		// The controls stay visible only when the logged-in user id equals the group owner or
		// ftzId. Every other member sees only the map and the labels.
		if(!MySharedPreferencesUtils.getUserId().equals(group.getOwner()) &&  !MySharedPreferencesUtils.getUserId().equals(ftzId)){
			reset.setVisibility(View.GONE);
			clumpSwitch.setVisibility(View.GONE);
		}else{
			reset.setVisibility(View.VISIBLE);
			clumpSwitch.setVisibility(View.VISIBLE);
		}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	mapView.onResume();
    	 // These are re-read on every resume. A successful details reply then overwrites them
    	 // before the map is built.
    	 zbx = getIntent().getStringExtra("lat");
    	 zby = getIntent().getStringExtra("lng");
    	 // Running the request on each resume refreshes the labels and the switch text when the
    	 // user returns, for example from ClumpActivity.
    	 ifClumpIsOpen(HttpURL.putClump, groupId);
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
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    private void initView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.appeal_map);
        mapView.onCreate(savedInstanceState);

        clumpTimeTv = (TextView) findViewById(R.id.clumpTime);
        clumpPlaceTv = (TextView) findViewById(R.id.clumpPlace);

        reset = (Button)findViewById(R.id.reset);
        reset.setOnClickListener(this);
        
        clumpSwitch = (Button) findViewById(R.id.clumpSwitch);
        clumpSwitch.setOnClickListener(this);
        
	    map_myloactions=(ImageButton)findViewById(R.id.map_myloactions);
        map_myloactions.setOnClickListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
    	
    	try {
			// BigDecimal parses decimal text such as "39.9087" into 39.9087. On
			// NumberFormatException the earlier value stays, which is 0 at first, so the marker
			// would sit at 0,0.
			zbX = new BigDecimal(zbx).doubleValue();
			zbY = new BigDecimal(zby).doubleValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Added once, because setUpMap runs only while aMap is null. Later replies update zbx and
		// zby but do not move this marker.
		aMap.addMarker(new MarkerOptions().position(new LatLng(zbX,zbY))
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.scenerydetail_location))));

        // Enabling my-location with this activity as the source makes the map call activate, which
        // starts the location client.
        aMap.setLocationSource(this);
        // The built-in button is hidden because map_myloactions provides the same action.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        /**自定义 myloaction style**/
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.mylocation));// 设置小蓝点的图标

        myLocationStyle.radiusFillColor(JHAppealActivity.this.getResources().getColor(R.color.mylocation_bg));
        myLocationStyle.strokeColor(JHAppealActivity.this.getResources().getColor(R.color.mylocation_bg));
        // A stroke width of 0 draws the accuracy circle as a fill only, with no outline.
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);

        mUiSettings.setZoomControlsEnabled(false);//禁用默认缩放button
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The client is created only once. Because it is set to a single fix, it reports one
        // result unless deactivate clears it and activate runs again.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and set to null, so a later activate builds a new one.
        mListener = null;
        if(mlocationClient != null){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLoaded() {

    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Every callback recentres the camera on the gathering point at zoom 13, whether the fix
        // succeeded or failed. The user's own spot is reached only through map_myloactions.
        if (mListener != null && amapLocation != null) {
            // An error code of 0 means the fix succeeded. Only a successful fix updates myLatitude and myLongitude.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                myLatitude = amapLocation.getLatitude();
                myLongitude = amapLocation.getLongitude();
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
            
            //定位到集合点
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zbX, zbY), 13));
        }
    }
    /**
	 * 根据群号：查看该群是否开启了集合圈
	 */
	private void ifClumpIsOpen(final String url,final String hxid){
		// Posts type "details" with the group's hxid. The reply's "realuts" value carries either
		// an error code or the gathering records.
		RequestParams requestParams=new RequestParams();
		requestParams.addQueryStringParameter("type", "details");
        requestParams.addQueryStringParameter("hxid", hxid);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG+"184", "onFailure");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(result);
					String results =  jsonObj.getString("realuts");
					// "9" means the server reported an error, and only a toast is shown. The
					// labels and the map are left untouched.
					if("9".equals(results)){
						ToastUtil.showlong(JHAppealActivity.this, "操作异常");
					}else{
						// The label names the next action. With 开启 shown, a tap sends state "1",
						// and with 关闭 shown, a tap sends "0". So "3" leaves the switch offering
						// 开启.
						if("3".equals(results)){
							clumpSwitch.setText("开启");
						}else{
							clumpSwitch.setText("关闭");
						}
						
						// getJSONArray needs "realuts" to be an array. Otherwise the JSONException
						// catch ends this reply before the map is set up.
						JSONArray array = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < array.length(); i++) {
							// Each element is re-parsed from its text. The fields are overwritten
							// on each pass, so with two records the second one's time, place and
							// coordinates remain.
							JSONObject gathering = new JSONObject(array.get(i).toString());
							//部分数据
							clumpTime = gathering.getString("CONGREGATEDTIME");
							clumpPlace = gathering.getString("PLACENAME");
							zbx = gathering.getString("ZBX");
							zby = gathering.getString("ZBY");
							beforeAlarm = gathering.getString("ALARMTIME");
							clumpRange = gathering.getString("CONFINES");
							Log.e(TAG+"269", "zbx= "+zbx+" zby= "+zby);
							clumpTimeTv.setText(clumpTime);
							clumpPlaceTv.setText(clumpPlace);
						}
						// The map is fetched and configured on the first successful reply only.
						// That is also the point where the location source starts.
						if (aMap == null) {
						       aMap = mapView.getMap();
						       mUiSettings = aMap.getUiSettings();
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
		switch (v.getId()) {
		case R.id.reset:
	    	// Hands the loaded gathering details to ClumpActivity for editing and closes this
	    	// screen. On return the new screen's data is used rather than a stale map.
	    	Intent intent = new Intent(JHAppealActivity.this, ClumpActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("ftzId", ftzId);
			intent.putExtra("clumpTime", clumpTime);
			intent.putExtra("clumpPlace", clumpPlace);
			intent.putExtra("alarmTime", beforeAlarm);
			intent.putExtra("range", clumpRange);
			startActivity(intent);
	    	finish();
			break;
		case R.id.clumpSwitch:
			// The label flips at once, ahead of the server reply. Moving from 关闭 to 开启 sends "0",
			// and moving from 开启 to 关闭 sends "1".
			if("关闭".equals(clumpSwitch.getText().toString())){
				clumpSwitch.setText("开启");
				clumpSwitchParse(HttpURL.addUserToGroup, groupId, "0");
			}else if("开启".equals(clumpSwitch.getText().toString())){
				clumpSwitch.setText("关闭");
				clumpSwitchParse(HttpURL.addUserToGroup, groupId, "1");
			}
			break;
		// Centres on the last successful fix at zoom 13.
		case R.id.map_myloactions:
			//定位到我的位置
			// The map exists once a reply has carried the gathering; before that the tap does nothing.
			if (aMap != null)
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 13));
			break;
		}
		
	}

	/**
	 * Posts type "isgather" with hxid and the requested state. The reply's "realuts" gives "9" for
	 * error, "0" for failure and "2" for success, each shown as a toast. Any other code shows
	 * nothing.
	 */
	private void clumpSwitchParse(String url, String hxid, String state) {
		RequestParams requestParams=new RequestParams();
		requestParams.addQueryStringParameter("type", "isgather");
        requestParams.addQueryStringParameter("hxid", hxid);
        requestParams.addQueryStringParameter("state", state);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG+"362", "onFailure...");
				// The toast shows the fixed text "onFailure..." rather than the error or msg.
				ToastUtil.showlong(JHAppealActivity.this, "onFailure...");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					String result = new JSONObject(json).getString("realuts");
					if("9".equals(result)){
						ToastUtil.showlong(JHAppealActivity.this, "操作异常！");
					}else if("0".equals(result)){
						ToastUtil.showlong(JHAppealActivity.this, "操作失败！");
					}else if("2".equals(result)){
						ToastUtil.showlong(JHAppealActivity.this, "操作成功！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}
}
