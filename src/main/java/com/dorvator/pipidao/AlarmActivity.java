/*
 * Shows a group's members on a map screen, with a side drawer that lists them, and lets the user
 * move the map to a member or switch a member's alarm. onCreate reads groupId, ftzId and isPostion
 * from the intent, passes the same extras to the AlarmFrgment it adds, and posts the group-detail
 * request. The reply fills userlist and binds it to the drawer's GrouppeopleAdapter. Tapping a
 * drawer row passes that member's coordinates to the fragment. The adapter's click callback sends
 * the new alarm state to the server through setState. userlist is shared by the item click, the
 * adapter callback and both request replies, and a failed state change reloads it.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.adapter.GrouppeopleAdapter;
import com.dorvator.pipidao.bean.GroupDetailBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.fragment.AlarmFrgment;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图界面
 */
public class AlarmActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, GrouppeopleAdapter.Callback {

	private Button back;
	private Button alarm;
	private Button morelayout;
	/**
	 * Members of the loaded group. It is null until the first group-detail reply parses, and each
	 * reload replaces it with a new list. onItemClick and click index it by drawer row position.
	 */
	private List<GroupDetailBean.GroupUserListBean> userlist;
	private GrouppeopleAdapter grouppeopleAdapter;

	private DrawerLayout drawerLayout;
	private ListView list;

	private TextView title;

