/*
 * Shows one saved map annotation. It reads the id, name, coordinates and category from the
 * launching intent, titles the screen with the name, and posts the id to the annotation endpoint;
 * the details that come back appear in a bottom dialog. The embedded map turns on its my-location
 * layer, and the map then calls activate, which starts a single high-accuracy location request.
 * When a fix arrives, onLocationChanged shows the user's dot and stores the coordinates in the
 * application object. For three known categories it also places an icon at the intent's lat/lon
 * and zooms to it. The activity forwards its lifecycle calls to the MapView, and onPause tears the
 * location client down through deactivate.
 */
package com.dorvator.pipidao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标注详情界面
 */
public class BiaoZhuXiangQingActivity extends Activity implements View.OnClickListener,AMapLocationListener, LocationSource, AMap.OnMapLoadedListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter{
    /**
     * Held as a field so the anonymous HTTP callback can pass the activity as the dialog's
     * context.
     */
    private Context context = BiaoZhuXiangQingActivity.this;

    private Intent intent;

    private Button back_btn; //返回按钮
    private TextView show_title_ui;//展示内容的ui
    private String xiangqing_id;//标注的id值
    /**
     * These are overwritten by the detail response. name starts as the intent's value, which the
     * title uses, and the dialog later shows the server's value.
     */
    private String name,address,call,image_url;//详情的名称等
    //位置相关的
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private OnLocationChangedListener mListener;
    private AMapLocation aMapLocation;
    /**
     * Filled from the detail response's Lon and Lat keys; the map marker uses lat and lon from the
     * intent instead.
     */
    private String jingdu,weidu;
    private PiPiDaoApplication application;
    /**
     * Strings from the intent. lat and lon are parsed with Double.parseDouble when the marker is
     * placed, and category chooses its icon.
     */
    private String lat,lon,category;

