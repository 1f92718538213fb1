/*
 * Lists a chat group's members and opens a member's profile on tap. getGroupAllUser posts
 * type=groupuser with the group id as hxid and the signed-in user's id, and parses the reply into
 * GroupUserBean entries in the shared list. Each successful parse binds a new adapter over that
 * list and the locally cached group, and saves the other members' nicknames and avatars through
 * DemoHelper. The request is sent from both onCreate and onStart, so the list refreshes each time
 * the screen becomes visible.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.adapter.GroupuserAdpater;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.bean.GroupUserBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuanChengYuanActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "MakeBossActivity";
	private ListView tuanchengyuan_list;
	private LinearLayout back, tuanchengyuan_back;
	private GroupuserAdpater groupuserAdpater;
	/**
	 * Every adapter built here shares this list, and each refill clears and reuses it instead of
	 * replacing it.
	 */
	private List<GroupUserBean> list = new ArrayList<GroupUserBean>();
	private EMGroup group;
	private int pid;
	private String  groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_chengyuan);

		tuanchengyuan_list = (ListView) findViewById(R.id.tuanchengyuan_list);
		tuanchengyuan_back = (LinearLayout) findViewById(R.id.tuanchengyuan_back);
		tuanchengyuan_back.setOnClickListener(this);
		groupId = getIntent().getStringExtra("groupId");
		group = EMClient.getInstance().groupManager().getGroup(groupId);
//	获取群成员列表
		getGroupAllUser(HttpURL.getGroupAllUser,groupId, MySharedPreferencesUtils.getUserId());
		
		tuanchengyuan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TuanChengYuanActivity.this, OtherDataActivity.class);
				// position indexes the same list the adapter shows, so the tapped row maps to its
				// member.
				intent.putExtra("userid",  list.get(position).getUserid());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		getGroupAllUser(HttpURL.getGroupAllUser, groupId, MySharedPreferencesUtils.getUserId());
		
	}

	/**
	 * 获取群聊天用户方法
	 * @param url
	 */
	private void getGroupAllUser(String url,String hxid,String userid){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,  new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// A result of "9" leaves the current list and adapter untouched.
					if ("9".equals(realuts)) {
						return;
					}else {
						if (list!=null) {
							list.clear();
						}
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							GroupUserBean groupUserBean = new GroupUserBean();
							String id = userJsonObject.getString("AGUID");
							String face = userJsonObject.getString("USERFACE");
							String petname = userJsonObject.getString("PETNAME");
							String identity = userJsonObject.getString("IDENTITY");
							groupUserBean.setUserid(id);
							groupUserBean.setFace(face);
							groupUserBean.setPetname(petname);
							groupUserBean.setIdentity(identity);
							list.add(groupUserBean);
							//保存其他群成员的昵称和头像
							if (!id.equals(MySharedPreferencesUtils.getUserId())) {
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(petname);
								// The avatar path is appended to the server base, so a face of
								// "a.png" gives HttpURL.IP + "a.png".
								easeUser.setAvatar(HttpURL.IP+face);
								DemoHelper.getInstance().saveOther(easeUser);
							}
						}
						// A fresh adapter is bound after each full parse, over the same list and
						// the cached group.
						groupuserAdpater = new GroupuserAdpater(TuanChengYuanActivity.this, list,group);
						tuanchengyuan_list.setAdapter(groupuserAdpater);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A member without a key stops the refill partway: the shown adapter shares the list.
					if (groupuserAdpater != null) {
						groupuserAdpater.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure is only logged, and the list keeps its previous contents.
				Log.e(TAG, "onFailure");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuanchengyuan_back:
			finish();
			break;
		default:
			break;
		}
	}
}
