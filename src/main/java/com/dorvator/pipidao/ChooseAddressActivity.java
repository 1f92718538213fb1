/*
 * Lets the user pick a point on an AMap map and name it, then returns the point and its names to
 * the caller. The map opens on the position stored in PiPiDaoApplication. A one-shot location
 * request then moves the choice to the device's fix, and from the first tap on the map onward the
 * user's taps decide. Every choice goes through choose, which redraws the single marker and fills
 * the province, city and place name from the reverse geocoder. The MapView lifecycle calls are
 * forwarded from the activity's own.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dorvator.pipidao.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

/**
 * 选择地址：在地图上点选地点（开始时是我的位置，定位后移到定位点），填写地点和详细地址后返回。
 * The result (RESULT_OK) carries "lat", "lng" (double), "adstr", "deladdress" (never null), "provice" and
 * "city"; the province, city and a default place name come from the platform Geocoder when it has them.
 */
public class ChooseAddressActivity extends Activity implements View.OnClickListener, AMap.OnMapClickListener,
		AMapLocationListener {
	private MapView mapView;
	private AMap aMap;
	private EditText adstr, deladdress;
	/**
	 * Last chosen point. It is never null after onCreate, because onCreate chooses the stored
	 * position before any click can reach onClick.
	 */
	private LatLng chosen;
	/**
	 * Both start empty and keep the last values the geocoder gave, so a point it cannot resolve
	 * returns the province and city of an earlier point, or empty strings.
	 */
	private String provice = "", city = "";
	private AMapLocationClient locationClient;
	/**
	 * Once true, a late location fix no longer replaces the user's tap.
	 */
	private boolean tapped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		findViewById(R.id.chooseaddress_btn_back).setOnClickListener(this);
		findViewById(R.id.chooseaddress_btn_ok).setOnClickListener(this);
		adstr = (EditText) findViewById(R.id.chooseaddress_et_adstr);
		deladdress = (EditText) findViewById(R.id.chooseaddress_et_deladdress);
		mapView = (MapView) findViewById(R.id.chooseaddress_map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		// mylocation_x holds the latitude and mylocation_y the longitude.
		PiPiDaoApplication application = (PiPiDaoApplication) getApplicationContext();
		LatLng me = new LatLng(application.getMylocation_x(), application.getMylocation_y());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(me, 15));
		choose(me);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setOnceLocation(true);
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(option);
		locationClient.startLocation();
	}

	/** A fix moves the choice to the device's place, unless the user has picked one already. */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location.getErrorCode() == 0 && !tapped) {
			LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 15));
			choose(here);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		tapped = true;
		choose(latLng);
	}

	private void choose(LatLng latLng) {
		chosen = latLng;
		// Clearing first leaves one marker on the map: the one for the latest choice.
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.scenerydetail_location)));
		try {
			// Without a Geocoder service the lookup is skipped and only the marker moves.
			List<Address> found = Geocoder.isPresent()
					? new Geocoder(this).getFromLocation(latLng.latitude, latLng.longitude, 1) : null;
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				provice = address.getAdminArea() == null ? "" : address.getAdminArea();
				city = address.getLocality() == null ? "" : address.getLocality();
				// Replaces whatever the user typed in the place field with the first address line;
				// with no address lines the field is left as it is.
				if (address.getMaxAddressLineIndex() >= 0) {
					adstr.setText(address.getAddressLine(0));
				}
			}
		} catch (IOException e) {
			// After a failed lookup the marker has still moved, but the fields and the province
			// and city keep their earlier values.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseaddress_btn_back:
			finish();
			break;
		case R.id.chooseaddress_btn_ok:
			// The place name is required. The detail may be empty, and then "deladdress" is an
			// empty string.
			if (adstr.getText().toString().trim().equals("")) {
				ToastUtil.showshort(this, "请输入地点");
				break;
			}
			Intent result = new Intent();
			result.putExtra("lat", chosen.latitude);
			result.putExtra("lng", chosen.longitude);
			result.putExtra("adstr", adstr.getText().toString().trim());
			result.putExtra("deladdress", deladdress.getText().toString().trim());
			result.putExtra("provice", provice);
			result.putExtra("city", city);
			setResult(RESULT_OK, result);
			finish();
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
		// Releases the location client created in onCreate.
		locationClient.onDestroy();
	}
}
