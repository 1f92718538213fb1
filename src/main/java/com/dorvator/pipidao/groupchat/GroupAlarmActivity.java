/*
 * Lets a user place a group's fence by moving the map under a fixed centre point, enter a radius
 * and an alarm window, and send them to the server. The intent decides the mode: without xStr the
 * map jumps to a one-shot device fix, otherwise the fields and the camera are filled from the
 * passed fence. Each finished camera move records the map centre, which submit checks along with
 * the times and the radius before posting. A "2" reply marks the fence as set and opens
 * AlarmActivity with the same group extras.
 */
package com.dorvator.pipidao.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.dorvator.pipidao.AlarmActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sets a new group fence (GroupMoreActivity stores "sp_weilan_flags" = "0" first) or edits the fence whose
 * values AlarmFrgment passes (startTimeStr, endTimeStr, distanceStr, xStr = centre longitude, yStr = centre
 * latitude). The centre is the middle of the map: the device's position for a new fence, moved by dragging.
 * Saved, the fence map opens.
 */
public class GroupAlarmActivity extends Activity implements View.OnClickListener, AMap.OnCameraChangeListener,
		AMapLocationListener {
	private String groupId, ftzId, isPostion;
	private MapView mapView;
	private TextView center;
	private EditText distance, startTime, endTime;
	/**
	 * Null until the first finished camera move; submit refuses to post while it is null.
	 */
	private LatLng centerLatLng;
	private AMapLocationClient mlocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_alarm);
		groupId = getIntent().getStringExtra("groupId");
		ftzId = getIntent().getStringExtra("ftzId");
		isPostion = getIntent().getStringExtra("isPostion");
		mapView = (MapView) findViewById(R.id.group_alarm_map);
		mapView.onCreate(savedInstanceState);
		mapView.getMap().setOnCameraChangeListener(this);
		center = (TextView) findViewById(R.id.group_alarm_center);
		distance = (EditText) findViewById(R.id.group_alarm_distance);
		startTime = (EditText) findViewById(R.id.group_alarm_start);
		endTime = (EditText) findViewById(R.id.group_alarm_end);
		findViewById(R.id.group_alarm_btn_back).setOnClickListener(this);
		findViewById(R.id.group_alarm_submit).setOnClickListener(this);

		// The mode depends only on xStr, while the title depends on the stored fence flag, so the
		// two are decided separately.
		boolean isNew = getIntent().getStringExtra("xStr") == null;
		((TextView) findViewById(R.id.group_alarm_title)).setText("0".equals(MySharedPreferencesUtils.getWeilanFlags()) ? "设置电子围栏" : "修改电子围栏");
		if (isNew) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mlocationClient.setLocationListener(this);
			// Only the new-fence case creates a location client, which is why onDestroy checks it
			// for null.
			mlocationClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
			mlocationClient.startLocation();
		} else {
			distance.setText(getIntent().getStringExtra("distanceStr"));
			startTime.setText(getIntent().getStringExtra("startTimeStr"));
			endTime.setText(getIntent().getStringExtra("endTimeStr"));
			// yStr is the latitude and xStr the longitude; both must be parseable numbers or
			// parseDouble throws here.
			mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					Double.parseDouble(getIntent().getStringExtra("yStr")), Double.parseDouble(getIntent().getStringExtra("xStr"))), 15));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation.getErrorCode() == 0) {
			// A failed fix leaves the camera where it was; the user can still drag the map, which
			// sets the centre.
			mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 15));
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		centerLatLng = position.target;
		// Shows latitude then longitude with six decimals, e.g. "39.908823, 116.397470".
		center.setText(String.format("%.6f, %.6f", centerLatLng.latitude, centerLatLng.longitude));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_alarm_btn_back:
			finish();
			break;
		case R.id.group_alarm_submit:
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Strict parsing rejects values such as month 13 or minute 61 instead of rolling them
			// over. Both times are parsed before any other check, so a bad time is reported even
			// when the centre or the radius is also missing.
			df.setLenient(false);
			try {
				Date start = df.parse(startTime.getText().toString().trim());
				Date end = df.parse(endTime.getText().toString().trim());
				if (centerLatLng == null) {
					ToastUtil.showshort(this, "请在地图上选择围栏中心");
				} else if (!distance.getText().toString().trim().matches("[0-9]+")) {
					ToastUtil.showshort(this, "围栏半径必须为数字");
				} else if (!end.after(start)) {
					ToastUtil.showshort(this, "结束时间不能小于开始时间");
				} else {
					// The parsed dates are formatted again so the server gets the canonical form;
					// for example, an hour typed as "9" is sent as "09".
					setGroupAlarm(df.format(start), df.format(end));
				}
			} catch (ParseException e) {
				ToastUtil.showshort(this, "时间格式为 yyyy-MM-dd HH:mm");
			}
			break;
		}
	}

	private void setGroupAlarm(String start, String end) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "add");
		params.addQueryStringParameter("hxid", groupId);
		params.addQueryStringParameter("userid", MySharedPreferencesUtils.getUserId());
		// centerx carries the longitude and centery the latitude, matching the X/Y convention of
		// the fence fields elsewhere.
		params.addQueryStringParameter("centerx", String.valueOf(centerLatLng.longitude));
		params.addQueryStringParameter("centery", String.valueOf(centerLatLng.latitude));
		params.addQueryStringParameter("distance", distance.getText().toString().trim());
		params.addQueryStringParameter("alarmstarttime", start);
		params.addQueryStringParameter("alarmendtime", end);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpURL.getGroupAlarm, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String realuts = new JSONObject(responseInfo.result).getString("realuts");
					if ("2".equals(realuts)) {
						ToastUtil.showshort(GroupAlarmActivity.this, "设置成功");
						// Setting the flag to "1" makes the next opening show the edit title
						// instead of the set title.
						MySharedPreferencesUtils.put("sp_weilan_flags", "1");
						Intent intent = new Intent(GroupAlarmActivity.this, AlarmActivity.class);
						intent.putExtra("groupId", groupId);
						intent.putExtra("ftzId", ftzId);
						intent.putExtra("isPostion", isPostion);
						startActivity(intent);
						finish();
					} else {
						// "9" is the server's error reply; any value other than "2" or "9" is a
						// plain failure.
						ToastUtil.showshort(GroupAlarmActivity.this, "9".equals(realuts) ? "操作异常" : "设置失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showshort(GroupAlarmActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
