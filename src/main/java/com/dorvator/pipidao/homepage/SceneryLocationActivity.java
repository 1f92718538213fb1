/*
 * Shows one destination on an AMap map, tracks the device's own position and offers navigation
 * through an external map app. onCreate stores the destination from the "lat"/"lng" extras both as
 * a LatLng and as strings. setUpMap registers this activity as the map's location source and
 * listeners and adds the marker. Location fixes arrive while a location client is active (activate
 * to deactivate) and are kept as start-coordinate strings. Tapping the marker opens a custom info
 * window whose badge opens a bottom popup, where the Baidu or AMap option builds a navigation
 * intent and launches it only if that app is installed.
 */
package com.dorvator.pipidao.homepage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.utils.ToastUtil;

import java.net.URISyntaxException;

/**
 * 景点位置地图页面
 */
public class SceneryLocationActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener,AMap.InfoWindowAdapter,AMap.OnMapClickListener,LocationSource,AMapLocationListener {

    private static final String TAG = "SceneryLocationActivity";
    /**
     * Holds the navigation intent built by the popup's click handlers.
     */
    private Intent intent;

    private Button btn_back;

    private TextView loaction;

    private MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenerylocation);
        Bundle bundle = getIntent().getExtras();
        // getDouble gives 0.0 when a key is absent, which would place the point at 0,0.
        double lat = bundle.getDouble("lat");
        double lng = bundle.getDouble("lng");
        latLng = new LatLng(lat, lng);
        // The destination is kept as strings for the AMap navigation URI.
        str_endlat = String.valueOf(lat);
        str_endlng = String.valueOf(lng);
        Log.e(TAG,"lat =" +lat+"  lng=" +lng);
        mapView = (MapView)findViewById(R.id.scenerylocation_map);
        // The MapView needs the activity's lifecycle forwarded to it; this call and the overrides
        // below pass each step on.
        mapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        loaction = (TextView)findViewById(R.id.loaction);
        // Only whether a "name" extra exists matters here: it switches the label text, and the
        // extra's value is not read.
        if(getIntent().getStringExtra("name")!=null)
        {
            loaction.setText("活动的位置");
        }

        // The guard means the map is fetched and configured only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            setUpMap();
        }
        btn_back = (Button)findViewById(R.id.scenerylocation_btn_back);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scenerylocation_btn_back:
                Log.e(TAG,"scenerylocation_btn_back");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on pause; activate builds a new one when the map
        // asks for it again.
        deactivate();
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
        // The null check is needed because deactivate sets the client to null.
        if(null != mlocationClient){
            mlocationClient.onDestroy();
        }
    }

    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Start coordinates stay null until the first successful fix.
     */
    private String str_startlat;
    private String str_startlng;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are ignored while no listener is set, which is the case after deactivate. Only
        // error code 0 updates the start coordinates; other codes are just logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {

                str_startlat = String.valueOf(amapLocation.getLatitude());
                str_startlng = String.valueOf(amapLocation.getLongitude());
                Log.e(TAG,"x="+amapLocation.getLatitude()+" y="+amapLocation.getLongitude());
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // A client is created only when none exists, so repeated activate calls do not start a
        // second one.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this.getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // Starts location updates with high-accuracy mode; each fix is delivered to
            // onLocationChanged.
            mlocationClient.startLocation();//启动定位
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
        // Set to null so the next activate creates a fresh client.
        mlocationClient = null;
    }


    private UiSettings mUiSettings;
    private LatLng latLng;
    private String str_endlat;
    private String str_endlng;
    private String name;
    private void setUpMap() {
        //设置定位资源
        aMap.setLocationSource(this);
        //不允许默认的定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //设置定位是否可用
        aMap.setMyLocationEnabled(true);
        // Centers the camera on the destination at zoom level 14.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng , 14));
        mUiSettings.setZoomControlsEnabled(false);

        //向地图加载完毕回调监听器添加监听
        aMap.setOnMapLoadedListener(this);
        //向maker点击监听器添加监听
        aMap.setOnMarkerClickListener(this);
        //向maker弹出的infowindow框按钮点击监听器添加监听
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        //在地图上添加marker
        addMarkersToMap();

    }

    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.title(name);
        // The snippet "id 1" is only used in the log line in onInfoWindowClick.
        markerOption.snippet("id 1");
        markerOption.draggable(false);
        markerOption.setFlat(true);

        markerOption.icon((BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scenerylocation_location))));
        aMap.addMarker(markerOption);
    }

    @Override
    public void onMapLoaded() {
        // setUpMap already added a marker, so each call here adds another one at the same
        // position.
        addMarkersToMap();
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the whole window to getInfoWindow.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated each time a window is shown, and render attaches the navigation
        // click to it.
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_contents_scenerylocation, null);
        render(marker, infoContent);
        return infoContent;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping an open info window hides it.
        Log.e(TAG,marker.getTitle()+"id="+marker.getSnippet());
        if(marker.isInfoWindowShown()){
            marker.hideInfoWindow();
        }
    }


    private Marker currentMarker;
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker is kept so that a tap on the map can hide its window; returning true marks
        // the click as handled.
        currentMarker = marker;
        marker.showInfoWindow();
        return true;
    }


    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    public void render(Marker marker, View view) {
        // Wires the badge image in the info window to open the navigation popup.
        ImageView imageView =(ImageView)view.findViewById(R.id.badge);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"开始导航");
                DaohangPop();
            }
        });
    }
    @Override
    public void onMapClick(LatLng latLng) {
        Log.e(TAG,"onMapClick");
        if(currentMarker !=null){
            currentMarker.hideInfoWindow();
        }
    }


    /**
     * 导航选择高德还是百度弹窗
     */
    private void DaohangPop(){
        // Builds the bottom popup with Baidu, AMap and cancel choices; every choice dismisses it
        // and clears the slide-in animation.
        final PopupWindow pop_buttom = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popupwindows_bottom_daohang, null);

        final LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.daohang_ll_popup);

        pop_buttom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_buttom.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The empty drawable background together with focusable and outside-touchable settings
        // lets a touch outside close the popup.
        pop_buttom.setBackgroundDrawable(new BitmapDrawable());
        pop_buttom.setFocusable(true);
        pop_buttom.setOutsideTouchable(true);
        pop_buttom.setContentView(view);

        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_in));
        pop_buttom.showAtLocation(getLayoutInflater().inflate(R.layout.activity_scenerylocation,null), Gravity.BOTTOM, 0, 0);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.daohang_pop_parent);
        LinearLayout ll_baidu = (LinearLayout)view.findViewById(R.id.daohang_pop_ll_baidu);
        LinearLayout ll_gaode = (LinearLayout)view.findViewById(R.id.daohang_pop_ll_gaode);
        LinearLayout ll_cancel = (LinearLayout)view.findViewById(R.id.daohang_pop_ll_cancel);
        // A tap on the popup's parent area closes it without navigating.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_buttom.dismiss();
                ll_popup.clearAnimation();
            }
        });
        ll_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The Baidu intent URI uses the current fix as origin and the destination only
                    // by name. It asks for driving mode with gcj02 coordinates, and
                    // Intent.getIntent throws URISyntaxException if the URI does not parse.
                    intent = Intent.getIntent("intent://map/direction?" +
                            "origin=name:当前位置|latlng:"+ str_startlat +","+
                            str_startlng +
                            "&destination=name:"+
                            name +
                            "&mode=driving&coord_type=gcj02&" +
                            "src=示例应用#Intent;" +
                            "scheme=bdapp;package=com.baidu.BaiduMap;end");
                    // The activity is launched only when the Baidu Map package is found; otherwise
                    // a toast is shown.
                    if (isInstallByread("com.baidu.BaiduMap")) {
                        startActivity(intent); //启动调用
                        Log.e("GasStation", "百度地图客户端已经安装");
                    } else {
                        Log.e("GasStation", "没有安装百度地图客户端");
                        ToastUtil.showlong(SceneryLocationActivity.this,"没有安装百度地图客户端");
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                pop_buttom.dismiss();
                ll_popup.clearAnimation();
            }
        });
        ll_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The AMap navigation URI uses the stored destination coordinates and name;
                    // the current fix is not needed here.
                    intent = Intent.getIntent("androidamap://navi?sourceApplication=示例应用" +
                            "&poiname="+
                            name +
                            "&lat="+
                            str_endlat +
                            "&lon="+
                            str_endlng +
                            "&dev=1&style=2");

                    if (isInstallByread("com.autonavi.minimap")) {
                        startActivity(intent); //启动调用
                        Log.e("GasStation", "高德地图客户端已经安装");
                    } else {
                        Log.e("GasStation", "没有安装高德地图客户端");
                        ToastUtil.showlong(SceneryLocationActivity.this,"没有安装高德地图客户端");
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                pop_buttom.dismiss();
                ll_popup.clearAnimation();
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_buttom.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
    /**
     * 判断手机是否安装某个包名的软件
     * @param packagename 包名
     * @return
     */
    private boolean isInstallByread(String packagename) {
        // A package counts as installed if the package manager knows it.
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // turned into false.
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
