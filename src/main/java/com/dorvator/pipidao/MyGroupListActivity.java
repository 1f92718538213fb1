/*
 * Shows the groups of the saved user in a list and opens a group chat when a row is tapped.
 * getAllGroup posts a "usergroup" request. On a reply whose "realuts" is neither "9" nor "0", it
 * clears the shared grouplist, refills it from the JSON array and notifies the adapter, which was
 * built around that same list object. The list is fetched in onCreate and again in every onResume,
 * so a first launch sends two requests and each successful reply replaces the rows. The only click
 * listener registered is the back button, so onClick simply finishes.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.adapter.MyGroupListAdapter;
import com.dorvator.pipidao.bean.GroupBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.hx.ui.ChatActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的群列表
 * 
 * 
 */
public class MyGroupListActivity extends Activity implements View.OnClickListener {
	private ListView mygrouplist;
	/**
	 * Shared with the adapter by reference, and the reply handler changes this list in place
	 * rather than replacing it, so the adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<GroupBean> grouplist = new ArrayList<>();
	private MyGroupListAdapter myGroupListAdapter;
	private Button back;
	public static final String TAG = "MyGroupListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group_list);
		
		getAllGroup(HttpURL.getUserGroup, MySharedPreferencesUtils.getUserId());
		mygrouplist = (ListView) findViewById(R.id.mygrouplist);
		myGroupListAdapter = new MyGroupListAdapter(grouplist, this);
		back = (Button) findViewById(R.id.mygroup_btn_back);
		back.setOnClickListener(this);
		mygrouplist.setAdapter(myGroupListAdapter);
		mygrouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				Intent intent = new Intent(MyGroupListActivity.this, ChatActivity.class);
				// 2 表示群聊
				intent.putExtra("chatType", 2);
				// position indexes grouplist directly, and the group's ID is sent under the
				// "userId" extra and its name under "name".
				intent.putExtra("userId", grouplist.get(position).getStr_id());
				intent.putExtra("name", grouplist.get(position).getStr_name());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getAllGroup(HttpURL.getUserGroup, MySharedPreferencesUtils.getUserId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getAllGroup(final String url, String userid) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "usergroup");
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "所有群 reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// Read as a string first: when "realuts" holds an array, getString
							// returns its JSON text, which matches neither "9" nor "0" and leads
							// to the array branch below.
							String realuts = jsonObj.getString("realuts");
							if ("9".equals(realuts)) {
								Log.e(TAG, "操作异常");
							} else if ("0".equals(realuts)) {
								Log.e(TAG, "操作失败");
							} else {
								if (grouplist != null) {
									grouplist.clear();
								}
								// If "realuts" was some other plain string such as "1",
								// getJSONArray throws here after the list was already cleared, so
								// the notify in the catch leaves the screen with an empty list.
								JSONArray realutsArray = jsonObj
										.getJSONArray("realuts");
								for (int i = 0; i < realutsArray.length(); i++) {
									// Each element is turned to text and parsed again into its own
									// object, and a missing key among the four read below throws
									// and stops the loop.
									JSONObject userJsonObject = new JSONObject(
											realutsArray.get(i).toString());
									String hxid = userJsonObject.getString("ID");// 群的id
									String teamname = userJsonObject
											.getString("GROUPNAME");// 群名称
									String face = userJsonObject
											.getString("GROUPHEAD");// 头像
									String bossId = userJsonObject
											.getString("GROUPUSERID");// 群boss id
									GroupBean groupBean = new GroupBean();
									groupBean.setStr_id(hxid);
									groupBean.setStr_name(teamname);
									groupBean.setStr_HeadImagePath(face);
									groupBean.setStr_bossId(bossId);
									grouplist.add(groupBean);
								}
								// Notified after the whole array is parsed; an exception midway
								// notifies in the catch, for the groups read so far.
								myGroupListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							myGroupListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
					}
				});
	}

	@Override
	public void onClick(View v) {
		finish();
		
	}
}