    private Dialog dialog;
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biaozhu_xiangqing);

        intent = getIntent();
        // Each extra stays null when the intent lacks it.
        if (intent != null){
            xiangqing_id = intent.getStringExtra("id");
            name = intent.getStringExtra("name");
            lat = intent.getStringExtra("lat");
            lon = intent.getStringExtra("lon");
            category = intent.getStringExtra("category");
        }


        // The request is asynchronous, so its callback runs after initViews and initListeners have
        // finished.
        initDatas(xiangqing_id);
        initViews(savedInstanceState);
        initListeners();
    }
    //获取详情内容
    private void initDatas(String id){
        RequestParams params = new RequestParams();
        params.addBodyParameter("type","detail");
        params.addBodyParameter("id",id);
        HttpUtils http = new HttpUtils();
        // Ten-second timeout in milliseconds. On a timeout onFailure only logs, and no dialog
        // appears.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, HttpURL.getBiaoZhu, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("biaozhu","获取标注详情  数据 失败 "+s);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String data = responseInfo.result;
                Log.i("biaozhu","获取到标注详情的数据展示位"+data);
                // A screen the user has left shows no dialog.
                if (!TextUtils.isEmpty(data) && !isFinishing()){
                    try {
                        JSONObject jo = new JSONObject(data);
                        // getString returns a text form whether realuts holds a string or an
                        // array, so the "9" check runs before the array is read. In the "9" case
                        // nothing is shown.
                        String realuts = jo.getString("realuts");
                        if ("9".equals(realuts)){
                            Log.i("msg","接续"+responseInfo);
                        }else {
                            JSONArray array = jo.getJSONArray("realuts");
                            // Each entry overwrites the same fields, so with several entries the
                            // dialog shows the last one. With none, name keeps the intent value
                            // and the other fields keep their earlier values.
                            for (int i=0;i<array.length();i++){
                                JSONObject jo_two = array.getJSONObject(i);
                                name = jo_two.getString("POIName");//详细名称
                                address = jo_two.getString("POIAddress");//详细的地址
                                call = jo_two.getString("Telphone");//电话号码
                                image_url = jo_two.getString("PhotoURL");//图片地址
                                jingdu = jo_two.getString("Lon");//经度坐标
                                weidu = jo_two.getString("Lat");//纬度坐标
                            }
                            // The image path from the response is prefixed with HttpURL.IP to form
                            // the address that is loaded.
                            initShowInformation(context,name,address,call,HttpURL.IP+image_url);
                        }

                    } catch (JSONException e) {
                        // Reached on a missing key or a malformed body; no dialog is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //展示标注信息
    private void initShowInformation(Context context,String nicheng,String dizhi,String lianxi,String tupian){
        // A new dialog is built on each call and stored in the dialog field.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.biaozhu_xiangqing_dialog, null);
        TextView dialog_nicheng = (TextView) dialogView.findViewById(R.id.xiangqing_mingcheng);
        TextView dialog_dizhi = (TextView) dialogView.findViewById(R.id.dingwei);
        TextView dialog_lianxi = (TextView) dialogView.findViewById(R.id.dialog_call);
        ImageView dialog_image = (ImageView) dialogView.findViewById(R.id.dialog_biaozhu_img);
        // Empty values leave the layout's own text in place rather than blanking it.
        if (!TextUtils.isEmpty(nicheng)){
            dialog_nicheng.setText(nicheng);
        }
        if (!TextUtils.isEmpty(dizhi)){
            dialog_dizhi.setText(dizhi);
        }
        if (!TextUtils.isEmpty(lianxi)){
            dialog_lianxi.setText(lianxi);
        }
        Log.i("msg","加载图片的链接为"+tupian);
        if (!TextUtils.isEmpty(tupian)){
            xUtilsImageLoader.getInstance().display(dialog_image,tupian);
        }

        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity makes lp.y an offset up from the screen's bottom edge, so the sheet sits
        // 10 pixels above it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 10;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    private void initListeners() {
        back_btn.setOnClickListener(this);
    }

    /**
     * Must run before initListeners, which uses the back_btn found here.
     */
    private void initViews(Bundle savedInstanceState){

        back_btn = (Button) findViewById(R.id.back_xiangqing);
        show_title_ui = (TextView) findViewById(R.id.show_title);
        if (!TextUtils.isEmpty(name)){
            show_title_ui.setText(name);
        }

        application = (PiPiDaoApplication) context.getApplicationContext();
        //位置相关的
        mapView = (MapView) findViewById(R.id.map_biaozhu_xiangqing);
        // MapView needs its host's lifecycle calls. This one receives onCreate here, and onResume,
        // onPause, onDestroy and onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mUiSettings = aMap.getUiSettings();

        setUpMap();
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering this activity as the location source and then enabling the my-location layer
        // is what leads the map to call activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));// 设置小蓝点的图标
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.mylocation_bg));// 设置圆形的填充颜色
        myLocationStyle.strokeColor(getResources().getColor(R.color.mylocation_bg));// 设置圆形的边框颜色
        // A zero stroke width, with fill and stroke in the same colour, draws the accuracy circle
        // with no visible border.
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        mUiSettings.setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        aMap.setOnMapClickListener(this);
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
        // Stops and destroys the location client on every pause, so a new client is built the next
        // time activate runs.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client may already be null here, because deactivate ran in onPause.
        if(mlocationClient != null){
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_xiangqing://返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Returning null from both adapter methods leaves the map's default info window in use.
     */
    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Returning false keeps the map's default handling of marker clicks.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is created only when none exists, so repeated activate calls don't start a
        // second request.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(BiaoZhuXiangQingActivity.this.getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // The option set above asks for a single fix, so onLocationChanged normally runs once
            // per client.
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // With mListener null, a late callback skips the map update and only logs.
        mListener = null;
        if(mlocationClient != null){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is the success case; a fix with any other code changes nothing here.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // The application stores latitude as x and longitude as y.
                application.setMylocation_x(amapLocation.getLatitude());//纬度
                application.setMylocation_y(amapLocation.getLongitude());//经度
                Log.i("loc","获取定位x"+amapLocation.getLatitude());//纬度
                Log.i("loc","获取定位y"+amapLocation.getLongitude());//经度
                // Only these three categories get a marker. Any other category adds no marker and
                // does not move the camera.
                if ("娱乐".equals(category)){
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.around_entertainment48))));
                    // Zoom level 17 on the annotation's position, so the camera jumps there right
                    // after the user's own fix is shown.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)),17));
                }else if ("餐饮".equals(category)){
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.around_restaurant48))));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 17));
                }else if ("酒店".equals(category)){
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.around_hotel48))));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 17));
                }

            }

        }else if (amapLocation != null) {
            Log.e("AmapErr","定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo());
        }
    }
}
