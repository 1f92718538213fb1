/*
 * Shows a group's members as markers on a map. Each resume posts to the group-members endpoint,
 * clears the map and the stored marker options, and rebuilds a marker for each member that passes
 * the visibility checks. Those options and the id-to-description map are what marker taps and
 * showpeopleinfow read later. The map calls activate for the device position, which starts a
 * one-shot location client that onPause tears down.
 */
package com.dorvator.pipidao.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group members on a map (GroupListActivity). Each member who shares the position gets a marker, except
 * that with isPostion "0" only the owner or the ftzId user sees them. A marker tap, or
 * {@link #showpeopleinfow} from the member drawer, shows the member's name and description.
 */
public class GroupListFragment extends Fragment implements LocationSource, AMapLocationListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

	private MapView mapView;
	private AMap aMap;
	private String groupId, ftzId, isPostion;
	/**
	 * Options of the markers now on the map, in reply order; each snippet is the member's AGUID,
	 * which is how showpeopleinfow finds a member.
	 */
	private List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	/**
	 * AGUID to description for the info window; entries are overwritten per AGUID on each refresh
	 * and are not cleared between refreshes.
	 */
	private Map<String, String> details = new HashMap<String, String>();
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grouplist, container, false);
		// groupId doubles as the chat group id: it is sent as hxid and looked up in EMClient to
		// find the owner.
		groupId = getArguments().getString("groupId");
		ftzId = getArguments().getString("ftzId");
		isPostion = getArguments().getString("isPostion");
		mapView = (MapView) view.findViewById(R.id.grouplist_map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferencesUtils.getUserId());
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and drops the location client, so the next activate builds a fresh one.
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	// 定位团成员
	public void showpeopleinfow(String id, Double lat, Double lon) {
		// Only members that got a marker can match, so a hidden member or an unknown id leaves the
		// map unchanged. A match adds a marker from the stored options to open its info window,
		// then moves the camera to the passed coordinates at zoom 20.
		for (int i = 0; i < markerOptions.size(); i++) {
			if (markerOptions.get(i).getSnippet().equals(id)) {
				onMarkerClick(aMap.addMarker(markerOptions.get(i)));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 20));
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning true consumes the tap, so the map's own tap handling does not run after the
		// info window has been opened here.
		return true;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View info = getActivity().getLayoutInflater().inflate(R.layout.custom_info, null);
		// The description is looked up by the marker's snippet (AGUID); when none is stored only
		// the name shows, otherwise the name and the description on two lines.
		String detail = details.get(marker.getSnippet());
		((TextView) info.findViewById(R.id.custom_name)).setText(marker.getTitle() + (detail == null ? "" : "\n" + detail));
		return info;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created only once per activate/deactivate cycle; with once-location set it
		// reports a single fix.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setOnceLocation(true);
			mlocationClient.setLocationListener(this);
			mlocationClient.setLocationOption(option);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation.getErrorCode() == 0) {
			mListener.onLocationChanged(amapLocation);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 15));
		}
	}

	private void getGroupAllUsers(String url, String hxid, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// "9" is the error reply. The isAdded check drops a reply that arrives after
					// the fragment has left its activity, where getResources below would fail.
					if ("9".equals(jsonObj.getString("realuts")) || !isAdded()) {
						return;
					}
					String userId = MySharedPreferencesUtils.getUserId();
					// Leader means the chat group's owner or the user passed as ftzId; this only
					// matters when isPostion is "0".
					boolean leader = userId.equals(EMClient.getInstance().groupManager().getGroup(groupId).getOwner()) || userId.equals(ftzId);
					// Clearing both first keeps repeated refreshes from stacking duplicate
					// markers.
					aMap.clear();
					markerOptions.clear();
					JSONArray members = jsonObj.getJSONArray("realuts");
					for (int i = 0; i < members.length(); i++) {
						JSONObject member = members.getJSONObject(i);
						details.put(member.getString("AGUID"), member.getString("DETAILED"));
						// A member is skipped unless ISOPEN is "1" and both coordinates are
						// present, where the text "null" means absent; with isPostion "0" a
						// non-leader sees no one.
						if (!"1".equals(member.getString("ISOPEN")) || "null".equals(member.getString("ZBX"))
								|| "null".equals(member.getString("ZBY")) || ("0".equals(isPostion) && !leader)) {
							continue;
						}
						// ZBY is the latitude and ZBX the longitude, so ZBX "116.39" with ZBY
						// "39.90" gives a marker at latitude 39.90, longitude 116.39; SEX "女"
						// picks the woman icon and anything else the man icon.
						MarkerOptions markerOption = new MarkerOptions()
								.position(new LatLng(Double.parseDouble(member.getString("ZBY")), Double.parseDouble(member.getString("ZBX"))))
								.title(member.getString("PETNAME")).snippet(member.getString("AGUID"))
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
										"女".equals(member.getString("SEX")) ? R.drawable.mapwoman : R.drawable.mapman)));
						markerOptions.add(markerOption);
						aMap.addMarker(markerOption);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
