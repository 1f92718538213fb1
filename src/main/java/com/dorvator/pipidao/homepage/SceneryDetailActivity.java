/*
 * Shows one scenery's detail screen, keyed by the "aguid" extra of the launching intent. onCreate
 * sets up the map view and other widgets, then sends four independent POST requests: detail,
 * photos, the buwenming list and a view-count increment. Each callback fills its own widgets, so
 * responses may arrive in any order. The detail response gives the coordinates and sets up the map
 * once. The photo response builds the ViewPager pages and indicator dots, then starts a background
 * thread that posts page indices to viewHandler about every 3 seconds. A receiver registered in
 * initView and unregistered in onDestroy rewrites comment counts in the grid.
 */
package com.dorvator.pipidao.homepage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.SceneryDetailGridViewBaseAdapter;
import com.dorvator.pipidao.bean.SceneryDetailGridViewBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.fragment.ScenicFragment;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;
import com.dorvator.pipidao.views.OverScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the buttons and images, its own item listener for the
 * grid and its own map click listener, so each handler switches on the id of the view that fired
 * it.
 */
public class SceneryDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener {

    /**
     * Request code passed to startActivityForResult when opening PublishBuwenmingActivity;
     * onActivityResult matches it to reload the grid after a successful publish.
     */
    private static final int REQUEST = 1;  //发表不文明行为页面请求码
    private static final String TAG = "SceneryDetailActivity";
    /**
     * Shared by every navigation handler; each one overwrites it with a fresh Intent before
     * starting the next screen, so no extras carry over between clicks.
     */
    private Intent intent;
    private ScenicFragment scenicFragment = new ScenicFragment();
    private Button btn_back;  //返回键
    private AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private TextureMapView mapView;
    /**
     * latLng, Lat and Lng stay null and 0.0 until the detail response sets them; setUpMap and
     * addMarkersToMap read latLng, and onMapClick forwards Lat and Lng.
     */
    private LatLng latLng;
    private double Lat;
    private double Lng;
    private String aguid;
    private TextView tv_like;  //点赞
    private TextView tv_introduction; //简介
    private TextView tv_route;  //路线
    private MyGridView gridView;
    private SceneryDetailGridViewBaseAdapter sceneryDetailGridViewBaseAdapter;
    /**
     * The same list instance is handed to the grid adapter in initView, so appending here and
     * calling updateListView or notifyDataSetInvalidated is how the grid changes.
     */
    private List<SceneryDetailGridViewBean> list_buwenming = new ArrayList<>();
    private TextView tv_more; //不文明的查看更多
    private MyBroadCast myBroadCast;  //广播
    private  MyProcessDialog myProcessDialog;

