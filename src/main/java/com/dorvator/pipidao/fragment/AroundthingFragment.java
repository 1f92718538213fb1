/*
 * Shows an AMap map centred on the user, takes one location fix per activation and saves it in the
 * shared application object. When a logged-in user has location sharing on ("1"), it posts the
 * position and user id to the server and turns each returned item into a bean and a marker. Beans
 * and marker options are built in parallel and tied together by the AGUID, which doubles as each
 * marker's snippet. Info windows look up a marker's bean by that snippet, and tapping one opens
 * the travel-details screen. If sharing is off, it clears the markers and offers a dialog leading
 * to the share-location settings.
 */
package com.dorvator.pipidao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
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
import com.dorvator.pipidao.around.ShareLocationActivity;
import com.dorvator.pipidao.bean.AroundThingBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.MyShareLocationDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近事物界面
 */
public class AroundthingFragment extends BaseFragment implements View.OnClickListener, LocationSource,
		AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMapLocationListener{
	private View view;

	/**
	 * Only a fix that arrives while this is true leads to a fetch or the share-location dialog.
	 */
	private boolean isloaction = true;
	private MapView mapView;// 展示地图控件
	private AMap tMap;// 建立地图对象
	private UiSettings tUiSettings;// 地图设置对象
	private boolean mHasLoadedOnce;
	private boolean isPrepared;
	private ListView listView;
	// 定位需要的声明
	private AMapLocationClient tlocationClient = null;// 定位发起端
	private AMapLocationClientOption tLocationOption = null;// 定位参数
	private LocationSource.OnLocationChangedListener tListener = null;// 定位监听器
	/**
	 * Reused during parsing, so after a fetch it holds the options for the last item in the
	 * response.
	 */
	private MarkerOptions markerOption;
	private MyProcessDialog myProcessDialog;// 自定义进度条

	/**
	 * This list and thingmarkerOptions are cleared and filled together in the same order, so an
	 * index into one matches the other. showthinginfo() relies on that.
	 */
	private List<AroundThingBean> list_thingloaction = new ArrayList<AroundThingBean>();// 周边事物用户的联系人列表
	private ArrayList<MarkerOptions> thingmarkerOptions = new ArrayList<MarkerOptions>();// 周边事物用户的marker点列表
	/**
	 * The marker whose info window was last shown, by a tap or by showthinginfo; onMapClick hides
	 * that window.
	 */
	private Marker currentMarker;

	private static final String TAG="AroundthingFragment";

	/**
	 * Holds the latest fix: getMylocation_x is latitude and getMylocation_y is longitude, in the
	 * same order LatLng expects.
	 */
	private PiPiDaoApplication application_t;

	public AroundthingFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "AroundpeopleFragment onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "AroundpeopleFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "AroundpeopleFragment onCreateView");

		view = inflater.inflate(R.layout.fragment_aroundthing, container,
				false);
		application_t = (PiPiDaoApplication) getActivity().getApplicationContext();
		mapView = (MapView) view.findViewById(R.id.aroundthing_map);// 得到地图控件
		// The MapView must get its saved state here, before initView calls getMap on it.
		mapView.onCreate(savedInstanceState);

		initView();
		return view;
	}

	private void initView() {
		myProcessDialog = new MyProcessDialog(getActivity(), getResources()
				.getString(R.string.progressdialog));
		tMap = mapView.getMap();
		tUiSettings = tMap.getUiSettings();// 获取一个UiSettings对象
		setUpMap();// 设置地图控件

	}

	/**
	 * amap添加一些事件监听器
	 */
	public void setUpMap() {
		tMap.setLocationSource(this);// 设置定位监听
		tMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 显示定位层并可触发
		tMap.setMyLocationEnabled(true);
		tMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory// 设置定位的图标
				.fromResource(R.drawable.mylocation));
		myLocationStyle.radiusFillColor(getResources().getColor(
				R.color.mylocation_bg));
		myLocationStyle.strokeColor(getResources().getColor(
				R.color.mylocation_bg));
		myLocationStyle.strokeWidth(0f);
		tMap.setMyLocationStyle(myLocationStyle);
		// Starts at zoom 17 on whatever coordinates the application object holds until the first
		// fix replaces them.
		tMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(application_t.getMylocation_x(),application_t.getMylocation_y()),
				17));// 刚启动设置地图显示大小
		tUiSettings.setZoomControlsEnabled(false);// 隐藏自带的放大缩小控件
		tUiSettings.setCompassEnabled(false);// 隐藏指南针
		tMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		tMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		tMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		tMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		tMap.setOnMapClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "AroundpeopleFragment onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "AroundpeopleFragment onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "AroundpeopleFragment onResume");
		mapView.onResume();// 在fragment执行onResume时也执行mapView.onResume()
		// The flag is cleared before acting on it, so each change to the sharing setting is
		// handled on only one resume.
		if(PiPiDaoApplication.getInstance().isIs_sharelocation_change()){
			PiPiDaoApplication.getInstance().setIs_sharelocation_change(false);
			// Sharing on: refetch using the stored fix rather than waiting for a new one, since
			// the locator may already have delivered its single result.
			if(MySharedPreferencesUtils.getShareLocation().equals("1")){
				Log.e(TAG, "开");
				getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils.getUserId(), String.valueOf(application_t.getMylocation_x()),
						String.valueOf(application_t.getMylocation_y()));
				Log.e(TAG, String.valueOf(application_t.getMylocation_x()) + String.valueOf(application_t.getMylocation_y()));
			}else{
				Log.e(TAG, "关");
				// Both parallel lists are emptied together so they keep matching indexes.
				list_thingloaction.clear();
				thingmarkerOptions.clear();
				// Removes every marker AMap reports as on screen. The dialog is shown only if at
				// least one marker was found.
				List<Marker> saveMarkerList = tMap.getMapScreenMarkers();

				if(saveMarkerList!=null&&saveMarkerList.size()>0){
					for(Marker marker:saveMarkerList){
						marker.remove();
					}
					// After the removal loop the blue-dot style is applied again with the same
					// settings as in setUpMap.
					MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
					myLocationStyle.myLocationIcon(BitmapDescriptorFactory// 设置定位的图标
							.fromResource(R.drawable.mylocation));
					myLocationStyle.radiusFillColor(getResources().getColor(
							R.color.mylocation_bg));
					myLocationStyle.strokeColor(getResources().getColor(
							R.color.mylocation_bg));
					myLocationStyle.strokeWidth(0f);
					tMap.setMyLocationStyle(myLocationStyle);
					showDialog();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "AroundpeopleFragment onPause");
		mapView.onPause();// 在fragment执行onPause时也执行mapView.onPause()
		// Stops and destroys the location client, so the next activate builds a new one.
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 在fragment执行onSaveInstanceState时也执行mapView.onSaveInstanceState()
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
		mapView.onDestroy();// 在fragment执行onDestroy时也执行mapView.onDestroy()
		// After onPause the client is normally already null, so this only runs if no pause came
		// first.
		if (tlocationClient != null) {
			tlocationClient.onDestroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "AroundpeopleFragment onDetach");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * 定位成功后回调函数，amap
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// With no listener (after deactivate) the fix is ignored, and the application coordinates
		// are not updated either.
		if (tListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				tListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				/**
				 * 保存用户的经纬度信息
				 */
				application_t.setMylocation_x(amapLocation.getLatitude());
				application_t.setMylocation_y(amapLocation.getLongitude());
				if (isloaction) {
					// An empty stored user id stops the fetch and shows a toast instead.
					if ("".equals(MySharedPreferencesUtils.getUserId())) {//用户没有登录，不需要启动对方的位置信息
						ToastUtil.showlong(getActivity(), "您还没有登录，不能获取周边人信息");
					} else {
						if(MySharedPreferencesUtils.getShareLocation().equals("1")){//登录用户打开了位置共享
							Log.e(TAG, "定位");
							getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils.getUserId(),
									String.valueOf(amapLocation.getLatitude()),
									String.valueOf(amapLocation.getLongitude()));
						}else{//登录用户关闭了位置共享
							Log.e(TAG, "不定位");
							// Clearing both lists here empties only the data, not the markers
							// already drawn on the map.
							list_thingloaction.clear();
							thingmarkerOptions.clear();
							showDialog();//弹出对话框，询问用户是否要启动位置共享
						}
					}
				}
			} else {
				// A non-zero error code is only logged. No toast is shown and the stored
				// coordinates are kept.
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位amap
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// AMap calls this with its own listener once the location layer is enabled in setUpMap;
		// onLocationChanged forwards fixes to it to draw the blue dot.
		tListener = listener;
		// The null check keeps repeated activations from creating a second client while one
		// exists.
		if (tlocationClient == null) {
			tlocationClient = new AMapLocationClient(getActivity()
					.getApplicationContext());
			tLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			tlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			tLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// One fix per activation: the client stops after the first result, so later fixes need
			// a new activation.
			tLocationOption.setOnceLocation(true);// 获取一次定位结果
			// 设置定位参数
			tlocationClient.setLocationOption(tLocationOption);
			tlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位amap
	 */
	@Override
	public void deactivate() {
		tListener = null;
		if (tlocationClient != null) {
			tlocationClient.stopLocation();
			tlocationClient.onDestroy();
		}
		// Setting the client to null lets activate tell that it must build a fresh client.
		tlocationClient = null;
	}

	/**
	 * 改变地图的状态amap
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates the camera over 1000 ms, then reports to the callback when the move finishes or
		// is cancelled.
		tMap.animateCamera(update, 1000, callback);// 动态地改变地图的状态
	}

	/**
	 * 内容窗口设置，返回自定义View
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// AMap uses this only when getInfoWindow returns null; getInfoWindow here always returns a
		// view, so this view is not shown.
		View thingContent = getActivity().getLayoutInflater().inflate(
				R.layout.custom_thing_contents, null);
		render(marker, thingContent);
		return thingContent;
	}

	/**
	 * 信息窗口内容,可以自定义样式
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning a non-null view replaces the whole default info window frame with this layout.
		View thingContent = getActivity().getLayoutInflater().inflate(
				R.layout.custom_thing_contents, null);
		render(marker, thingContent);
		return thingContent;
	}

	@Override
	public void onMapLoaded() {

	}

	/**
	 * 点击信息窗口时将其隐藏
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.e(TAG, marker.getTitle()+"id="+marker.getSnippet());
		// AMap does not pass info-window clicks on while the inflated view has its own click
		// listener from render.
		if (marker.isInfoWindowShown()) {// 判断信息窗口是否是弹出的
			marker.hideInfoWindow();// 隐藏信息窗口
		}
	}

	/**
	 *marker的点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		currentMarker = marker;
		marker.showInfoWindow();// 显示信息窗口
		// Returning true consumes the tap, so AMap's default marker handling does not run and only
		// the window shown here appears.
		return true;
	}

	public void render(Marker marker, View view) {
		TextView name = ((TextView) view
				.findViewById(R.id.infowindow_thing_name));
		TextView distance = ((TextView) view
				.findViewById(R.id.infowindow_thing_distance));
		// The whole info window opens TravelsDetailsActivity, passing the snippet (AGUID) as
		// "aguid" and the title (PETNAME) as "petname".
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						TravelsDetailsActivity.class);
				//将周边事物的aguid传给游记详情
				intent.putExtra("aguid", marker.getSnippet());
				intent.putExtra("petname", marker.getTitle());
				startActivity(intent);
			}
		});
		// Finds the bean whose id equals the marker's snippet. If several match, the last one's
		// text wins; if none match, the layout's default text stays.
		for (int i = 0; i < list_thingloaction.size(); i++) {
			if (marker.getSnippet().equals(list_thingloaction.get(i).getStr_id())) {
				name.setText(list_thingloaction.get(i).getStr_name());
				distance.setText(list_thingloaction.get(i).getDistance());
			}
		}
	}

	/**
	 * 周边事物和联系人 界面，用户点击了联系人 跳转过来的方法 在联系人对应的地图上方显示一个infowindow窗口
	 */
	public void showthinginfo(String id,int position) {

		// Searching by snippet means a repeated id adds one marker for each matching entry.
		for(int i = 0; i < thingmarkerOptions.size();i++){
			if (thingmarkerOptions.get(i).getSnippet().equals(id)) {
				// Adds a new marker from the stored options on each call, alongside any already
				// drawn for the same item.
				currentMarker = tMap.addMarker(thingmarkerOptions.get(i));
				onMarkerClick(currentMarker);
				// Centres at zoom 20 on the bean at position, so position must be a valid index in
				// list_thingloaction and its LAT/LON must parse as numbers.
				tMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
						.valueOf(list_thingloaction.get(position).getLat()), Double
						.valueOf(list_thingloaction.get(position).getLon())),20));
			}
		}

	}

	@Override
	public void onMapClick(LatLng arg0) {
		Log.e(TAG, "onMapClick");
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();// 隐藏信息窗口
		}
	}

	/**
	 * 显示自定义信息Dialog
	 */
	private void showDialog() {
		final MyShareLocationDialog confirmDialog = new MyShareLocationDialog(getActivity());
		confirmDialog.show();
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog
				.setClicklistener(new MyShareLocationDialog.MyClickListenerInterface() {

					@Override
					public void doConfirm() {
						Intent intent=new Intent(getActivity(),ShareLocationActivity.class);
						startActivity(intent);
						confirmDialog.dismiss();
					}
					@Override
					public void doCancel() {
						Log.e(TAG, "取消");
						confirmDialog.dismiss();

					}
				});

	}

	/**
	 * 网络访问得到周边事物的数据 PETNAME,USERFACE,IMAGEPATH(背景图),SEX,AGUID,DISTANCE,LAT,LON
	 */

	public void getAroundThing(final String url, final String aguid,
			final String x, final String y) {
		RequestParams params = new RequestParams();
		// All four values go in the query string, even though the request is a POST.
		params.addQueryStringParameter("type", "suburbs");
		params.addQueryStringParameter("id", aguid);// 配置自己的Guid
		params.addQueryStringParameter("x", x);// 配置自己的经纬度
		params.addQueryStringParameter("y", y);

		HttpUtils http = new HttpUtils();
		// Timeout of 10000 ms; when it runs out, the request ends in onFailure.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				// Shown here and hidden in both onSuccess and onFailure, so it stays visible for
				// the whole request.
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;

				try {
					JSONObject jsonObj = new JSONObject(json);
					// When "realuts" is an array, getString returns its JSON text, which is
					// neither "9" nor "0", so control reaches the parsing branch.
					String realuts=jsonObj.getString("realuts");
					// In both status branches the lists keep their earlier contents, and those are
					// what addMarkers draws below.
					if("9".equals(realuts)){
						ToastUtil.showlong(getActivity(), "操作异常");
					}else if("0".equals(realuts)){
						ToastUtil.showlong(getActivity(), "操作失败");
					}else {
						// Cleared only once a real result arrives, so a status-only reply leaves
						// the previous items in place.
						list_thingloaction.clear();
						thingmarkerOptions.clear();
						// Each element needs AGUID, DISTANCE, PETNAME, SEX, IMAGEPATH, USERFACE,
						// LAT, LON and NAME. A missing key throws JSONException and ends the loop
						// partway.
						JSONArray array=jsonObj.getJSONArray("realuts");
						for(int i = 0;i < array.length();i++){
							JSONObject userJsonObject = new JSONObject(array.get(i).toString());
							AroundThingBean aroundThingBean = new AroundThingBean();
							aroundThingBean.setStr_id(userJsonObject.getString("AGUID"));
							aroundThingBean.setDistance(userJsonObject.getString("DISTANCE"));
							aroundThingBean.setPtename(userJsonObject.getString("PETNAME"));
							aroundThingBean.setSex(userJsonObject.getString("SEX"));
							aroundThingBean.setStr_ImagePath(userJsonObject.getString("IMAGEPATH"));
							aroundThingBean.setStr_HeadImagePath(userJsonObject.getString("USERFACE"));
							aroundThingBean.setLat(userJsonObject.getString("LAT"));
							aroundThingBean.setLon(userJsonObject.getString("LON"));
							aroundThingBean.setStr_name(userJsonObject.getString("NAME"));
							list_thingloaction.add(aroundThingBean);
							markerOption = new MarkerOptions();
							markerOption.title(userJsonObject.getString("PETNAME"));
							markerOption.snippet(userJsonObject.getString("AGUID"));
							// LAT and LON are parsed as doubles; text that is not a number throws
							// NumberFormatException, which this catch does not handle.
							markerOption.position(new LatLng(Double
									.parseDouble(userJsonObject.getString("LAT")), Double
									.parseDouble(userJsonObject.getString("LON"))));
							markerOption.draggable(false);// 设置Marker不可拖动
							// The icon bitmap is decoded again for each item in the response.
							markerOption.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											application_t.getResources(),
											R.drawable.aroundthing_loaction)));
							markerOption.setFlat(true);// 设置marker平贴地图效果
							thingmarkerOptions.add(markerOption);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits outside the try, so it runs even after a JSONException, drawing whichever
				// options were built before the failure.
				tMap.addMarkers(thingmarkerOptions, false);

				// Also after the try, so the progress dialog closes whether parsing succeeded or
				// not.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// A network failure or timeout leaves both lists and the drawn markers unchanged
				// and shows only the failure toast.
				myProcessDialog.dismiss();
				ToastUtil.showlong(application_t, application_t.getResources()
						.getString(R.string.toast_fail));
			}

		});
	}
}
