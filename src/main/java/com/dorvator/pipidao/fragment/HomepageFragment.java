/*
 * Builds the home screen from one POST request that returns attractions, travel notes and travel
 * lines for the city held in shared preferences, and keeps those rows in step with later changes.
 * onCreateView inflates the layout, initView binds three lists to their adapters and registers a
 * receiver, then getHomePage empties the lists and refills them from the JSON reply. The same
 * three list objects are read by the item-click handler to build detail intents, and patched in
 * place by the receiver when another screen broadcasts new like, view or comment counts. Choosing
 * a city or pulling down runs the request again, and onDestroyView unregisters the receiver.
 */
package com.dorvator.pipidao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.adapter.HomepageHotsceneryListBaseAdapter;
import com.dorvator.pipidao.adapter.HomepageLineListBaseAdapter;
import com.dorvator.pipidao.adapter.HomepageTravelsListBaseAdapter;
import com.dorvator.pipidao.bean.HomepageHotsceneryBean;
import com.dorvator.pipidao.bean.HomepageLineBean;
import com.dorvator.pipidao.bean.HomepageTravelsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.homepage.CitySelectActivity;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableDownScrollView;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyListView;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own click, refresh and item-click listener, so onClick and onItemClick each
 * switch on the source view's id to tell the widgets apart.
 */
