/*
 * Shows the signed-in user's own published activities in a list loaded from the server, and lets
 * them open or delete one. onCreateView and onResume both call getMycreatactivity, whose callback
 * refills the shared list and only then attaches the adapter. Tapping a row opens AroundActivity
 * for that activity. The adapter reports delete taps through click, which asks for confirmation
 * and calls deletecreatActivity. A successful delete reloads the list.
 */
package com.dorvator.pipidao.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class CreatFragment extends Fragment implements MycreatAdapter.Callback{
	private View view;
	private MycreatAdapter mycreatAdapter;
	private ListView listView;
	/**
	 * Neither field is changed in this class, so every request asks for page 1 and the adapter
	 * always gets state "1".
	 */
	private String page ="1";
	private String state="1";
	/**
	 * Shared by the adapter, the item click handler and the delete dialog. Row positions are used
	 * directly as indexes into it.
	 */
	private List<CreatBean> list= new ArrayList<CreatBean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_creat, null);
		// The request's callback uses listView and mycreatAdapter, which are assigned just below.
		getMycreatactivity(HttpURL.getMyActivity,MySharedPreferencesUtils.getUserId(),page);
		listView=(ListView) view.findViewById(R.id.creat_listview);
		// The adapter is not attached here; listView.setAdapter happens only after a successful
		// load in getMycreatactivity.
		mycreatAdapter = new MycreatAdapter(getActivity(),list,this,state);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),AroundActivity.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("updateactiv", "1");
				startActivity(intent);
			}
		});
	
		// Returning true consumes the long press, so a long press does not also count as a normal
		// tap.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long long1) {
				return true;
			}
		});
		
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// On first display both onCreateView and onResume send a request. Each successful response
		// clears list before adding items, so rows are not doubled.
		if (list !=null) {
			mycreatAdapter.clearall(list);
		}
		
		getMycreatactivity(HttpURL.getMyActivity,MySharedPreferencesUtils.getUserId(),page);
	}
	/**获取发布的活动
	 * @param url
	 * @param userid 
	 * @param page
	 */
	private void getMycreatactivity(String url,String userid,String page) {
		// Sends the user id and page as query-string parameters on a POST.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("type", "myactivity");
		params.addQueryStringParameter("userid",userid);
		params.addQueryStringParameter("page", page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// Failures are ignored, so the list keeps whatever it last showed.
			@Override
			public void onFailure(HttpException exception, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// "realuts" is either a status code or the array of activities; getString on
					// an array gives its JSON text. For example, {"realuts":"0"} or "9" leaves the
					// list untouched, while {"realuts":[{...}]} yields "[{...}]" and is parsed as
					// an array.
					String realuts = jsonObj.getString("realuts");
					Log.i("我发布的活动", realuts);
					if (!"0".equals(realuts)&&!("9".equals(realuts))){
						list.clear();
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						
						for (int i = 0; i < realutsArray.length(); i++) {
							// Each array element is turned back into text and parsed again as a
							// JSONObject.
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							CreatBean creatBean = new CreatBean();
							// Every key is read with getString, so a missing key throws
							// JSONException and stops the loop at that element.
							creatBean.setId(userJsonObject.getString("ID"));
							creatBean.setName(userJsonObject.getString("NAME"));
							creatBean.setInfo(userJsonObject.getString("INFO"));
							creatBean.setStarttime(userJsonObject.getString("STARTDATE"));
							creatBean.setEndtime(userJsonObject.getString("ENDDATE"));
							creatBean.setAddress(userJsonObject.getString("ADDRESS"));
							creatBean.setDeladdress(userJsonObject.getString("DELADDRESS"));
							creatBean.setAttendcontent(userJsonObject.getString("ATTENDCOUNT"));
							creatBean.setUsercount(userJsonObject.getString("USERCOUNT"));
							creatBean.setAttendstate(userJsonObject.getString("ATTENDSTATE"));
							creatBean.setPrice(userJsonObject.getString("PRICE"));
							creatBean.setUserid(userJsonObject.getString("USERID"));
							creatBean.setUsername(userJsonObject.getString("PETNAME"));
							list.add(creatBean);		
						}
						// Attaching the adapter only after filling the list means the first
						// successful load is what makes rows appear.
						mycreatAdapter.updateListView(list);
						listView.setAdapter(mycreatAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	


	/**
	 * @param url    删除活动
	 * @param activityid
	 * @param userid
	 */
	private void deletecreatActivity(String url,String activityid,String userid) {
		// Sends the activity id and user id as query parameters. Only a "2" result triggers a
		// reload; other results and network failures change nothing on screen.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("type", "delete");
		params.addQueryStringParameter("activityid", activityid);
		params.addQueryStringParameter("userid", userid);
	
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if ("2".equals(realuts)) {
						getMycreatactivity(HttpURL.getMyActivity,MySharedPreferencesUtils.getUserId(),page);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Called by the adapter with the tapped view, whose tag holds the row position as an Integer.
	 * The position is read into list only when the user confirms, so it uses the list as it is at
	 * that moment.
	 */
	@Override
	public void click(final View v) {
		        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
			builder.setTitle("提示");
			builder.setMessage("确认删除？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//当点击确定时，获取相应的view的tag值，以此为difference值得到相应的item
					deletecreatActivity(HttpURL.deleteactivity,
							list.get((Integer) v.getTag()).getId(),MySharedPreferencesUtils.getUserId());	
				}
			});
	
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			
			 builder.create().show();
		
	   
	}
	
	
}