    private ImageView iv_photo; //不文明发表
    private ImageView iv_comment; //查看评论
    private ImageView iv_collection; //收藏
    private ViewPager viewPager;
    /**
     * Pages of the photo ViewPager, one ImageView per photo; AdvAdapter keeps a reference to this
     * list, not a copy.
     */
    private List<View> advPics = new ArrayList<View>();
    /**
     * Indicator dots, one per page; stays null until the photo response builds it, and whatOption
     * and onPageSelected both read its length.
     */
    private ImageView[] imageViews = null;
    private ImageView imageView = null;
    private LinearLayout linearLayout;  //轮播条的点
    private AdvAdapter adapter;
    /**
     * Index of the page to show next. The autoplay thread advances it in whatOption and the UI
     * thread resets it in onPageSelected, so an AtomicInteger holds it.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Cleared while a finger is down on the pager and set again on release; the autoplay loop only
     * posts page changes while it is true.
     */
    private boolean isContinue = true;
    /**
     * Set in onDestroy, so that the autoplay thread ends and lets the activity go.
     */
    private volatile boolean destroyed = false;
    /**
     * Full photo URLs in page order; imagesUrl is the array copy handed to ImagePagerActivity, so
     * array index i matches page i.
     */
    private List<String> list_imageUrl = new ArrayList<>();
    private String[] imagesUrl={};
    private LinearLayout ll_like;
    private RelativeLayout rl_bwm;
    private OverScrollView scrollView;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenerydetail);
        // The launching intent must carry extras with an "aguid" string; every request and every
        // child screen below is keyed by it.
        aguid = this.getIntent().getExtras().getString("aguid");
        Log.e(TAG,"aguid=" + aguid);
        // Built before the requests start, because the detail and collection callbacks show it and
        // several callbacks dismiss it.
        myProcessDialog = new MyProcessDialog(SceneryDetailActivity.this, getResources().getString(R.string.progressdialog));

        mapView = (TextureMapView)findViewById(R.id.scenerydetail_map);
        // The map view gets the saved state before any other map call; the lifecycle overrides
        // below forward resume, pause, save and destroy to it in the same way.
        mapView.onCreate(savedInstanceState);
        // Runs before the requests because every callback writes into views and adapters that
        // initView looks up and creates.
        initView();
        // The four requests run at once. The detail request shows the progress dialog in onStart,
        // and both the detail and buwenming callbacks dismiss it, so whichever finishes first
        // hides it.
        getSceneryDetail(HttpURL.getSceneryDetail, aguid);
        getSceneryPhoto(HttpURL.getSceneryPhoto, aguid);
        getScenerybuwenming(HttpURL.getScenerybuwenming, aguid);
        addScenerylook(HttpURL.addScenerylook, aguid);

    }
    /**
     * 控件初始化
     */
    private void initView() {
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it
        // and sets it back to null.
        if (myBroadCast == null) {
            // 1.实例化BroadcastReceiver子类 &注册BroadcastReceiver
            myBroadCast = new MyBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            // Same action string that addScenerylook broadcasts, so this activity also receives
            // its own view-count broadcast; MyBroadCast only acts on comment values "0" and "1".
            intentFilter.addAction("com.dorvator.pipidao.scenerycomment");
            this.registerReceiver(myBroadCast, intentFilter);
            Log.e(TAG, "开启广播");
        }
        btn_back = (Button)findViewById(R.id.scenerydetail_btn_back);
        btn_back.setOnClickListener(this);
        tv_like = (TextView)findViewById(R.id.scenerydetail_tv_like);
        tv_introduction = (TextView)findViewById(R.id.scenerydetail_tv_introduction);
        tv_route = (TextView)findViewById(R.id.scenerydetail_tv_route);
        ll_like = (LinearLayout) findViewById(R.id.scenerydetail_ll_like);
        ll_like.setOnClickListener(this);
        rl_bwm = (RelativeLayout) findViewById(R.id.scenerydetail_ll_bwm);
        scrollView = (OverScrollView) findViewById(R.id.scenerydetail_scrollview);
        scrollView.smoothScrollTo(0, 0);
        // The adapter gets the same list_buwenming instance that the buwenming callback fills.
        sceneryDetailGridViewBaseAdapter = new SceneryDetailGridViewBaseAdapter(this, list_buwenming);

        gridView = (MyGridView)findViewById(R.id.scenerydetail_gridview);
        gridView.setAdapter(sceneryDetailGridViewBaseAdapter);
        gridView.setOnItemClickListener(this);
        tv_more = (TextView)findViewById(R.id.scenerydetail_tv_more);
        tv_more.setOnClickListener(this);
        iv_photo = (ImageView)findViewById(R.id.scenerydetail_iv_photo);
        iv_photo.setOnClickListener(this);
        iv_comment = (ImageView)findViewById(R.id.scenerydetail_iv_comment);
        iv_comment.setOnClickListener(this);
        iv_collection = (ImageView)findViewById(R.id.scenerydetail_iv_collection);
        iv_collection.setOnClickListener(this);
        viewPager = (ViewPager)findViewById(R.id.scenerydetail_viewpager);
        linearLayout = (LinearLayout)findViewById(R.id.scenerydetail_ll_viewGroup);
        // The page listener keeps the autoplay index and the dots in step with manual swipes; the
        // touch listener below pauses autoplay while the user drags.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE pause autoplay. UP and every other action, such as CANCEL, resume
                // it, so a gesture the pager intercepts still lets autoplay restart.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still gets the
                // touch and can swipe.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scenerydetail_btn_back:  //返回键
                Log.e(TAG, "scenerydetail_btn_back");
                this.finish();

                break;
            case R.id.scenerydetail_iv_photo:  //发表不文明行为
                Log.e(TAG, "scenerydetail_iv_photo");
                // When the stored user id equals the empty string, a not-logged-in toast shows
                // instead; otherwise the publish screen opens for a result with this scenery's
                // aguid.
                if ("".equals(MySharedPreferencesUtils.getUserId())) {
                    ToastUtil.showlong(SceneryDetailActivity.this, getResources().getString(R.string.toast_nologin));
                } else {
                    intent = new Intent(SceneryDetailActivity.this, PublishBuwenmingActivity.class);
                    intent.putExtra("aguid", aguid);
                    startActivityForResult(intent, REQUEST);
                }

                break;
            case R.id.scenerydetail_iv_comment:  //查看评论

                Log.e(TAG, "scenerydetail_iv_comment");
                intent = new Intent(SceneryDetailActivity.this, SceneryCommentActivity.class);
                intent.putExtra("aguid", aguid);
                startActivity(intent);
                break;
            case R.id.scenerydetail_iv_collection:  //收藏

                Log.e(TAG, "scenerydetail_iv_collection");
                // Collecting first asks for confirmation in getCollectionDialog; only the positive
                // button sends the request.
                if (!"".equals(MySharedPreferencesUtils.getUserId())) {
                    getCollectionDialog(); // 弹出确认收藏对话框
                }else {
                    ToastUtil.showlong(SceneryDetailActivity.this, getResources().getString(R.string.toast_nologin));
                }

                break;
            case R.id.scenerydetail_ll_like:  //点赞
                if ("".equals(MySharedPreferencesUtils.getUserId())) {
                    ToastUtil.showlong(SceneryDetailActivity.this, getResources().getString(R.string.toast_nologin));
                } else {
                    // Sends the like request with the stored user id; the callback bumps the
                    // visible count only when the server answers with neither "-1" nor "-2".
                    addScenerylike(HttpURL.addScenerylike, aguid, MySharedPreferencesUtils.getUserId());
                }

                break;
            case R.id.scenerydetail_tv_more:  //不文明查看更多
                Log.e(TAG, "scenerydetail_btn_back");
                intent = new Intent(SceneryDetailActivity.this, HomePageMoreBuwenmingActivity.class);
                // ishomepage false together with aguid opens the full list for this scenery.
                intent.putExtra("ishomepage",false);
                intent.putExtra("aguid",aguid);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the buwenming grid is handled. position indexes list_buwenming, which is the
        // adapter's backing list, so the item clicked and the id sent always line up.
        switch (parent.getId()) {
            case R.id.scenerydetail_gridview: // 不文明网格
                Log.e(TAG, "item=" + list_buwenming.get(position).getStr_id());
                intent = new Intent(SceneryDetailActivity.this, BuwenmingDetailActivity.class);
                // The item's SHOWID is passed under the key "aguid" to the detail screen.
                intent.putExtra("aguid", list_buwenming.get(position).getStr_id());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST: //不文明发表成功
                // Only a RESULT_OK publish triggers the reload. The list is cleared first because
                // the buwenming callback appends, so refetching without clearing would duplicate
                // every entry.
                if(resultCode == RESULT_OK){
                    Log.e(TAG,"onActivityResult");
                    list_buwenming.clear();
                    getScenerybuwenming(HttpURL.getScenerybuwenming,aguid);

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Ends the autoplay loop in getSceneryPhoto, which checks this flag on each pass; the
        // thread stops within one 3 second sleep.
        destroyed = true;
        if(myBroadCast!=null){
            Log.e(TAG,"注销广播");
            // Unregistering balances the registerReceiver in initView; nulling the field lets a
            // later initView register again.
            this.unregisterReceiver(myBroadCast);
            myBroadCast=null;
        }
    }

    /**
     * Called once, from the first element of the detail response, after aMap, mUiSettings and
     * latLng are set. It centres on the scenery at zoom 14 with gestures and zoom buttons off, so
     * the map is a fixed preview and a tap opens SceneryLocationActivity.
     */
    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));// 将地图移动到景区位置
        aMap.setOnMapClickListener(this);
        mUiSettings.setZoomControlsEnabled(false);//设置缩放按钮是否显示,true为显示,false为不显示
        mUiSettings.setAllGesturesEnabled(false);//设置地图是否可以手势操作
        addMarkersToMap();// 往地图上添加marker
    }


    /**
     * 往地图上添加marker
     */
    private void addMarkersToMap() {
        // One marker at latLng using the scenerydetail_location drawable as its icon.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.scenerydetail_location)));
        aMap.addMarker(markerOption);
    }


    @Override
    public void onMapLoaded() {
        // Adds another marker at latLng when the map reports it has loaded; setUpMap adds one too.
        addMarkersToMap();// 往地图上添加marker
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The tapped point is ignored; the stored scenery coordinates and name are sent instead.
        intent = new Intent(SceneryDetailActivity.this, SceneryLocationActivity.class);
        intent.putExtra("lat",Lat);
        intent.putExtra("lng",Lng);
        intent.putExtra("name",name);

        startActivity(intent);
    }
    private void getCollectionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要收藏这个景区吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The stored user id fills the "aguid" parameter of addSceneryCollection
                        // and the scenery aguid fills "tourid", with ispublic "1", an empty
                        // context and ishot "0".
                        addSceneryCollection(HttpURL.addCollection, MySharedPreferencesUtils.getUserId(), aguid, "1", "", "0");
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel does nothing more; AlertDialog buttons dismiss the dialog on their own.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * 计算轮播图条目
     */
    private void whatOption() {
        // Runs on the autoplay thread and wraps past the last page. With 3 photos, what goes 0, 1,
        // 2, then 3 exceeds 2 and resets to 0. With no photos the length is 0, so any value above
        // -1 resets to 0.
        what.incrementAndGet();
        if (what.get() > imageViews.length -1) {
            // 超过最后一张后回到第一张
            what.set(0);
        }
        try {
            // The sleep sets the pace: each page stays about 3 seconds before the loop posts the
            // next index. An interrupt is ignored and the loop goes on.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 获取景区详情
     * @param url
     * @param aguid
     */
    private void getSceneryDetail(String url,String aguid) {
        // xUtils sends these as query-string parameters on a POST, with a 10 second timeout.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","details");
        params.addQueryStringParameter("id",aguid);
        Log.i("info", aguid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, "onFailure");
                        myProcessDialog.dismiss();
                        ToastUtil.showshort(SceneryDetailActivity.this,getResources().getString(R.string.toast_fail) );
                    }

                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart");
                        myProcessDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "reply: 景区详情" + responseInfo.result);
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            // "realuts" is read as text first and compared with "9"; any other
                            // value is read again from the same key as an array of detail objects.
                            String realuts = jsonObj.getString("realuts");
                            if ("9".equals(realuts)) {
                                ToastUtil.showshort(SceneryDetailActivity.this,"操作失败");
                            }else{
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                // Every element writes the same views, so with several elements
                                // the last one's texts and coordinates win, while the map is set
                                // up from the first.
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                    tv_like.setText(userJsonObject.getString("PRAISECOUNT"));
                                    // Html.fromHtml strips the markup, and toString keeps only the
                                    // plain text for the TextViews.
                                    tv_introduction.setText(Html.fromHtml(userJsonObject.getString("INTRODUCE")).toString());
                                    tv_route.setText(Html.fromHtml(userJsonObject.getString("TRAFFICINFO")).toString());
                                    // ZBY becomes the latitude and ZBX the longitude of the map
                                    // point.
                                    Lat = Double.valueOf(userJsonObject.getString("ZBY"));
                                    Lng = Double.valueOf(userJsonObject.getString("ZBX"));
                                    latLng = new LatLng(Lat,Lng);
                                    // aMap stays null until the first detail element arrives, so
                                    // the map is set up only once even if the loop runs again.
                                    if(aMap==null){
                                        aMap= mapView.getMap();
                                        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
                                        setUpMap();
                                    }
                                    Log.i("info", userJsonObject.getString("INTRODUCE"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after both the parsed and the JSONException paths, so a bad
                        // body still hides the dialog.
                        myProcessDialog.dismiss();
                    }
                });

    }

    /**
     *  景区浏览量加1
     * @param url
     * @param aguid
     */
    private void addScenerylook(String url,final String aguid){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","view");
        params.addQueryStringParameter("aguid", aguid);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, "onFailure");
                    }

                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "增加景区评论量 reply: " + responseInfo.result);
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // Any value other than "-1" is treated as success and broadcast with
                            // comment "2" and the scenery id, for receivers listening on this
                            // action.
                            if (!"-1".equals(realuts)) {
                                Log.i("info", "增加景区浏览量");
                                Intent intent = new Intent();
                                intent.setAction("com.dorvator.pipidao.scenerycomment");
                                intent.putExtra("comment", "2"); //2为获取景区浏览量
                                intent.putExtra("sceneryId", aguid);
                                sendBroadcast(intent);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取景区图片
      * @param url
     * @param aguid
     */
    private void getSceneryPhoto(String url,final String aguid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","getphoto");
        params.addQueryStringParameter("aguid", aguid);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, "onFailure");
                        ToastUtil.showlong(SceneryDetailActivity.this,getResources().getString(R.string.toast_fail) );
                    }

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
                            String realuts = jsonObj.getString("realuts");
                            if ("9".equals(realuts)) {
                                ToastUtil.showlong(SceneryDetailActivity.this,"操作失败");
                            }else{
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                    // Each full URL is HttpURL.IP followed by PHOTOPATH; Glide
                                    // loads the same URL into the page view and shows ic_more
                                    // until the image arrives.
                                    list_imageUrl.add(HttpURL.IP + userJsonObject.getString("PHOTOPATH"));
                                    ImageView imageView = new ImageView(SceneryDetailActivity.this);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    Glide.with(SceneryDetailActivity.this).load(HttpURL.IP + userJsonObject.getString("PHOTOPATH")).placeholder(R.drawable.ic_more).into(imageView);

                                    advPics.add(imageView);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Copies the URL list into the array that the page click handler sends to
                        // ImagePagerActivity; list order matches the order pages were added.
                        imagesUrl = new String[list_imageUrl.size()];
                        for (int i = 0;i<list_imageUrl.size();i++){

                            imagesUrl[i] = list_imageUrl.get(i);
                        }
                        // The adapter is built even after a "9" reply or a parse error, leaving
                        // the pager empty with no dots.
                        adapter = new AdvAdapter(advPics);
                        viewPager.setAdapter(adapter);


                        // One 10 by 10 pixel dot per page with a 10 pixel left margin; only dot 0
                        // starts as banner_1, matching page 0.
                        imageViews = new ImageView[advPics.size()];
                        for (int i = 0; i < advPics.size(); i++) {
                            imageView = new ImageView(SceneryDetailActivity.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
                            lp.setMargins(10, 0, 0, 0);
                            imageView.setLayoutParams(lp);
                            imageViews[i] = imageView;
                            if (i == 0) {
                                imageViews[i].setBackgroundResource(R.drawable.banner_1);
                            } else {
                                imageViews[i].setBackgroundResource(R.drawable.banner_2);
                            }
                            linearLayout.addView(imageViews[i]);
                        }
                        // Each pass posts the current index, then advances it and sleeps. With
                        // three pages the pager shows page 0 at once, page 1 after 3 seconds, page
                        // 2 after 6 and page 0 again after 9.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (!destroyed) {
                                    if (isContinue) {
                                        viewHandler.sendEmptyMessage(what.get());
                                        whatOption();
                                    }
                                }
                            }
                        }).start();
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the autoplay
     * thread run here and move the pager on the UI thread; msg.what carries the page index.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * 点赞
     */
    private void addScenerylike(String url,final String aguid,String userid){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","praise");
        params.addQueryStringParameter("aguid",aguid);
        params.addQueryStringParameter("userid",userid);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, "onFailure");
                        ToastUtil.showlong(SceneryDetailActivity.this,getResources().getString(R.string.toast_fail) );

                    }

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
                            String realuts = jsonObj.getString("realuts");
                            // "-1" and "-2" only show toasts. Any other reply adds one locally to
                            // the count shown, parsed from tv_like's text, so "12" becomes "13"
                            // without another detail request.
                            if ("-1".equals(realuts)) {
                                ToastUtil.showshort(SceneryDetailActivity.this, "操作异常");
                            } else if ("-2".equals(realuts)) {
                                ToastUtil.showshort(SceneryDetailActivity.this, "您已经点过喜欢了");
                            } else {
                                tv_like.setText(String.valueOf(Integer.parseInt(tv_like.getText().toString())+1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 获取景区的不文明行为
     * @param url
     */
    private void getScenerybuwenming(String url,String tourid){

        // The scenery aguid goes out as "tourid", together with showtype "-1".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","get");
        params.addQueryStringParameter("tourid", tourid);
        params.addQueryStringParameter("showtype", "-1");
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, "onFailure");
                        myProcessDialog.dismiss();
                        ToastUtil.showlong(SceneryDetailActivity.this,getResources().getString(R.string.toast_fail) );
                    }

                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "不文明行为：reply: " + responseInfo.result);
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // A "9" reply hides the whole buwenming block. Otherwise the block is
                            // shown and one bean per array element is appended to list_buwenming.
                            if ("9".equals(realuts)) {
                                rl_bwm.setVisibility(View.GONE);
                            }else{
                                rl_bwm.setVisibility(View.VISIBLE);
                                JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                    SceneryDetailGridViewBean gridViewBean = new SceneryDetailGridViewBean();
                                    // SHOWID is the id later sent to BuwenmingDetailActivity and
                                    // matched by the receiver; COMMENTCOUNT is the count the
                                    // receiver rewrites.
                                    gridViewBean.setStr_id(userJsonObject.getString("SHOWID"));
                                    gridViewBean.setStr_headImagePath(userJsonObject.getString("COVERPHOTO"));
                                    gridViewBean.setStr_comment(userJsonObject.getString("COMMENTCOUNT"));

                                    list_buwenming.add(gridViewBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Refreshes the grid from the shared list on both the parsed and the
                        // JSONException paths, then hides the progress dialog.
                        sceneryDetailGridViewBaseAdapter.updateListView(list_buwenming);
                        myProcessDialog.dismiss();
                    }
                });

    }

    /**
     * 收藏
      */
    private void addSceneryCollection(String url,String aguid, String tourid, String ispublic, String context, String ishot) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "add");
        params.addQueryStringParameter("aguid", aguid);
        params.addQueryStringParameter("tourid", tourid);
        params.addQueryStringParameter("ispublic", ispublic);
        params.addQueryStringParameter("context", context);
        params.addQueryStringParameter("ishot", ishot);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, "onFailure");
                        ToastUtil.showlong(SceneryDetailActivity.this,getResources().getString(R.string.toast_fail) );
                        myProcessDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart");
                        myProcessDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "reply: " + responseInfo.result);
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // "9", "2" and "1" each map to a toast. Any other value shows nothing,
                            // and the dialog is dismissed in every case.
                            if ("9".equals(realuts)) {
                                ToastUtil.showshort(SceneryDetailActivity.this, "操作异常");
                            }else if("2".equals(realuts)){
                                ToastUtil.showshort(SceneryDetailActivity.this, "收藏成功");
                            }else if("1".equals(realuts)){
                                ToastUtil.showshort(SceneryDetailActivity.this, "已收藏过");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        myProcessDialog.dismiss();
                    }
                });
    }



    /**
     * 填充ViewPager页面的适配器
     *
     */
    private final class AdvAdapter extends PagerAdapter {
        /**
         * Holds the advPics list itself, so getCount reflects the pages added by the photo
         * callback.
         */
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the page's view from the pager when it leaves the cached range; instantiateItem
         * adds the same view back later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The click listener is set again each time the page is instantiated. It opens
            // ImagePagerActivity on this page's position, reading imagesUrl at click time, when
            // the array already holds every URL.
            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SceneryDetailActivity.this,
                            ImagePagerActivity.class);
                    intent.putExtra("universalimageloader.IMAGES",imagesUrl);
                    intent.putExtra("universalimageloader.IMAGE_POSITION",position);
                    startActivity(intent);
                }
            });
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state; restoreState has nothing to
            // restore.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }


    /**
     * ViewPager的改变监听器
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Copies the selected page into the autoplay index, so after a manual swipe autoplay
            // continues from the page the user chose.
            what.getAndSet(position);
            // Each pass re-marks the selected dot as banner_1 and turns dot i to banner_2 unless
            // it is the selected one. For three dots and position 1, dot 1 ends lit and dots 0 and
            // 2 end unlit.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.banner_1);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_2);
                }
            }
        }
    }

    /**
     * 广播
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            // Only this activity's action is handled. Comment "0" reads num and does nothing
            // further. Comment "1" rewrites the comment count of every grid entry whose id equals
            // bwmID, and a "2" from addScenerylook matches neither branch.
            if(intent.getAction().equals("com.dorvator.pipidao.scenerycomment")){
                if(intent.getStringExtra("comment").equals("0")){
                    // comment根据不同的key区分内容,0为删除景区评论找回3个评论景区
                    String num = intent.getStringExtra("num");
                }else if(intent.getStringExtra("comment").equals("1")){
                    //1为删除不文明评论传过来的bwmID，更新不文明评论
                    String bwmId = intent.getStringExtra("bwmID");
                    String num = intent.getStringExtra("num");
                    for (int i = 0 ;i < list_buwenming.size() ; i++){
                        if(bwmId.equals(list_buwenming.get(i).getStr_id())){
                            list_buwenming.get(i).setStr_comment(num);
                            // Called once for each matching entry, so the grid redraws with the
                            // new count; with duplicate ids every copy is updated.
                            sceneryDetailGridViewBaseAdapter.notifyDataSetInvalidated();
                        }
                    }
                }


            }
        }
    }


}
