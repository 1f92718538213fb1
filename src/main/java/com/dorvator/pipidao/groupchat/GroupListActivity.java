/*
 * Shows one chat group's screen: GroupListFragment (created here with this activity's extras)
 * fills the main container, and a side drawer lists the group's members. The member list comes
 * from a POST request that runs on every resume and again whenever the drawer is opened. That
 * request refills the static list_peoples, which the drawer's ChatuserAdapter shows, and records
 * each member other than the current user as an EaseUser. Tapping a member either opens their
 * profile or shows them on the fragment's map, depending on the isPostion extra.
 */
package com.dorvator.pipidao.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.GroupListListBaseAdapter;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.bean.AroundPeopleBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.fragment.GroupListFragment;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.hx.adapter.ChatuserAdapter;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyCheckSwitchButton;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "GroupListActivity123";
	public static GroupListActivity activityInstance;

	private Button btn_back;
	private TextView tv_title;
	private TextView tv_numpeople;
	private CheckBox kaiguan;
	private MapView mapView;
	private AMap aMap;
	private ListView listView;
	private GroupListListBaseAdapter groupListListBaseAdapter;
	private AMapLocation aMapLocation;
	private ImageView jingbao;
	private View infoContent;
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	private Marker currentMarker;
	// 声明AMapLocationClient类对象
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private boolean isloaction = true;
	private AMapLocationClientOption mLocationOption;

	private Button morelayout;
	private DrawerLayout drawerLayout;
	private ListView rightView;
	private ChatuserAdapter chatuserAdapter;
	/**
	 * Static, so every instance of this activity shares one member list. It is refilled by each
	 * successful response and read by the drawer adapter and the item click handler.
	 */
	private static List<AroundPeopleBean> list_peoples = new ArrayList<AroundPeopleBean>();
	private GroupListFragment groupListFragment;

	private PiPiDaoApplication application;
	private String groupId;
	private EMGroup group;
	/**
	 * User id compared with the current user's id when deciding whether a member's position
	 * description may be shown.
	 */
	private String ftzId="";

	private boolean is_firstloading = true;
	/**
	 * Extra received as a string. Its value "0" switches member taps to opening a profile and may
	 * hide position descriptions from non-owners.
	 */
	private String isPostion;

	private ImageButton shuaxin;
	// 成员坐标,传给地图页
	private ArrayList<String> allX;
	private ArrayList<String> allY;
	private boolean isleader = false;  //默认不是团长
	private UiSettings mUiSettings;

	private MyCheckSwitchButton checkSwitchButton;

	private MyProcessDialog myProcessDialog;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		initView();

		myProcessDialog = new MyProcessDialog(GroupListActivity.this, getResources().getString(R.string.progressdialog));
		groupListFragment = new GroupListFragment();

		// The launching intent must carry extras, since the bundle is used without a null check;
		// it supplies groupId, ftzId and isPostion.
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getString("groupId");
		// Looked up from the chat SDK's local group store. It is read later in the response
		// handler for the owner check when isPostion is "0".
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		ftzId = bundle.getString("ftzId");
		Log.i("ftzId", "传入GroupListActivity  ftzId= " + ftzId);
		isPostion = bundle.getString("isPostion");
		Log.i("isPostion", "在GroupListActivity测试的isPosition的值为" + isPostion);
		// Both lists were only just created in initView, so they are empty when they go into the
		// fragment's arguments.
		bundle.putStringArrayList("allX", allX);
		bundle.putStringArrayList("allY", allY);
		groupListFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.group_container, groupListFragment).commit();
		// Built after initView, so the item listener and the adapter work on the same static
		// list_peoples.
		chatuserAdapter = new ChatuserAdapter(this, list_peoples);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches members each time the screen returns to the foreground, so the drawer and the
		// cached user profiles stay current.
		getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferencesUtils.getUserId());
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.grouplist_btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.grouplist_top_title);

		allX = new ArrayList<>();
		allY = new ArrayList<>();

		morelayout = (Button) findViewById(R.id.chat_morelayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.group_drawer_layout);
		rightView = (ListView) findViewById(R.id.group_left_drawer);

		morelayout.setOnClickListener(this);
		// Only the close callback acts: it shows the "more" button again, which onClick hides when
		// it opens the drawer.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				morelayout.setVisibility(View.VISIBLE);

			}
		});

		rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String useridString = list_peoples.get(position).getStr_id();
					// Only members whose ISOPEN value is "1" can be located; any other value shows
					// a toast instead.
					if (list_peoples.get(position).getIsopen().equals("1")) {
						// Coordinates arrive as strings; a member counts as located only if
						// neither value is the literal text "null".
						boolean loc = !list_peoples.get(position).getLat().equals("null") & !list_peoples.get(position).getLon().equals("null");
						if (loc) {
							// Double.valueOf throws NumberFormatException if the server sends text
							// that is not a number, so this relies on the response format.
							Double lat = Double.valueOf(list_peoples.get(position).getLat());
							Double lon = Double.valueOf(list_peoples.get(position).getLon());
							Log.i("info", useridString + "                " + lat + "   " + lon + "=============");
                            groupListFragment.showpeopleinfow(useridString,lon,lat);
                            // With isPostion "0", the tap opens the member's profile page;
                            // otherwise the member is shown on the fragment's map.
                            if ("0".equals(isPostion)) {
                                Intent intent = new Intent(GroupListActivity.this, OtherDataActivity.class);
                                intent.putExtra("userid", list_peoples.get(position).getStr_id());
                                startActivity(intent);
                            } else {
                                groupListFragment.showpeopleinfow(useridString,lon,lat);
                            }
                            // The drawer closes only when the member has coordinates; otherwise it
                            // stays open.
                            drawerLayout.closeDrawer(rightView);
						}

					} else {
						ToastUtil.showshort(GroupListActivity.this, "用户关闭了位置共享");
					}

				}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grouplist_btn_back:
			Log.e(TAG, "grouplist_btn_back");
			finish();
			break;
		case R.id.chat_morelayout:
			// Empties the adapter before the drawer opens, so stale members are not shown while
			// the new request is in flight.
			chatuserAdapter.clear();
			drawerLayout.openDrawer(rightView);
			getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferencesUtils.getUserId());
			rightView.setAdapter(chatuserAdapter);
			morelayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts type=groupuser with the chat group id and the current user id, then rebuilds
	 * list_peoples from the JSON "realuts" field. Results arrive asynchronously, so callers cannot
	 * read the list right after this returns.
	 */
	private void getGroupAllUsers(String url, String hxid, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		Log.i("info", hxid + "         " + userid);
		HttpUtils http = new HttpUtils();
		// Timeout is in milliseconds, so this is 10 seconds.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// "realuts" is first read as a string so the sentinel "9" can be checked. When
					// it is "9", list_peoples and the adapter keep their old contents.
					String realuts = jsonObj.getString("realuts");
					if ("9".equals(realuts)) {
					} else {
						// Clearing here, not before the request, keeps the old list on failure or
						// sentinel replies.
						list_peoples.clear();
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							AroundPeopleBean peoplebean = new AroundPeopleBean();
							String id = userJsonObject.getString("AGUID");
							String face = userJsonObject.getString("USERFACE");
							String petname = userJsonObject.getString("PETNAME");
							peoplebean.setStr_id(id);
							peoplebean.setStr_HeadImagePath(face);
							peoplebean.setStr_name(petname);
							peoplebean.setSex(userJsonObject.getString("SEX"));
							peoplebean.setDistance(userJsonObject.getString("DETAILED")); //描述
                            if ("0".equals(isPostion)) {
                                Log.i("ftzId", "ftzId GroupListActivity getGroupAllUsers= " + ftzId);
                                // Members' descriptions are replaced with a notice unless the
                                // current user is the chat group's owner or matches ftzId. This
                                // overwrites the DETAILED value set just above.
                                if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner()) && !MySharedPreferencesUtils.getUserId().equals(ftzId)) {
                                    peoplebean.setDistance("团主禁止查看成员位置");
                                } else {
                                    peoplebean.setDistance(userJsonObject.getString("DETAILED")); //描述
                                }
                            } else {
								peoplebean.setDistance(userJsonObject.getString("DETAILED")); //描述
                            }
                            // ZBX is stored as latitude and ZBY as longitude, which is the order
                            // the drawer click handler passes to the fragment.
                            peoplebean.setLat(userJsonObject.getString("ZBX"));//zbx
							String zbx = userJsonObject.getString("ZBX");
                            String zby = userJsonObject.getString("ZBY");
                            allX.add(zby);
                            allY.add(zbx);
                            Log.i("GroupListActivity123295","zbx= "+zbx+" zby= "+zby);
                            peoplebean.setLon(userJsonObject.getString("ZBY"));//zby
                            peoplebean.setIsopen(userJsonObject.getString("ISOPEN"));
							list_peoples.add(peoplebean);
							// The current user is skipped; every other member is saved with the
							// avatar path prefixed by HttpURL.IP.
							if (!id.equals(MySharedPreferencesUtils.getUserId())) {
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(petname);
								easeUser.setAvatar(HttpURL.IP + face);
								DemoHelper.getInstance().saveOther(easeUser);
							}

                        }
						// Called once after the whole array is parsed, not per member.
						chatuserAdapter.updateListView(list_peoples);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are only logged; the drawer keeps whatever list it had.
				Log.e(TAG, "onFailure");
			}
		});
	}
}