public class HomepageFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Reused for every navigation; it holds whichever intent was built last.
     */
    private Intent intent;
    /**
     * The adapter receives this same instance in initView, and the code clears and refills it
     * rather than reassigning it; onItemClick and the receiver index into it directly, so their
     * positions and ids match what the adapter shows.
     */
    private List<HomepageHotsceneryBean> list_hotscenery = new ArrayList<HomepageHotsceneryBean>();
    private HomepageHotsceneryListBaseAdapter homepageHotsceneryListBaseAdapter;
    private MyListView listView_hotscenery;

    private List<HomepageTravelsBean> list_travels = new ArrayList<HomepageTravelsBean>();
    private HomepageTravelsListBaseAdapter homepageTravelsListBaseAdapter;
    private MyListView listView_travels;

    private List<HomepageLineBean> list_line = new ArrayList<HomepageLineBean>();
    private HomepageLineListBaseAdapter homepageLineListBaseAdapter;
    private MyListView listView_line;

    private View view;
    private RelativeLayout top_layout;
    /**
     * Content container that onSuccess makes visible after any reply, including one that fails to
     * parse.
     */
    private LinearLayout ll;
    // 城市选择
    private Button btn_city;
    // 定位
    private ImageView iv_location;
    // 搜索
    private ImageView iv_search;

    private MyProcessDialog myProcessDialog;

    private LinearLayout linearLayout;
    private ImageView[] imageViews = null;
    private ImageView imageView = null;
    private AtomicInteger what = new AtomicInteger(0);
    private boolean isContinue = true;

    private LinearLayout ll_guide, ll_buwenming, ll_travels, ll_hotscenery;

    private MyBroadCast myBroadCast;

    private PullToRefreshLayout mPullToRefreshLayout;
    private PullableDownScrollView scrollView;
    private static final String TAG = "HomepageFragment";

    /**
     * Request code that onClick passes when opening the city chooser and onActivityResult matches
     * to pick out its reply.
     */
    private static final int REQUEST_CITY = 1001;

    private GestureDetector gestureDetector;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG, "HomepageFragment onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "HomepageFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "HomepageFragment onCreateView");
        // Built before the request is sent because the request callback's onStart shows it and
        // both outcomes dismiss it.
        myProcessDialog = new MyProcessDialog(getActivity(), getResources().getString(R.string.progressdialog));
        view = inflater.inflate(R.layout.fragment_homepage, container, false);

        // Must run before getHomePage, which empties the lists through the adapters that initView
        // creates.
        initView();
        // 请求数据

        getHomePage(HttpURL.getHomePage, MySharedPreferencesUtils.getCity());
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // A receiver is created and registered only when none is held; onDestroyView unregisters
        // it and nulls the field, so a rebuilt view registers a fresh one instead of a second
        // copy.
        if (myBroadCast == null) {
            myBroadCast = new MyBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dorvator.pipidao.scenerycomment");
            getActivity().registerReceiver(myBroadCast, intentFilter);
            Log.e(TAG, "开启广播");
        }

        ll = (LinearLayout) view.findViewById(R.id.homepage_ll);
        top_layout = (RelativeLayout) view.findViewById(R.id.homepage_top_layout);
        scrollView = (PullableDownScrollView) view.findViewById(R.id.homepage_scrollview);
        scrollView.smoothScrollTo(0, 0);

        // 头部城市选择
        btn_city = (Button) view.findViewById(R.id.homepage_tv_city);
        // Shows the same stored city that onCreateView sends as the request's city parameter.
        btn_city.setText(MySharedPreferencesUtils.getCity());
        btn_city.setOnClickListener(this);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.homepage_refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);

        homepageHotsceneryListBaseAdapter = new HomepageHotsceneryListBaseAdapter(getActivity(), list_hotscenery);
        listView_hotscenery = (MyListView) view.findViewById(R.id.homepage_hotscenery_listview);
        listView_hotscenery.setFocusable(false);
        listView_hotscenery.setAdapter(homepageHotsceneryListBaseAdapter);
        listView_hotscenery.setOnItemClickListener(this);

        homepageTravelsListBaseAdapter = new HomepageTravelsListBaseAdapter(getActivity(), list_travels);
        listView_travels = (MyListView) view.findViewById(R.id.homepage_travels_listview);
        listView_travels.setFocusable(false);
        listView_travels.setAdapter(homepageTravelsListBaseAdapter);
        listView_travels.setOnItemClickListener(this);

        homepageLineListBaseAdapter = new HomepageLineListBaseAdapter(getActivity(), list_line);
        listView_line = (MyListView) view.findViewById(R.id.homepage_promotion_listview);
        listView_line.setFocusable(false);
        listView_line.setAdapter(homepageLineListBaseAdapter);
        // Clicks from this list reach onItemClick, whose switch has no case for its id, so they
        // fall to default and open nothing.
        listView_line.setOnItemClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "HomepageFragment onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "HomepageFragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "HomepageFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "HomepageFragment onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "HomepageFragment onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "HomepageFragment onDestroyView");
        // Mirrors the registration in initView; the field is cleared so the next initView
        // registers again.
        if (myBroadCast != null) {
            Log.e(TAG, "注销广播");
            getActivity().unregisterReceiver(myBroadCast);
            myBroadCast = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "HomepageFragment onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "HomepageFragment onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CITY:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "onActivityResult");
                    // The chooser returns the bare name in the "city" extra; the suffix 市 is
                    // appended before it is stored and shown, so a returned "X" becomes "X市".
                    String str_city = data.getExtras().getString("city");
                    MySharedPreferencesUtils.put("sp_city", str_city + "市");
                    btn_city.setText(str_city + "市");
                    // Reloads using the city read back from preferences, which clears all three
                    // lists first.
                    getHomePage(HttpURL.getHomePage, MySharedPreferencesUtils.getCity());
                }
                break;
            default:
                break;
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 切换城市
            case R.id.homepage_tv_city: {
                Log.e(TAG, "homepage_tv_city");
                intent = new Intent(getActivity(), CitySelectActivity.class);
                // Started from the fragment so the reply is delivered to this fragment's
                // onActivityResult with REQUEST_CITY.
                startActivityForResult(intent, REQUEST_CITY);
            }
            break;
            default:
                break;
        }
    }

    // 点击监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes straight into the backing list of the matching section.
        switch (parent.getId()) {
            // 热门景点
            case R.id.homepage_hotscenery_listview: {
                intent = new Intent(getActivity(), SceneryDetailActivity.class);
                // Only the id is passed for an attraction; a travel note also passes the pen name
                // and face image taken from the same bean.
                intent.putExtra("aguid", list_hotscenery.get(position).getStr_id());
                startActivity(intent);
            }
            break;
            // 精彩游记
            case R.id.homepage_travels_listview: {
                intent = new Intent(getActivity(), TravelsDetailsActivity.class);
                intent.putExtra("aguid", list_travels.get(position).getStr_id());
                intent.putExtra("petname", list_travels.get(position).getStr_petname());
                intent.putExtra("userface", list_travels.get(position).getStr_HeadImagePath());
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        Log.e(TAG, "刷新 执行访问服务端方法");
        // Refreshing clears the lists and reloads everything for the stored city. The layout is
        // released in onSuccess or onFailure.
        getHomePage(HttpURL.getHomePage, MySharedPreferencesUtils.getCity());
    }

    // 上拉加载
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    // 获取热门推荐数据
    private void getHomePage(String url, String city) {

        // These are the same list instances handed to the adapters in initView. They are emptied,
        // and the adapters told, before the request is sent, so they stay empty if the request
        // fails or the reply cannot be parsed.
        list_hotscenery.clear();
        list_travels.clear();
        list_line.clear();
        homepageHotsceneryListBaseAdapter.updateListView(list_hotscenery);
        homepageTravelsListBaseAdapter.updateListView(list_travels);
        homepageLineListBaseAdapter.updateListView(list_line);

        // Any child views left in linearLayout from an earlier load are dropped when it is set.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }


        // Both values are added as query-string parameters, so they travel in the URL although the
        // method is POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "index");
        params.addQueryStringParameter("city", city);

        HttpUtils http = new HttpUtils();
        // Ten seconds, given in milliseconds; a timeout ends in onFailure.
        http.configTimeout(10000);
        http.send(
                HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart");
                        // Shown for the whole request; onSuccess and onFailure both dismiss it.
                        myProcessDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Logs the full reply body before parsing.
                        Log.e(TAG, "reply: " + responseInfo.result);

                        String json = responseInfo.result;
                        JSONObject jsonObj;

                        try {
                            jsonObj = new JSONObject(json);
                            // The value under "realuts" is read first as a string: the literal "9"
                            // only shows a failure toast, and any other value is read again as an
                            // array of result objects.
                            String realuts = jsonObj.getString("realuts");
                            if (!"9".equals(realuts)) {
                                if (ll.getVisibility() == View.GONE) {
                                    ll.setVisibility(View.VISIBLE);
                                }

                                // Every element's three named arrays are appended to the lists, so
                                // rows from all elements end up together; for example one element
                                // with 3 attractions, 2 notes and 4 lines yields lists of 3, 2 and
                                // 4 rows.
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    // Each element is turned back into text and parsed again as
                                    // its own JSONObject; the nested arrays are handled the same
                                    // way.
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());

                                    // 热门景点
                                    JSONArray hotsceneryJsonArray = userJsonObject.getJSONArray("TouristAttractioList");
                                    for (int j = 0; j < hotsceneryJsonArray.length(); j++) {
                                        JSONObject htJsonObject = new JSONObject(hotsceneryJsonArray.get(j).toString());
                                        HomepageHotsceneryBean hotsceneryBean = new HomepageHotsceneryBean();
                                        // NAME is stored through setStr_city and COMMENTCOUNT
                                        // through setStr_likenum; that like field is what the
                                        // receiver's "0" case overwrites, and ID is what it
                                        // matches on.
                                        hotsceneryBean.setStr_id(htJsonObject.getString("ID"));
                                        hotsceneryBean.setStr_ImagePath(htJsonObject.getString("IMAGEPATH"));
                                        hotsceneryBean.setStr_city(htJsonObject.getString("NAME"));
                                        hotsceneryBean.setStr_looknum(htJsonObject.getString("VIEWCOUNT"));
                                        hotsceneryBean.setStr_likenum(htJsonObject.getString("COMMENTCOUNT"));
                                        hotsceneryBean.setStr_level(htJsonObject.getString("LEVEL"));
                                        list_hotscenery.add(hotsceneryBean);
                                    }
                                    // The adapter is told after each section, so attractions can
                                    // appear even if a later section fails to parse.
                                    homepageHotsceneryListBaseAdapter.updateListView(list_hotscenery);

                                    // 精彩游记
                                    JSONArray travelsJsonArray = userJsonObject.getJSONArray("TravelsList");
                                    for (int j = 0; j < travelsJsonArray.length(); j++) {
                                        JSONObject tlJsonObject = new JSONObject(travelsJsonArray.get(j).toString());
                                        HomepageTravelsBean travelsBean = new HomepageTravelsBean();
                                        // ID, PENNAME and USERFACE are read back by onItemClick
                                        // for the travel-note extras, and ID and the two counts
                                        // are what the receiver's "3" and "4" cases match and
                                        // change.
                                        travelsBean.setStr_id(tlJsonObject.getString("ID"));
                                        travelsBean.setStr_addr(tlJsonObject.getString("NAME"));
                                        travelsBean.setStr_date(tlJsonObject.getString("ADDDATE"));
                                        travelsBean.setStr_HeadImagePath(tlJsonObject.getString("USERFACE"));
                                        travelsBean.setStr_ImagePath(tlJsonObject.getString("IMAGEPATH"));
                                        travelsBean.setStr_look(tlJsonObject.getString("VIEWCOUNT"));
                                        travelsBean.setStr_comment(tlJsonObject.getString("COMMENTCOUNT"));
                                        travelsBean.setStr_petname(tlJsonObject.getString("PENNAME"));
                                        list_travels.add(travelsBean);
                                    }
                                    homepageTravelsListBaseAdapter.updateListView(list_travels);

                                    // 特价旅行社
                                    JSONArray lineJsonArray = userJsonObject.getJSONArray("TravelineList");
                                    for (int j = 0; j < lineJsonArray.length(); j++) {
                                        JSONObject leJsonObject = new JSONObject(lineJsonArray.get(j).toString());
                                        HomepageLineBean lineBean = new HomepageLineBean();
                                        // Line rows are shown but never opened, since onItemClick
                                        // has no case for their list.
                                        lineBean.setStr_id(leJsonObject.getString("ID"));
                                        lineBean.setStr_name(leJsonObject.getString("NAME"));
                                        lineBean.setStr_agency(leJsonObject.getString("AGENCYNAME"));
                                        lineBean.setStr_ImagePath(leJsonObject.getString("IMAGEPATH"));
                                        lineBean.setStr_look(leJsonObject.getString("VIEWCOUNT"));
                                        lineBean.setStr_comment(leJsonObject.getString("COMMENTCOUNT"));
                                        lineBean.setStr_agencyimagepathString(leJsonObject.getString("AGENCYIMAPATH"));
                                        list_line.add(lineBean);
                                    }
                                    homepageLineListBaseAdapter.updateListView(list_line);
                                }
                            } else {
                                ToastUtil.showlong(getActivity(), "操作失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached for a parsed reply, the "9" reply and a parse error alike, so
                        // the pull layout gets 0 and the dialog closes whatever the body held;
                        // onFailure passes 1 instead.
                        mPullToRefreshLayout.refreshFinish(0);
                        ll.setVisibility(View.VISIBLE);
                        myProcessDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "onFailure");
                        // Lists stay empty here because getHomePage cleared them before sending.
                        mPullToRefreshLayout.refreshFinish(1);
                        myProcessDialog.dismiss();
                        ToastUtil.showlong(getActivity(),getResources().getString(R.string.toast_fail));
                    }
                });
    }

    /**
     * 用于景点详情评论，浏览，赞后通知首页刷新数据
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts a code in the "comment" extra: "0" sets an attraction's like count
            // to "num", "2" adds one to its view count, "3" sets a travel note's view count to
            // "num", and "4" adds one to its comment count. Rows are matched by "sceneryId"
            // against each bean's id, and ids not in the current list are ignored.
            if (intent.getAction().equals("com.dorvator.pipidao.scenerycomment")) {
                // 增加赞，取消赞的统一处理
                if (intent.getStringExtra("comment").equals("0")) {
                    String num = intent.getStringExtra("num");
                    String sceneryId = intent.getStringExtra("sceneryId");
                    // The loop does not stop at a match, so every row with the same id is updated
                    // and the adapter is told once per match.
                    for (int i = 0; i < list_hotscenery.size(); i++) {
                        if (sceneryId.equals(list_hotscenery.get(i).getStr_id())) {
                            list_hotscenery.get(i).setStr_likenum(num);
                            homepageHotsceneryListBaseAdapter.notifyDataSetInvalidated();
                        }
                    }
                    return;
                }

                // 增加浏览量的统一处理
                if (intent.getStringExtra("comment").equals("2")) {
                    Log.e(TAG, "增加浏览量");
                    String sceneryId = intent.getStringExtra("sceneryId");
                    for (int i = 0; i < list_hotscenery.size(); i++) {
                        if (sceneryId.equals(list_hotscenery.get(i).getStr_id())) {
                            // The stored count text is parsed as an int and raised by one, so "41"
                            // becomes "42"; text that is not a whole number throws
                            // NumberFormatException out of onReceive.
                            list_hotscenery.get(i).setStr_looknum(String.valueOf(Integer.parseInt(list_hotscenery.get(i).getStr_looknum()) + 1));
                            homepageHotsceneryListBaseAdapter.notifyDataSetInvalidated();
                        }
                    }
                    return;
                }

                // 游记浏览
                if (intent.getStringExtra("comment").equals("3")) {
                    String num = intent.getStringExtra("num");
                    String sceneryId = intent.getStringExtra("sceneryId");
                    for (int i = 0; i < list_travels.size(); i++) {
                        if (sceneryId.equals(list_travels.get(i).getStr_id())) {
                            // Unlike the "4" case, the new view count comes ready-made in "num"
                            // and replaces the stored text unchanged.
                            list_travels.get(i).setStr_look(num);
                            homepageTravelsListBaseAdapter.notifyDataSetInvalidated();
                        }
                    }
                    return;
                }

                // 增加评论数
                if (intent.getStringExtra("comment").equals("4")) {
                    String sceneryId = intent.getStringExtra("sceneryId");
                    for (int i = 0; i < list_travels.size(); i++) {
                        if (sceneryId.equals(list_travels.get(i).getStr_id())) {
                            // Same parse-and-increment as the "2" case but on the travel note's
                            // comment count, so "7" becomes "8", and a non-numeric count throws in
                            // the same way.
                            list_travels.get(i).setStr_comment(String.valueOf(Integer.parseInt(list_travels.get(i).getStr_comment()) + 1));
                            homepageTravelsListBaseAdapter.notifyDataSetInvalidated();
                        }
                    }
                    return;
                }
            }
        }
    }

}
