/*
 * Shows the activities the logged-in user attends, using the row adapter of the created list, and
 * opens AroundActivity for a tapped row. onResume fetches the list again on every return to the
 * fragment. onSuccess rebuilds list from the server's array and hands it to the adapter, while a
 * code reply or a failed request leaves the previous rows in place.
 */
package com.dorvator.pipidao.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.AroundActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.MycreatAdapter;
import com.dorvator.pipidao.bean.CreatBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参加的活动：the activities the user signed up for, reloaded on every resume. Rows look like
 * CreatFragment's, without the delete button; a tap opens the activity.
 */
public class AttendFragment extends Fragment {
	private ListView listView;
	private MycreatAdapter adapter;
	/**
	 * Shared by the adapter and the click handler, so a row position indexes this list.
	 */
	private List<CreatBean> list = new ArrayList<CreatBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_creat, container, false);
		listView = (ListView) view.findViewById(R.id.creat_listview);
		// The adapter is handed this same list; later loads refill it and then call
		// updateListView.
		adapter = new MycreatAdapter(getActivity(), list, null, "0");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), AroundActivity.class);
				// The activity's server id is passed as "id".
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user id comes from shared preferences, as stored at login.
		getAttended(HttpURL.getMyActivity, MySharedPreferencesUtils.getUserId());
	}

	private void getAttended(String url, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "myattend");
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		// Gives up after 10 seconds.
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// realuts is first read as a string to test for the codes "0" and "9", which
					// leave the list unchanged; any other value is read again, this time as an
					// array.
					String realuts = jsonObj.getString("realuts");
					if (!"0".equals(realuts) && !"9".equals(realuts)) {
						// Cleared only once the reply is known not to be a code, so a code keeps
						// the old rows, while an empty array does empty the list.
						list.clear();
						JSONArray array = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							CreatBean bean = new CreatBean();
							// Every key is required: getString throws on a missing one, and the
							// loop stops in the catch with the rows added so far and without
							// reaching updateListView.
							bean.setId(item.getString("ID"));
							bean.setName(item.getString("NAME"));
							bean.setInfo(item.getString("INFO"));
							bean.setStarttime(item.getString("STARTDATE"));
							bean.setEndtime(item.getString("ENDDATE"));
							bean.setAddress(item.getString("ADDRESS"));
							bean.setDeladdress(item.getString("DELADDRESS"));
							bean.setAttendcontent(item.getString("ATTENDCOUNT"));
							bean.setUsercount(item.getString("USERCOUNT"));
							bean.setAttendstate(item.getString("ATTENDSTATE"));
							bean.setPrice(item.getString("PRICE"));
							bean.setUserid(item.getString("USERID"));
							bean.setUsername(item.getString("PETNAME"));
							list.add(bean);
						}
						// Tells the adapter about the rebuilt list so the rows redraw.
						adapter.updateListView(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
