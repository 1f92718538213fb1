package com.dorvator.pipidao.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.bean.ClumpGroupBean;
import com.dorvator.pipidao.bean.UserGroupBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlarmService extends Service{

    private AMapLocationClient mlocationClient = null;
    private AMapLocationListener mLocationListener;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Latest successful location fix, written by the location listener and read by both distance
     * checks; it stays null until the first fix, and the checks then use a distance of 0.
     */
    private LatLng myLatLng;
    private String city;
    private static final String TAG = "AlarmService";
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private static final int NOTIFY_ID = 1;
    /**
     * Fences parsed by getGroupAllUser. This list and clump_groups are emptied only when a
     * location fix arrives, so polls that run between two fixes append to whatever is already
     * there.
     */
    private List<UserGroupBean> list_groups = new ArrayList<UserGroupBean>();
    private List <ClumpGroupBean> clump_groups = new ArrayList<ClumpGroupBean>();
    /**
     * Shared by every ifClumpIsOpen reply; each reply sets it before reading it, so its value
     * between replies carries no meaning.
     */
    private boolean clumpOpen;
    /**
     * The polling timer started in onCreate, kept in a field so that onDestroy can cancel it.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Starts the push client together with the service; onDestroy stops it again.
        PushManager.getInstance().initialize(getApplicationContext());
        initMap();
        // The period is in milliseconds: 120 * 1000 = 120000 ms, which is two minutes.
        Integer period = 120*1000; // 每2分钟调用一次
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Both requests are sent on every tick and run independently of each other, so
                // their replies may arrive in either order.
                getGroupAllUser(HttpURL.getUserGroup, MySharedPreferencesUtils.getUserId());
                getGroupAllClumps(HttpURL.putClump,MySharedPreferencesUtils.getUserId());
                String current_time = ToastUtil.getCurrentTime();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date now = df.parse(current_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 1000, period);//延时1s后执行，每2分钟执行一次
    }

    private void initMap() {
        // The listener receives every fix from the location client and is the only place where
        // myLatLng and the two cached lists are changed.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                Log.e(TAG, "执行到onLocationChanged()里面了");
                if (amapLocation != null) {
                    // An error code of 0 marks a usable fix; every other code is only logged,
                    // which leaves the previous myLatLng in place.
                    if (amapLocation.getErrorCode() == 0) {
                        //清空数据
                        list_groups.clear();
                        clump_groups.clear();
                        //解析定位结果
                        double lat = amapLocation.getLatitude();
                        double lng = amapLocation.getLongitude();
                        Log.e(TAG, "lat="+lat + "   lng=" + lng);
                        myLatLng = new LatLng(lat, lng);
                        Log.i(TAG, "myLatLng= " + myLatLng);
                        // Uploads the position with longitude as x and latitude as y, converted to
                        // decimal strings.
                        submitUserLocation(HttpURL.submitUserLocation, MySharedPreferencesUtils.getUserId(), String.valueOf(lng), String.valueOf(lat));
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e(TAG, "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        //初始化定位
        mlocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(false);
        //设置不只定位一次
        mLocationOption.setOnceLocation(false);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(100000);
        mLocationOption.setNeedAddress(true);// 设置是否需要显示地址信息
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Cancelling the timer stops further polls, but HTTP requests already sent can still
        // deliver their callbacks after this point.
        timer.cancel();
        MySharedPreferencesUtils.put("sp_notifition", "1");
        PushManager.getInstance().stopService(getApplicationContext());
        //销毁定位客户端，同时销毁本地定位服务。
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind; it only hands back this service instance, so a bound
        // client can call closeNotification.
        return new MsgBinder();
    }

    public class MsgBinder extends Binder {
        public AlarmService getService(){
            return AlarmService.this;
        }
    }


    /**
     * 比较当前时间是否在时间内部
     * @param start_time
     * @param end_time
     * @return
     */
    private boolean compareDate(String start_time, String end_time) {
        // Returns true only when now lies strictly between the two times; equal bounds or a string
        // that fails to parse give false. Example: start 08:00, end 18:00 on the same day, now
        // 12:30 gives true, and now exactly 18:00 gives false.
        boolean isInside = false;
        // Both strings must use the minute-precision pattern "yyyy-MM-dd HH:mm"; a value that
        // carries seconds still parses, because only the leading text is read.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = df.parse(start_time);
            Date endDate = df.parse(end_time);
            Date currentDate = new Date();
            if (currentDate.after(startDate) && currentDate.before(endDate)) {
                isInside = true;
            } else {
                isInside = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isInside;
    }

    /**
     * 查询用户群组接口
     *
     * @param url
     * @param userid
     */
    private void getGroupAllUser(String url, String userid) {
        // Asks the server for the user's groups with type "get"; the fence check runs entirely
        // inside the reply callback.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "get");
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 10);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // The server sends "realuts" either as an error code string or as an array;
                    // for an array, getString yields the array's JSON text, so neither error code
                    // matches and parsing goes on.
                    String realuts = jsonObj.getString("realuts");
                    if ("9".equals(realuts)) {
                        Log.e(TAG, "操作异常");
                    } else if ("0".equals(realuts)) {
                        Log.e(TAG, "操作失败");
                    } else {
                        JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                        //循环把所有群组保存到UserGroupBean里
                        for (int i = 0; i < realutsArray.length(); i++) {
                            // Each element is turned back into text and parsed again as a
                            // JSONObject before its fields are read.
                            JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                            String hxid = userJsonObject.getString("HXGUID");
                            String teamname = userJsonObject.getString("TEAMNAME");
                            String starttime = userJsonObject.getString("STARTTIME");//群组打开时间
                            String isopen = userJsonObject.getString("ISOPEN");//群组是否打开范围捕怍
                            String endtime = userJsonObject.getString("ENDTIME");
                            String centerX = userJsonObject.getString("CENTERX");
                            String centerY = userJsonObject.getString("CENTERY");
                            String distance = userJsonObject.getString("DISTANCE");
                            String alarmstarttime = userJsonObject.getString("ALARMSTARTTIME");
                            String alarmendtime = userJsonObject.getString("ALARMENDTIME");
                            // Skips a group unless ISOPEN is "1" and the centre, distance and both
                            // alarm times are present; a field that is empty or holds the text
                            // "null" counts as missing.
                            if (!isopen.equals("1") || "".equals(centerX) || "null".equals(centerX) || "".equals(centerY) || "null".equals(centerY) || "".equals(distance) || "null".equals(distance) || "".equals(alarmstarttime) || "null".equals(alarmstarttime) || "".equals(alarmendtime) || "null".equals(alarmendtime)) {
                                continue;
                            }
                            UserGroupBean userGroupBean = new UserGroupBean();
                            userGroupBean.setStr_hxid(hxid);
                            userGroupBean.setStr_teamname(teamname);
                            userGroupBean.setStr_starttime(starttime);
                            userGroupBean.setStr_endtime(endtime);
                            userGroupBean.setStr_centerX(centerX);
                            userGroupBean.setStr_centerY(centerY);
                            userGroupBean.setStr_distance(distance);
                            userGroupBean.setStr_alarmstarttime(alarmstarttime);
                            userGroupBean.setStr_alarmendtime(alarmendtime);
                            list_groups.add(userGroupBean);
                        }
                        Log.e(TAG, "size="+list_groups.size());
                        //循环判断和群中心点的距离
                        for (int i = 0; i < list_groups.size(); i++) {
                            // Distance is checked only inside the group's alarm window; groups
                            // outside the window raise nothing on this poll.
                            if (compareDate(list_groups.get(i).getStr_alarmstarttime(), list_groups.get(i).getStr_alarmendtime())) {
                                //从集合中取出经纬度
                                LatLng groupLatLng = new LatLng(Double.parseDouble(list_groups.get(i).getStr_centerY()), Double.parseDouble(list_groups.get(i).getStr_centerX()));
                                Log.i(TAG, "groupLatLng= " + groupLatLng);
                                // With no fix yet the distance stays 0, so the range test below
                                // cannot pass while DISTANCE is zero or more.
                                int mydistance = 0;
                                if (myLatLng != null) {
                                    // Straight-line distance in metres, cut down to a whole number
                                    // by the int cast, for example 620.8 becomes 620.
                                    mydistance = (int) AMapUtils.calculateLineDistance(myLatLng, groupLatLng);
                                    Log.i(TAG, "距离=" + mydistance);
                                }
                                // DISTANCE is the allowed radius in metres. Example: DISTANCE
                                // "500" and a user 620 m away gives 620 > 500, so the alert branch
                                // runs; at 480 m nothing happens.
                                if (mydistance > Integer.parseInt(list_groups.get(i).getStr_distance())) {
                                    Log.i("alarm", MySharedPreferencesUtils.getNotifition());
                                    // A stored notification setting of "0" turns fence alerts off;
                                    // any other value lets the flag checks below decide.
                                    if (!MySharedPreferencesUtils.getNotifition().equals("0")) {
                                        // Flag "0" alerts at once but sends nothing to the server;
                                        // "1" and "2" wait until the stored remind time has passed
                                        // and then also call submitAlarm; any other flag raises
                                        // nothing.
                                        if ("0".equals(MySharedPreferencesUtils.getFlags())) {
                                            setUpNotification("你已超出团设置的范围!");
                                            showcloseNotification("你已超出" + "\"" + list_groups.get(i).getStr_teamname() + "\"" + "团团主设定的范围");
                                        } else if ("1".equals(MySharedPreferencesUtils.getFlags())) {
                                            // The remind time comes from preferences in
                                            // "yyyy-MM-dd HH:mm:ss" form; a value that fails to
                                            // parse lands in the catch below and raises no alert.
                                            String sp_save_five_minute = MySharedPreferencesUtils.getWLTime();
                                            Log.i("测试报警", "获取围栏5分钟之后的报警时间为" + sp_save_five_minute);
                                            String current_time = ToastUtil.getCurrentTime();
                                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date now = df.parse(current_time);
                                                Date remindTime = df.parse(sp_save_five_minute);
                                                // Strictly after: when now equals the remind time to
                                                // the second, the alert waits for a later poll.
                                                if (now.after(remindTime)) {
                                                    setUpNotification("你已超出团设置的范围!");
                                                    showcloseNotification("你已超出" + "\"" + list_groups.get(i).getStr_teamname() + "\"" + "团团主设定的范围");
                                                    // 给服务器提交报警
                                                    submitAlarm(HttpURL.submitAlarm, MySharedPreferencesUtils.getUserId(), list_groups.get(i).getStr_hxid());
                                                    Log.i(TAG + "347", "报警!!!");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else if ("2".equals(MySharedPreferencesUtils.getFlags())) {
                                            // Same gate as flag "1", reading the same stored
                                            // remind time; only the log text differs.
                                            String sp_save_ten_minute = MySharedPreferencesUtils.getWLTime();
                                            Log.i("测试报警", "获取围栏10分钟之后的报警时间为" + sp_save_ten_minute);
                                            String current_time = ToastUtil.getCurrentTime();
                                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date now = df.parse(current_time);
                                                Date remindTime = df.parse(sp_save_ten_minute);
                                                if (now.after(remindTime)) {
                                                    setUpNotification("你已超出团设置的范围!");
                                                    showcloseNotification("你已超出" + "\"" + list_groups.get(i).getStr_teamname() + "\"" + "团团主设定的范围");
                                                    // 给服务器提交报警
                                                    submitAlarm(HttpURL.submitAlarm, MySharedPreferencesUtils.getUserId(), list_groups.get(i).getStr_hxid());
                                                    Log.i(TAG + "347", "报警!!!");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
            }
        });
    }

    /**
     * 上传用户当前位置接口
     *
     * @param url
     * @param userid
     * @param x
     * @param y
     */
    private void submitUserLocation(String url, String userid, String x, String y) {
        // Sends the position with type "add"; the reply is only logged, and no retry is made on
        // failure.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "add");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("x", x);
        params.addQueryStringParameter("y", y);
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 10);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "上传用户当前位置 reply: " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString("realuts");
                    // Reply codes: "9" for an exception, "0" for failure, "2" for success; any
                    // other value is ignored.
                    if ("9".equals(result)) {
                        Log.e(TAG, "上传当前位置异常");
                    } else if ("0".equals(result)) {
                        Log.e(TAG, "上传当前位置失败");
                    } else if ("2".equals(result)) {
                        Log.e(TAG, "上传当前位置成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
            }
        });
    }

    /**
     * 报警接口
     * */
    private void submitAlarm(String url,String userid,String hxid){
        // Reports a fence breach with type "adhuge" and the user and group ids; the result is only
        // logged.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "adhuge");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("hxid", hxid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 10);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("realuts");
                    if ("9".equals(result)) {
                        Log.e(TAG, "上传报警异常");
                    } else if ("0".equals(result)) {
                        Log.e(TAG, "上传报警失败");
                    } else if ("2".equals(result)) {
                        Log.e(TAG, "上传报警成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
            }
        });
    }

    /**
     * 弹出本地通知
     * @param message
     */
    private void setUpNotification(String message) {
        int icon = R.drawable.icon12;
        // The fixed title goes into both the custom layout and the standard content title.
        CharSequence tickerTitle = "游仁部落提示:";
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();

        // The custom layout fills tv_title and tv_name; setContent makes it the view the
        // notification shows.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.tv_title, tickerTitle);
        contentView.setTextViewText(R.id.tv_name, message);

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every alert opens
        // MainActivity through the same intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setContentTitle(tickerTitle)
                    .setContentText(tickerText)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setContent(contentView)
                    .build();
            // The flag is added after build, so the notification is still auto-cancelled on tap
            // even though the builder was told setAutoCancel(false).
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Sound, vibration and lights all use the system defaults.
            mNotification.defaults |= Notification.DEFAULT_ALL;

        } else {
            // The pre-Jelly Bean path uses the deprecated constructor and plays only the default
            // sound, not the full set of defaults.
            mNotification = new Notification(icon, tickerText, when);
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.contentView = contentView;
        }
        // Set on both paths so that tapping either kind of notification opens MainActivity.
        mNotification.contentIntent = contentIntent;

        // The constant id means each new alert replaces the previous one instead of stacking, and
        // closeNotification clears it by the same id.
        mNotificationManager.notify(NOTIFY_ID, mNotification);

    }

    private void showcloseNotification(String message) {
        // Broadcasts the fence message under action "action" with extra "wlstr"; it is sent
        // alongside the system notification, not in place of it.
        Intent intent = new Intent("action");
        intent.putExtra ( "wlstr" ,message);
        sendBroadcast(intent);
    }
    private void showcloseClump(String message) {
        // Gathering messages use a separate action "action1" and extra "jhstr", so a receiver can
        // tell the two kinds of alert apart.
        Intent intent = new Intent("action1");
        intent.putExtra ( "jhstr" ,message);
        sendBroadcast(intent);
    }

    /**
     * 在关闭开关时取消显示本地通知
     */
    public void closeNotification() {
        Log.i("info", "关闭通知");
        // Cancels only the notification with NOTIFY_ID; alerts on later polls will post it again.
        mNotificationManager.cancel(NOTIFY_ID);
    }

    /**
     * 获取联系人所在的相关群组接口
     *
     * @param url
     * @param userid
     */
    private void getGroupAllClumps(String url, String userid) {
        RequestParams params = new RequestParams();
        // Requests the user's gatherings with type "getassebbled"; the reply holds groups, and
        // each group holds an AssembledClassList.
        params.addQueryStringParameter("type","getassebbled");
        params.addQueryStringParameter("userid",userid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 10);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String realuts = jsonObj.getString("realuts");
                    // Only "9" is treated as an error here; any other reply is read as the array
                    // of groups.
                    if ("9".equals(realuts)) {
                        Log.e(TAG + "401", "操作异常");
                    } else {
                        JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                        //循环把所有集合保存到ClumpGroupBean里
                        for (int i = 0; i < realutsArray.length(); i++) {
                            JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                            String groupId = userJsonObject.getString("HXGUID");
                            String gName = userJsonObject.getString("GROUPNAME");
                            JSONArray assembledArray = userJsonObject.getJSONArray("AssembledClassList");
                            for (int j = 0; j < assembledArray.length(); j++) {
                                JSONObject assembledJsonObject = new JSONObject(assembledArray.get(j).toString());
                                String clump_x = assembledJsonObject.getString("ZBX");
                                String clump_y = assembledJsonObject.getString("ZBY");
                                String startCheckTime = assembledJsonObject.getString("ALARMTIME"); //提前多少分钟开始检查是否到达集合点，单位为min
                                String clumpRange = assembledJsonObject.getString("CONFINES"); // 集合范围
                                String clumpTime = assembledJsonObject.getString("CONGREGATEDTIME");//集合时间，到了这个时间不再报警
                                Date date = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // CONGREGATEDTIME is parsed with minute precision, and this parse
                                // runs before any of the empty-field checks below.
                                Date clumpDate = sdf.parse(clumpTime);
                                long clumpDateL = clumpDate.getTime();
                                long dateL = date.getTime();
                                // Integer division truncates toward zero. Example: gathering at
                                // 15:00 and now 14:47:30 gives 750000 ms, so 750000 / 60000 = 12
                                // minutes.
                                long minutesLeft = (clumpDateL-dateL)/(60*1000);// 一个时间去减一个时间得到的那个数是毫秒，这里除了60*1000=分钟
                                // An empty ALARMTIME becomes 0 instead of being passed to
                                // parseLong; such a row is still rejected by the emptiness check
                                // below.
                                long startCheckMinutes = "".equals(startCheckTime) ? 0 : Long.parseLong(startCheckTime);
                                //只存储没到集合时间、字段不为空且离集合时间已少于ALARMTIME分钟的集合
                                if (clumpDate.after(date) && !"".equals(clump_x) && !"".equals(clump_y) && !"".equals(startCheckTime) && !"".equals(clumpRange) && !"".equals(clumpTime) && minutesLeft<startCheckMinutes) {
                                    ClumpGroupBean clumpGroupBean = new ClumpGroupBean();
                                    clumpGroupBean.setClump_x(clump_x);
                                    clumpGroupBean.setClump_y(clump_y);
                                    clumpGroupBean.setClumpRange(clumpRange);
                                    clumpGroupBean.setClumpTime(clumpTime);
                                    clumpGroupBean.setStartCheckTime(startCheckTime);
                                    clumpGroupBean.setGroupId(groupId);
                                    clumpGroupBean.setGroupName(gName);
                                    clump_groups.add(clumpGroupBean);
                                }
                            }
                        }
                            // One details request is sent for each stored gathering; the replies
                            // run on their own, so alerts for several gatherings can arrive in any
                            // order.
                            for (int p = 0; p < clump_groups.size(); p++) {
                                //判断如果此集合活动已经关闭，那就不报警
                                // The alarm is checked on the reply, once the gathering is known to be open.
                                ifClumpIsOpen(HttpURL.getClump,clump_groups.get(p));
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    // A ParseException from CONGREGATEDTIME ends processing for the rest of this
                    // reply.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
            }
        });
    }

    /**
     * 查看集合详情
     * */
    private void ifClumpIsOpen(String url,final ClumpGroupBean clump){
        // Requests the gathering's details with type "details" keyed by the group's HXGUID; the
        // whole alert decision runs in the reply.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","details");
        params.addQueryStringParameter("hxid",clump.getGroupId());
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000*10);
        http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String results = jsonObject.getString("realuts");
                    // clumpOpen is reset for each reply. "9" shows a toast and "3" marks the assembly
                    // closed; any other answer leaves it open and checks its alarm. A failed
                    // request raises no alarm.
                    clumpOpen = true;
                    if ("9".equals(results)) {
                        ToastUtil.showlong(AlarmService.this, "操作异常");
                    } else if ("3".equals(results)) {
                        clumpOpen =false;
                    }
                    // ZBX is used as latitude and ZBY as longitude, the opposite order to the
                    // fence centre in getGroupAllUser.
                    LatLng groupLatLng = new LatLng(Double.parseDouble(clump.getClump_x()), Double.parseDouble(clump.getClump_y()));
                    // The same fallback as the fence check applies: without a fix the distance is
                    // 0 and the range test cannot pass.
                    int mydistance = myLatLng == null ? 0 : (int) AMapUtils.calculateLineDistance(myLatLng, groupLatLng);
                    Log.e(TAG + "getGroupAllClumps443", "距离=" + mydistance);
                    // Looks the group up through the chat client so that its owner can be compared
                    // with the signed-in user.
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(clump.getGroupId());
                    if (clumpOpen) {
                        // CONFINES is the gathering radius in metres. Example: CONFINES "200" and
                        // a distance of 350 m gives an alert, and the message shows the 350.
                        if (mydistance > Integer.parseInt(clump.getClumpRange())) { // 外面的距离大于集合范围
                            // 当前用户不是团主时才弹通知
                            if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                                // A stored gathering notification setting of "0" turns these
                                // alerts off; the gathering alerts never call submitAlarm.
                                if (!MySharedPreferencesUtils.getClumpNotifition().equals("0")) {
                                    // Flag "0" alerts at once; "1" and "2" alert only after the
                                    // stored gathering remind time has passed; any other flag
                                    // raises nothing.
                                    if ("0".equals(MySharedPreferencesUtils.getJHFlags())) {
                                        setUpNotification("您已超出集合范围！");
                                        String groupName = clump.getGroupName();
                                        showcloseClump("您距" + "\"" + groupName + "\"" + "团主设定的集合点还有" + mydistance + "米远，请合理安排你的时间！");
                                    } else if ("1".equals(MySharedPreferencesUtils.getJHFlags())) {
                                        String current_time = ToastUtil.getCurrentTime();
                                        String jihe_save_five = MySharedPreferencesUtils.getJHTime();
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // A ParseException from either time falls through to the
                                        // outer catch and raises nothing for this gathering.
                                        Date now = df.parse(current_time);
                                        Date remindTime = df.parse(jihe_save_five);
                                        if (now.after(remindTime)) {
                                            setUpNotification("您已超出集合范围！");
                                            String groupName = clump.getGroupName();
                                            showcloseClump("您距" + "\"" + groupName + "\"" + "团主设定的集合点还有" + mydistance + "米远，请合理安排你的时间！");
                                        }
                                    } else if ("2".equals(MySharedPreferencesUtils.getJHFlags())) {
                                        // Same gate as flag "1", reading the same stored gathering
                                        // remind time.
                                        String current_time = ToastUtil.getCurrentTime();
                                        String jihe_save_ten = MySharedPreferencesUtils.getJHTime();
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date now = df.parse(current_time);
                                        Date remindTime = df.parse(jihe_save_ten);
                                        if (now.after(remindTime)) {
                                            setUpNotification("您已超出集合范围！");
                                            String groupName = clump.getGroupName();
                                            showcloseClump("您距" + "\"" + groupName + "\"" + "团主设定的集合点还有" + mydistance + "米远，请合理安排你的时间！");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 开启定时器
     */
    private void openTimer() {
        // Repeats the polling set up in onCreate: first run after 1 s, then every 120000 ms.
        Integer period = 120*1000; // 每2分钟调用一次
        // This Timer lives only in a local variable, not in the timer field, so the cancel in
        // onDestroy is not applied to it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getGroupAllUser(HttpURL.getUserGroup, MySharedPreferencesUtils.getUserId());
                getGroupAllClumps(HttpURL.putClump,MySharedPreferencesUtils.getUserId());
                String current_time = ToastUtil.getCurrentTime();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date now = df.parse(current_time);
                    // Only logs the parsed current time; the checks themselves run in the two
                    // request callbacks.
                    Log.i(TAG,"当前时间为: " + now);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 1000, period);//延时1s后执行，每2分钟执行一次
    }
}