	private String groupId;
	private String ftzId;
	/**
	 * Gets one entry per element of the reply's realuts array. Each reload appends to it and
	 * nothing clears it.
	 */
	private List<GroupDetailBean> groupDetaillist = new ArrayList<>();
	/**
	 * Only the value "0" limits which members' DETAILED text is shown; see the parsing in
	 * getGroupdetails.
	 */
	private String isPostion;
	private AlarmFrgment alarmFrgment = new AlarmFrgment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);

		// The three extras are read as strings, and the fragment gets the whole bundle, so it sees
		// the same groupId and ftzId.
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getString("groupId");
		ftzId = bundle.getString("ftzId");
		Log.i("ftzId", "ftzId = " +"AlarmActivity " + ftzId);
		isPostion = bundle.getString("isPostion");
		alarmFrgment.setArguments(bundle);
		// The request runs asynchronously, and its reply sets the adapter on list, which initview
		// assigns below.
		getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferencesUtils.getUserId());
		getFragmentManager().beginTransaction().add(R.id.alarm_container, alarmFrgment).commit();

		initview();
	}

	private void initview() {
		back = (Button) findViewById(R.id.alarm_btn_back);
		alarm = (Button) findViewById(R.id.alarm_btn_alarm);
		morelayout = (Button) findViewById(R.id.alarm_morelayout);
		list = (ListView) findViewById(R.id.alarm_left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.alarm_drawer_layout);
		title = (TextView) findViewById(R.id.alarm_top_title);

		// The title comes from the chat SDK's local group data for groupId, not from the server
		// reply.
		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		title.setText(group.getGroupName());

		back.setOnClickListener(this);
		alarm.setOnClickListener(this);
		morelayout.setOnClickListener(this);
		list.setOnItemClickListener(this);

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Shows again the button that onClick hid when the drawer opened, whether the
				// drawer was closed by a swipe or by onItemClick.
				morelayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alarm_btn_back:
				finish();
				break;
			case R.id.alarm_btn_alarm:
				//报警记录
				Intent intent = new Intent(this, AlarmLoggingActivity.class);
				intent.putExtra("groupId",groupId);
				startActivity(intent);
				break;
			case R.id.alarm_morelayout:
				// Opens the member drawer and hides its own button until onDrawerClosed shows it
				// again.
				drawerLayout.openDrawer(list);
				morelayout.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the tapped row and is used directly as an index into userlist, so it relies
		// on the adapter showing userlist in the same order.
		String aguid = userlist.get(position).getAGUID();
		boolean able = userlist.get(position).getISOPEN().equals("1");//判断是否开启位置共享
		if (able) {
			// The map moves only when both ZBX and ZBY hold something other than the text "null".
			// Otherwise the tap does nothing and the drawer stays open. The single & evaluates
			// both sides.
			boolean isAble = ((!userlist.get(position).getZBX().equals("null")) & (!userlist.get(position).getZBY().equals("null")));
			if (isAble) {
				Double latitudeDouble = Double.valueOf(userlist.get(position).getZBX());  //X 是纬度
				Double longitudeDouble = Double.valueOf(userlist.get(position).getZBY());  //Y 是经度
				// ZBX is parsed as latitude and ZBY as longitude, but show takes longitude first.
				// For example, ZBX "39.9" and ZBY "116.4" become show(aguid, 116.4, 39.9).
				alarmFrgment.show(aguid, longitudeDouble, latitudeDouble);
				drawerLayout.closeDrawer(list);
			}
		} else {
			ToastUtil.showshort(this, "用户关闭了位置共享");
		}
	}

	/**
	 * 获取组详情
	 *
	 * @param url     接口地址
	 * @param hxid    群id
	 * @param userid  用户id
	 */
	private void getGroupdetails(String url, String hxid, String userid) {
		RequestParams params = new RequestParams();    //创建一个RequestParams对象
		params.addQueryStringParameter("type", "groupdetail");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();  //创建HttpUtils对象
		// 10 * 1000 ms gives a 10-second timeout, the same as the other requests in these screens.
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {   //选择请求方式，一般就GET和POST，这里用的POST
			@Override
			public void onStart() {

			}

			// A failed request leaves the drawer as it was, which is empty on the first load.
			@Override
			public void onFailure(HttpException error, String msg) {  //请求失败
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {//请求成功
				String json = responseInfo.result;
				EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString returns realuts as text even when it is an array, so a reply whose
					// realuts equals "9" is skipped and anything else is read as an array.
					String result = jsonObj.getString("realuts");
					Log.i("info", result);
					if (!("9".equals(result))) {
						JSONArray realuts = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realuts.length(); i++) {
							JSONObject groupJsonObject = new JSONObject(realuts.get(i).toString());
							GroupDetailBean groupdetailBean = new GroupDetailBean();
							groupdetailBean.setOPENSTATE(groupJsonObject.getString("OPENSTATE"));
							groupdetailBean.setALARMSTARTTIME(groupJsonObject.getString("ALARMSTARTTIME"));
							groupdetailBean.setALARMENDTIME(groupJsonObject.getString("ALARMENDTIME"));
							groupdetailBean.setCENTERX(groupJsonObject.getString("CENTERX"));
							groupdetailBean.setCENTERY(groupJsonObject.getString("CENTERY"));
							groupdetailBean.setDISTANCE(groupJsonObject.getString("DISTANCE"));
							groupdetailBean.setHXGUID(groupJsonObject.getString("HXGUID"));
							JSONArray GroupUserLists = groupJsonObject.getJSONArray("GroupUserList");
							// userlist is rebuilt for each array element, so after the loop it
							// holds the members of the last element, and that list is what the
							// adapter shows.
							userlist = new ArrayList<>();
							for (int j = 0; j < GroupUserLists.length(); j++) {
								GroupDetailBean.GroupUserListBean groupUserList = new GroupDetailBean.GroupUserListBean();
								JSONObject userJsonObject = new JSONObject(GroupUserLists.get(j).toString());
								groupUserList.setAGUID(userJsonObject.getString("AGUID"));
								groupUserList.setPETNAME(userJsonObject.getString("PETNAME"));
								groupUserList.setUSERFACE(userJsonObject.getString("USERFACE"));
								groupUserList.setSEX(userJsonObject.getString("SEX"));
								groupUserList.setISFRIEND(userJsonObject.getString("ISFRIEND"));
								groupUserList.setISOPEN(userJsonObject.getString("ISOPEN"));
								groupUserList.setIDENTITY(userJsonObject.getString("IDENTITY"));
								groupUserList.setZBX(userJsonObject.getString("ZBX"));
								groupUserList.setZBY(userJsonObject.getString("ZBY"));
								groupUserList.setALARMSTATE(userJsonObject.getString("ALARMSTATE"));
								// When isPostion is "0", DETAILED is copied only if the saved user
								// id equals ftzId or the chat login is the group's owner;
								// otherwise each member gets the fixed notice text. Any other
								// isPostion value copies DETAILED as it is.
								if ("0".equals(isPostion)) {
									if (MySharedPreferencesUtils.getUserId().equals(ftzId)) {//判断是创建者，是否可以查看详细
										//获取创建者状态
										groupUserList.setDETAILED(userJsonObject.getString("DETAILED"));
									} else if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
										//登录用户也是创建者
										groupUserList.setDETAILED(userJsonObject.getString("DETAILED"));
									} else {
										//设置状态
										groupUserList.setDETAILED("团主禁止查看成员位置");
									}
								} else {
									groupUserList.setDETAILED(userJsonObject.getString("DETAILED"));
								}
								groupUserList.setDIS(userJsonObject.getString("DIS"));
								userlist.add(groupUserList);
								Log.i("info", userlist.get(j).getDIS() + "-=--------");
							}
							groupdetailBean.setGroupUserList(userlist);
							groupDetaillist.add(groupdetailBean);
						}
						// A new adapter is made on each successful reply. It is bound to userlist
						// and takes this activity as its callback, which routes switch changes to
						// click.
						grouppeopleAdapter = new GrouppeopleAdapter(userlist, AlarmActivity.this, groupId, AlarmActivity.this);
						list.setAdapter(grouppeopleAdapter);
						grouppeopleAdapter.updateListView(userlist);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void click(View v, String state, int position) {
		// position comes from the adapter and indexes userlist. The member's AGUID is sent as the
		// userid parameter.
		setState(HttpURL.setstate, groupId, userlist.get(position).getAGUID(), state);
	}

	/**
	 * 设置成员的报警开关状态
	 *
	 * @param url
	 * @param hxid
	 * @param aguid
	 * @param state
	 */
	private void setState(String url, String hxid, final String aguid, final String state) {
		RequestParams params = new RequestParams();    //创建一个RequestParams对象
		params.addQueryStringParameter("type", "isopenalarm");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", aguid);
		// The state string from the adapter is sent unchanged as isopen.
		params.addQueryStringParameter("isopen", state);
		HttpUtils http = new HttpUtils();  //创建HttpUtils对象
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {   //选择请求方式，一般就GET和POST，这里用的POST
			@Override
			public void onFailure(HttpException error, String msg) {  //请求失败
				ToastUtil.showlong(AlarmActivity.this, getResources().getString(R.string.toast_fail));
				// The switches show again the states last loaded, and the list is loaded again, so
				// each switch shows the state the server holds.
				grouppeopleAdapter.notifyDataSetChanged();
				getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferencesUtils.getUserId());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {//请求成功
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String result = jsonObj.getString("realuts");
					// "2" means the change was accepted, so the matching member's ALARMSTATE is
					// updated locally. "9" and any other code only show a toast and leave userlist
					// untouched.
					if ("2".equals(result)) {
						ToastUtil.showlong(AlarmActivity.this, "设置成功");
						for (GroupDetailBean.GroupUserListBean user : userlist) {
							if (user.getAGUID().equals(aguid)) {
								user.setALARMSTATE(state);
							}
						}
					} else if ("9".equals(result)) {
						ToastUtil.showlong(AlarmActivity.this, "异常");
					} else {
						ToastUtil.showlong(AlarmActivity.this, "失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each switch shows the state the server took, or kept after a failure code.
				grouppeopleAdapter.notifyDataSetChanged();
			}
		});
	}

}
