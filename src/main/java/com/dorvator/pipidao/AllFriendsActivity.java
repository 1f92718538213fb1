/*
 * Fetches the user's friends into a multiple-choice list and hands back the checked ones to the
 * calling activity. onCreate posts the friend request and sets multiple-choice mode; the reply
 * flattens every MyFriendList into friendListBeans behind a RadioAdapter. A row tap toggles that
 * row's check box and records it in RadioAdapter's selection map. The add button reads the
 * ListView's checked item ids, maps them to friends and finishes with RESULT_OK.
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
import com.dorvator.pipidao.adapter.RadioAdapter;
import com.dorvator.pipidao.bean.MyfriendsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择好友进群界面
 * Multi-select of friends; returns their ids and faces as the activity result.
 */
public class AllFriendsActivity extends Activity implements View.OnClickListener {
	private Button back;
	private Button add;
	private ListView listView;
	private String TAG = "AllFriendsActivity";
	private RadioAdapter adapter;
	private String userface;
	private String userid;
	/**
	 * Counts ticks minus unticks from row taps. It is only logged; the checkNum extra in the
	 * result comes from idsList.
	 */
	private int checkNum = 0; // 记录选中的条目数量
	private int[] position;

	private List<String> idsList = new ArrayList<>();
	private List<String> faces = new ArrayList<>();
	private List<MyfriendsBean> friendsList = new ArrayList<>();
	/**
	 * Friends of every entry in the reply, flattened into one list. Row positions and checked ids
	 * index into it.
	 */
	private List<MyfriendsBean.MyFriendListBean> friendListBeans = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_friends);

		// The request runs asynchronously, and its reply sets the adapter on listView, which is
		// looked up below.
		getMyFriends(HttpURL.getUserFriends, MySharedPreferencesUtils.getUserId());
		listView = (ListView) findViewById(R.id.allfriends_list);
		add = (Button) findViewById(R.id.allfriendsy_add);
		add.setOnClickListener(this);
		back = (Button) findViewById(R.id.allfriends_btn_back);
		back.setOnClickListener(this);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's view holder is read from its tag, so the tap toggles the check box
				// drawn in that row.
				RadioAdapter.ViewHolder holder = (RadioAdapter.ViewHolder) view.getTag();
				holder.selectBtn.toggle();
				// getIsSelected is called on the class, so the selection map is shared
				// RadioAdapter state keyed by row position.
				RadioAdapter.getIsSelected().put(position, holder.selectBtn.isChecked());
				if (holder.selectBtn.isChecked() == true) {
					checkNum++;
				} else {
					checkNum--;
				}
			}
		});
	}

	private void getMyFriends(String url, String userid) {
		RequestParams params = new RequestParams();    //创建一个RequestParams对象
		params.addQueryStringParameter("type", "friends");
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();  //创建HttpUtils对象
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {   //选择请求方式，一般就GET和POST，这里用的POST
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {  //请求失败
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {//请求成功
				Log.e(TAG, "所有好友 reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Here the key is "results". A value of "9" keeps the lists and adapter as
					// they were, and any other value is read as an array.
					if (!(jsonObj.getString("results").equals("9"))) {
						// Clearing first keeps a repeated load from doubling the rows.
						if (friendsList != null) {
							friendsList.clear();
						}
						if (friendListBeans != null) {
							friendListBeans.clear();
						}

						JSONArray results = jsonObj.getJSONArray("results");
						for (int i = 0; i < results.length(); i++) {
							JSONObject userJsonObject = new JSONObject(results.get(i).toString());
							MyfriendsBean myfriendsBean = new MyfriendsBean();
							myfriendsBean.setUSERID(userJsonObject.getString("USERID"));
							myfriendsBean.setPETNAME(userJsonObject.getString("PETNAME"));
							myfriendsBean.setUSERFACE(userJsonObject.getString("USERFACE"));
							JSONArray MyFriendLists = userJsonObject.getJSONArray("MyFriendList");
							for (int j = 0; j < MyFriendLists.length(); j++) {
								JSONObject friendJsonObject = new JSONObject(MyFriendLists.get(j).toString());
								MyfriendsBean.MyFriendListBean myFriendListBean = new MyfriendsBean.MyFriendListBean();
								myFriendListBean.setUSERID(friendJsonObject.getString("USERID"));
								myFriendListBean.setPETNAME(friendJsonObject.getString("PETNAME"));
								myFriendListBean.setUSERFACE(friendJsonObject.getString("USERFACE"));
								friendListBeans.add(myFriendListBean);
							}
							// Every MyfriendsBean is given the same friendListBeans object, so
							// each one ends up holding the friends of all entries.
							myfriendsBean.setMyFriendList(friendListBeans);
							friendsList.add(myfriendsBean);
						}
						adapter = new RadioAdapter(friendListBeans, AllFriendsActivity.this);
						listView.setAdapter(adapter);
					}
					// This also runs when the code was "9", refreshing an existing adapter with
					// the unchanged list.
					if (adapter != null) {
						adapter.updateListView(friendListBeans);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.allfriends_btn_back:
				finish();
				break;
			case R.id.allfriendsy_add:
				long[] ids = listView.getCheckedItemIds();
				if (ids.length > 0) {
					for (int i = 0; i < ids.length; i++) {
						// Each checked id is cast to int and used as an index into
						// friendListBeans, so a row's id must equal its position. For example, ids
						// [0, 2] return the first and third friends.
						userid = friendListBeans.get((int) ids[i]).getUSERID();
						userface = friendListBeans.get((int) ids[i]).getUSERFACE();
						faces.add(userface);
						idsList.add(userid);
					}
				}
				// The result is sent even when nothing is checked, with empty lists and a checkNum
				// of 0.
				Intent intent = new Intent();
				intent.putStringArrayListExtra("ids", (ArrayList<String>) idsList);
				intent.putStringArrayListExtra("faces", (ArrayList<String>) faces);
				// checkNum in the result is the number of returned ids, for example 2 after
				// ticking two rows.
				intent.putExtra("checkNum", idsList.size());
				Log.i("info", checkNum + "建团");
				AllFriendsActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
		}

	}
}
