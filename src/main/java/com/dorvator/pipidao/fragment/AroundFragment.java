/*
 * Runs the nearby map screen: a child map fragment fills content_frame, a left drawer lists nearby
 * people, activities or things, and two popups offer publishing actions and a map switch. The
 * shared preference sp_change holds the mode ("1" people, "2" activities, "3" things). The people,
 * activity and thing buttons set it, while the drawer's item clicks, onResume and the request
 * callbacks read it to pick the list and adapter. Switching mode usually starts two loads with the
 * application's coordinates: one on aroundpeopleFragment for the map, and one here through
 * getAroundPeople, getActivity or getAroundThing for the drawer. Those requests post through
 * xUtils HttpUtils, parse the realuts field into the bean lists the adapters wrap, and refresh the
 * adapter, while actions needing an account check for an empty user id first and offer the login
 * screen instead.
 */
package com.dorvator.pipidao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.AddActivity_Activity;
import com.dorvator.pipidao.CanYinBiaoZhuActivity;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.AroundActivityAdapter;
import com.dorvator.pipidao.adapter.AroundPeopleAdapter;
import com.dorvator.pipidao.adapter.AroundThingListBaseAdapter;
import com.dorvator.pipidao.add.AddGroupActivity;
import com.dorvator.pipidao.bean.AroundActivityBean;
import com.dorvator.pipidao.bean.AroundPeopleBean;
import com.dorvator.pipidao.bean.AroundThingBean;
import com.dorvator.pipidao.bean.AttendUserBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.groupchat.CreatGroupActivity;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.my.PublishTravelsActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AroundActivityAdapter.Callback so the activity list's attend button reaches
 * click(View). A single onClick serves the mode buttons, both popups and the marker dialog, told
 * apart by view id.
 */
public class AroundFragment extends Fragment implements View.OnClickListener,
		AroundActivityAdapter.Callback {
	private static final String TAG = "AroundFragment";
	private static final int TIME_REQUESTCODE = 1;
	
	private View view;
	private Button aroundpeople, aroundthing, aroundhuodong, around_more, around_morelist;
	private DrawerLayout drawerlayout;
	private ListView leftdrawer;
	/**
	 * Static, so every instance of this fragment shares one people list. getAroundPeople clears
	 * and refills it in place, and both aroundPeopleAdapter and the drawer's item clicks read it
	 * by position.
	 */
	private static List<AroundPeopleBean> list_peoples = new ArrayList<AroundPeopleBean>();
	// 周边动态---周边事---周边活动的adapter
	private AroundPeopleAdapter aroundPeopleAdapter;
	private AroundActivityAdapter aroundActivityAdapter;
	/**
	 * The activity and thing adapters wrap list_activity and list_thing, which the request
	 * callbacks clear and refill in place before calling updateListView.
	 */
	private AroundThingListBaseAdapter aroundThingListBaseAdapter;
	private FrameLayout contentfragment;
	private PiPiDaoApplication application;
	/**
	 * Shown by Attendstate while its request runs and dismissed in the callbacks of both
	 * Attendstate and getActivity; dismissing a dialog that isn't showing has no effect.
	 */
	private MyProcessDialog myProcessDialog;
	private Handler handler;
	// popuWindow
	private View contentView, mapSwitchView;
	/**
	 * Both popups are built once in onCreateView and reused on every show; their buttons are
	 * looked up and bound again each time they open.
	 */
	private PopupWindow mPopupWindow, mapSwitchPopupWindow;
	private DisplayMetrics dm = new DisplayMetrics();
	private ImageButton close, activity, travle, creatgroup, add_marker, mapSwitchClose;
	private RadioButton gaode, guge;
	private ImageView qiehua;
	/**
	 * Marker category dialog built by showBiaoZhuSelected. The canyin, zhusu and yule views live
	 * only inside it, so the field is set whenever their clicks call dismiss().
	 */
	private Dialog dialog;
	private RelativeLayout activitylayout,travleLayout,peoplelayLayout;
    /**
     * Shared by the activity and travel launches in onClick; the other branches use local intents.
     */
    private Intent intent;
    private AddGroupActivity addGroupActivity = new AddGroupActivity();
    
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private List<String> list_imageUrl = new ArrayList<String>();
	/**
	 * Child fragment placed in content_frame by initfragment. All map work (markers, info windows,
	 * map loads) is delegated to this one instance for the fragment's whole life.
	 */
	private AroundpeopleFragment aroundpeopleFragment = new AroundpeopleFragment();
	private AroundthingFragment aroundthingFragment = new AroundthingFragment();
	// 响应周边事的listdata
	private List<AroundThingBean> list_thing = new ArrayList<AroundThingBean>();
	private List<AroundActivityBean> list_activity = new ArrayList<AroundActivityBean>();
	/**
	 * Attendee list of the activity parsed last in getActivity; a fresh list is made for each
	 * activity, so every bean keeps its own.
	 */
	private List<AttendUserBean> alist;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "AroundFragment onAttach");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "AroundFragment onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "AroundFragment onCreateView");
		// attachToRoot is false because the framework adds the returned view to container itself.
		view = inflater.inflate(R.layout.fragment_around, container, false);
		// The application object supplies the last known coordinates (getMylocation_x and
		// getMylocation_y) that every request below sends, so it must be set before initfragment
		// reads them.
		application = (PiPiDaoApplication) getActivity().getApplicationContext();
		initView();
		initfragment();
		// popuwindow
		mapSwitchView = LayoutInflater.from(getContext()).inflate(
				R.layout.popu_qiehuan, null);
		// Both popups are full screen and focusable. Tapping their root view dismisses them,
		// through listeners bound when they are shown.
		mapSwitchPopupWindow = new PopupWindow(mapSwitchView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.pop_window, null);
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		return view;
	}

	/**
	 * 初始化fragment参数
	 */
	private void initfragment() {
		// 添加第一个fragment

		fragments.add(aroundpeopleFragment);
		// replace() keeps content_frame holding only the map fragment; a fragment transaction
		// commit runs asynchronously, not at this call.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.content_frame, aroundpeopleFragment).commit();
		// Starts in things mode ("3") to match the things load on the map fragment just below, so
		// the first onResume takes the things branch and also fills the drawer list.
		MySharedPreferencesUtils.put("sp_change", "3");
		aroundpeopleFragment.getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils
				.getUserId(), application.getMylocation_y() + "", application.getMylocation_x()
				+ "");

	}

	private void initView() {
		qiehua = (ImageView) view.findViewById(R.id.qiehua);
		qiehua.setOnClickListener(this);
		// btn_more opens the publishing popup and btn_morelayout opens the drawer list; both route
		// through onClick.
		around_more = (Button) view.findViewById(R.id.btn_more);
		around_morelist = (Button) view.findViewById(R.id.btn_morelayout);
		around_more.setOnClickListener(this);
		around_morelist.setOnClickListener(this);
		drawerlayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		leftdrawer = (ListView) view.findViewById(R.id.left_drawer);
		aroundpeople = (Button) view.findViewById(R.id.around_people);
		aroundthing = (Button) view.findViewById(R.id.around_thing);
		aroundhuodong = (Button) view.findViewById(R.id.around_huodong);
		aroundpeople.setOnClickListener(this);
		aroundhuodong.setOnClickListener(this);
		aroundthing.setOnClickListener(this);
		aroundPeopleAdapter = new AroundPeopleAdapter(list_peoples, getContext());
		aroundThingListBaseAdapter = new AroundThingListBaseAdapter(getContext(), list_thing);// 初始化周边事的adapter
		// Passing this fragment as the Callback routes the activity rows' attend button clicks to
		// click(View).
		aroundActivityAdapter = new AroundActivityAdapter(list_activity, getContext(),this);// 初始化周边活动的adapter
		contentfragment = (FrameLayout) view.findViewById(R.id.content_frame);
		// One progress dialog is reused by Attendstate and getActivity.
		myProcessDialog = new MyProcessDialog(getActivity(),
				getResources().getString(R.string.progressdialog));
		// The item position indexes the list of the current mode, so the adapter set on the drawer
		// must wrap that same list. Each branch hands the item to the map fragment and then closes
		// the drawer.
		leftdrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (MySharedPreferencesUtils.getChange().equals("1")) {
					Log.i("info+1", MySharedPreferencesUtils.getChange());
					String peopleId = list_peoples.get(position).getStr_id();
					// Lat and lon arrive as strings from the server, and a non-numeric value makes
					// Double.valueOf throw NumberFormatException.
					Double lat = Double.valueOf(list_peoples.get(position).getLat());
					Double lon = Double.valueOf(list_peoples.get(position).getLon());
				    aroundpeopleFragment.showpeopleinfow(peopleId,lat,lon);
					drawerlayout.closeDrawer(leftdrawer);
				  
				}
				else if (MySharedPreferencesUtils.getChange().equals("3")) {
					String thingId= list_thing.get(position).getStr_id();
					Double lat = Double.valueOf(list_thing.get(position).getLat());
					Double lon = Double.valueOf(list_thing.get(position).getLon());
					Log.i("info", "    "+thingId);
					Log.i("tag", lat + "            " + lon);
					aroundpeopleFragment.showthinginfo(thingId,lat,lon);
					drawerlayout.closeDrawer(leftdrawer);
				} else if (MySharedPreferencesUtils.getChange().equals("2")) {
					// Activities pass their id and list position to the map fragment instead of
					// coordinates.
					String id= list_activity.get(position).getStr_id();
					aroundpeopleFragment.showactivityinfo(id, position);
					drawerlayout.closeDrawer(leftdrawer);
				}
			}
		});
		// 监听drawerlayout关闭的状态
		drawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			public void onDrawerStateChanged(int newState) {
			}

			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			public void onDrawerOpened(View drawerView) {
                
			}

			public void onDrawerClosed(View drawerView) {
				around_morelist.setVisibility(View.VISIBLE);
				qiehua.setVisibility(View.VISIBLE);
				aroundpeopleFragment.showmore();
			}
		});
	}

	/*
	 * 参加活动
	 */
	@Override
	public void click(View v) {
		// An empty user id means nobody is logged in. The dialog then offers LoginActivity instead
		// of attending, with the same prompt as showLoginDialog.
		if(MySharedPreferencesUtils.getUserId().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("提示");
			builder.setMessage("您还没有登录,请前往登录");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(getContext(), LoginActivity.class);
					startActivity(intent);
					
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
		// The clicked view's tag must be an Integer position within list_activity. The row's
		// activity id and its USERCOUNT value are sent along with the stored user id.
		Attendstate(HttpURL.getAroundActivity, 
				list_activity.get((Integer) v.getTag()).getStr_id(), 
				list_activity.get((Integer) v.getTag()).getStr_user_count(), 
				MySharedPreferencesUtils.getUserId());
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through without action.
		switch (v.getId()) {
		case R.id.btn_more:
			// The more button stays hidden while the popup is up, and every branch that dismisses
			// mPopupWindow makes it visible again.
			showPopupWindow();
			around_more.setVisibility(View.INVISIBLE);
			break;
		case R.id.add_biaoji:
			// Logged-out users get the login prompt and the popup stays open behind it.
			if("".equals(MySharedPreferencesUtils.getUserId())){
				showLoginDialog();
			}else{
			mPopupWindow.dismiss();
			around_more.setVisibility(View.VISIBLE);
			// getActivity() here is the no-argument Fragment method returning the host activity,
			// not the request overload defined below.
			showBiaoZhuSelected(getActivity());
			}
			break;
		case R.id.around_creatgroup:
			if ("".equals(MySharedPreferencesUtils.getUserId())) {
				showLoginDialog();
			} else {
				Intent intent = new Intent(getContext(), CreatGroupActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
				around_more.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.around_close:if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				around_more.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.around_activity:if ("".equals(MySharedPreferencesUtils.getUserId())) {
				showLoginDialog();
			} else {
				intent = new Intent(getContext(), AddActivity_Activity.class);
				intent.putExtra("update", "0");
				startActivity(intent);
				mPopupWindow.dismiss();
				around_more.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.around_travle:if ("".equals(MySharedPreferencesUtils.getUserId())) {
				showLoginDialog();
			} else {
				intent = new Intent(getContext(), PublishTravelsActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
				around_more.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.qiehua:
			// The listeners for the switch popup's close button and map radios are bound on each
			// open and route back into this onClick.
			mapSwitchPopupWindow.setContentView(mapSwitchView);
			// 这里拿到一个跟布局---inflate需要一个跟布局
			View rootview = LayoutInflater.from(getContext()).inflate(
					R.layout.fragment_aroundpeople, null);

			// 设置弹出窗体可点击
			mapSwitchPopupWindow.setFocusable(true);
			// Combined with the background drawable set next, this lets touches outside the popup
			// dismiss it.
			mapSwitchPopupWindow.setOutsideTouchable(true);
			mapSwitchPopupWindow.setBackgroundDrawable(new ColorDrawable());
			// 显示位置:第一个参数是要依附的VIEW,
			// 第二个是依附VIEW的位置,
			// 第三、四个参数是x、y方向的偏移
			mapSwitchPopupWindow.showAtLocation(rootview, Gravity.TOP, 0, 0);

			mapSwitchView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mapSwitchPopupWindow.isShowing()) {
						mapSwitchPopupWindow.dismiss();
					}
				}
			});
			mapSwitchClose = (ImageButton) mapSwitchView
					.findViewById(R.id.popu_iv_close);
			gaode = (RadioButton) mapSwitchView.findViewById(R.id.gaode_map);
			guge = (RadioButton) mapSwitchView.findViewById(R.id.guge_map);
			mapSwitchClose.setOnClickListener(this);
			gaode.setOnClickListener(this);
			guge.setOnClickListener(this);
			break;
		case R.id.popu_iv_close:
			if (mapSwitchPopupWindow.isShowing()) {
				mapSwitchPopupWindow.dismiss();
			}
			break;
		// | is a non-short-circuit OR, so both preferences are always read. The drawer opens when
		// a user is logged in or the mode isn't "1", and only a logged-out user in people mode
		// gets the login prompt. Example: user id "" and mode "3" gives false | true, so the
		// drawer opens with the things list.
		case R.id.btn_morelayout:if (!MySharedPreferencesUtils.getUserId().equals("")
					| !MySharedPreferencesUtils.getChange().equals("1")) {
				drawerlayout.openDrawer(leftdrawer);
				// These buttons come back in the drawer listener's onDrawerClosed.
				around_morelist.setVisibility(View.INVISIBLE);
				qiehua.setVisibility(View.INVISIBLE);
				around_more.setVisibility(View.INVISIBLE);
				// & also evaluates both sides. In people mode with location sharing "1" the list
				// is cleared and reloaded; with "0" it is cleared and stays empty.
				if (MySharedPreferencesUtils.getChange().equals("1")
						& MySharedPreferencesUtils.getShareLocation().equals("1")) {
					aroundPeopleAdapter.clear();
					getAroundPeople(HttpURL.getAroundPeople, MySharedPreferencesUtils
							.getUserId(), application.getMylocation_y() + "",
							application.getMylocation_x() + "");
					leftdrawer.setAdapter(aroundPeopleAdapter);
				} else if (MySharedPreferencesUtils.getChange().equals("1")
						& MySharedPreferencesUtils.getShareLocation().equals("0")) {
					aroundPeopleAdapter.clear();
					leftdrawer.setAdapter(aroundPeopleAdapter);
				}
				// The mode checks are independent ifs, but sp_change holds a single value, so at
				// most one of the three loads runs.
				if (MySharedPreferencesUtils.getChange().equals("3")) {
					// 周边事的listview刷新
					getAroundThing(HttpURL.getAroundThing, 
							application.getMylocation_y() + "", application.getMylocation_x() + "");
					leftdrawer.setAdapter(aroundThingListBaseAdapter);
				}
				if (MySharedPreferencesUtils.getChange().equals("2")) {
					// 周边活动的listview刷新
					getActivity(HttpURL.getAroundActivity, 
							MySharedPreferencesUtils.getUserId(),
							application.getMylocation_y() + "", 
							application.getMylocation_x()+ "");
					leftdrawer.setAdapter(aroundActivityAdapter);
				}
				// A logged-out user gets an empty people list here, but the callbacks of
				// getAroundThing and getActivity set their own adapter again when the request
				// returns in their own mode. The drawer can therefore switch back to that list
				// afterwards.
				if ("".equals(MySharedPreferencesUtils.getUserId())) {
					aroundPeopleAdapter.clear();
					leftdrawer.setAdapter(aroundPeopleAdapter);
				}
			}else{
				showLoginDialog();
			}
			break;
		// Picking this map option only closes the switch popup; nothing else changes here.
		case R.id.gaode_map:
			mapSwitchPopupWindow.dismiss();
			break;
		case R.id.guge_map:
			// The other map choice only shows a notice dialog and closes the popup.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("近期开放，敬请期待");
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

				
			});
			builder.create().show();
			mapSwitchPopupWindow.dismiss();
			break;
		// The three marker categories each open CanYinBiaoZhuActivity with flags "1", "2" or "3"
		// and then close the dialog from showBiaoZhuSelected.
		case R.id.canyin:Toast.makeText(getActivity(), "餐饮", Toast.LENGTH_SHORT).show();
			Intent canyin = new Intent(getActivity(),
					CanYinBiaoZhuActivity.class);
			canyin.putExtra("flags", "1");
			startActivity(canyin);
			dialog.dismiss();
			break;
		case R.id.zhusu:Toast.makeText(getActivity(), "住宿", Toast.LENGTH_SHORT).show();
			Intent zhusu = new Intent(getActivity(),
					CanYinBiaoZhuActivity.class);
			zhusu.putExtra("flags", "2");
			startActivity(zhusu);
			dialog.dismiss();
			break;
		case R.id.yule:Toast.makeText(getActivity(), "娱乐", Toast.LENGTH_SHORT).show();
			Intent yule = new Intent(getActivity(), CanYinBiaoZhuActivity.class);
			yule.putExtra("flags", "3");
			startActivity(yule);
			dialog.dismiss();
			break;
		// 周边人点击事件监听
		case R.id.around_people:aroundpeopleFragment.loactionstate();
			drawerlayout.closeDrawer(leftdrawer);
			MySharedPreferencesUtils.put("sp_change", "1");
			aroundpeopleFragment.clearMap();
			aroundpeopleFragment.closeinfo();
			if (MySharedPreferencesUtils.getUserId().equals("")) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
				builder2.setTitle("提示");
				builder2.setMessage("您还没有登录，不能获取周边信息,请登录");
				builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getContext(), LoginActivity.class);
						startActivity(intent);
						
					}
				});
				builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						aroundpeopleFragment.clearMap();
						dialog.dismiss();
					}
				});
				builder2.create().show();
			}else{
			// People are loaded only when location sharing is "1"; otherwise the map and list stay
			// cleared.
			if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
				aroundPeopleAdapter.clear();
				getAroundPeople(HttpURL.getAroundPeople, MySharedPreferencesUtils
						.getUserId(), application.getMylocation_y() + "",
						application.getMylocation_x() + "");
				leftdrawer.setAdapter(aroundPeopleAdapter);
				// setUpMap runs before the map fragment's people load is started.
				aroundpeopleFragment.setUpMap();
				aroundpeopleFragment.getAroundPeople(HttpURL.getAroundPeople,
						MySharedPreferencesUtils.getUserId(),
						application.getMylocation_y() + "", application.getMylocation_x() + "");

			}
			}
			break;
		// Activities and things need no login check: both the map fragment and the drawer list are
		// reloaded for the new mode.
		case R.id.around_huodong:drawerlayout.closeDrawer(leftdrawer);
			MySharedPreferencesUtils.put("sp_change", "2");
			aroundpeopleFragment.clearMap();
			aroundpeopleFragment.closeinfo();
			aroundpeopleFragment.getActivity(HttpURL.getAroundActivity, 
					MySharedPreferencesUtils.getUserId(),
					application.getMylocation_y() + "",application.getMylocation_x() + "");
			// The drawer load runs even with an empty user id, which is then sent as userid.
			getActivity(HttpURL.getAroundActivity,
					MySharedPreferencesUtils.getUserId(), 
					application.getMylocation_y() + "", application.getMylocation_x() + "");
			leftdrawer.setAdapter(aroundActivityAdapter);
			break;
		case R.id.around_thing:drawerlayout.closeDrawer(leftdrawer);
			MySharedPreferencesUtils.put("sp_change", "3");
			aroundpeopleFragment.clearMap();
			aroundpeopleFragment.closeinfo();
			aroundpeopleFragment.getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils
					.getUserId(), application.getMylocation_y() + "", application.getMylocation_x()
					+ "");
			// The things request takes no user id, only the coordinates.
			getAroundThing(HttpURL.getAroundThing, application.getMylocation_y() + "",
					application.getMylocation_x() + "");
			leftdrawer.setAdapter(aroundThingListBaseAdapter);
			break;
		}
	}
	/**
	 * Builds a new dialog on each call and stores it in the dialog field, so the category clicks
	 * always dismiss the latest one.
	 */
	private void showBiaoZhuSelected(Context context) {
		// 初始化条目样式的Dialog对话框
		dialog = new Dialog(context, R.style.FullScreenDialog);
		// 拿到视图填充器对象,填充布局文件事获取视图对象
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.biaozhu_selected, null);

		// 给dialog设置布局
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content view is added with wrap_content size inside the FullScreenDialog style.
		dialog.addContentView(v, params);
		dialog.setCanceledOnTouchOutside(true); // 允许点击边缘消失窗口

		// 初始化布局中的控件
		TextView canyin = (TextView) v.findViewById(R.id.canyin);
		TextView zhusu = (TextView) v.findViewById(R.id.zhusu);
		TextView yule = (TextView) v.findViewById(R.id.yule);
		// All three entries route to onClick by their ids canyin, zhusu and yule.
		canyin.setOnClickListener(this);
		zhusu.setOnClickListener(this);
		yule.setOnClickListener(this);
		dialog.show(); // 显示Dialog对话框
	}

	/**
	 * Gravity.NO_GRAVITY with offsets (0, 80) places the popup 80 pixels below the top-left corner.
	 */
	@SuppressLint("NewApi")
	private void showPopupWindow() {
		// The same contentView is set on each show, and its buttons are looked up and bound again
		// every time.
		mPopupWindow.setContentView(contentView);
		// 这里拿到一个跟布局---inflate需要一个跟布局
		View rootview = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_around, null);

		// 设置弹出窗体可点击
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		// 显示位置:第一个参数是要依附的VIEW,
		// 第二个是依附VIEW的位置,
		// 第三、四个参数是x、y方向的偏移
		mPopupWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, 80);

		// Tapping the popup's backdrop dismisses it and restores the more button, like the
		// around_close button does.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					around_more.setVisibility(View.VISIBLE);
				}
			}
		});
		close = (ImageButton) contentView.findViewById(R.id.around_close);
		activity = (ImageButton) contentView.findViewById(R.id.around_activity);
		travle = (ImageButton) contentView.findViewById(R.id.around_travle);
		creatgroup = (ImageButton) contentView.findViewById(R.id.around_creatgroup);
		
		add_marker = (ImageButton) contentView.findViewById(R.id.add_biaoji);
		
		add_marker.setOnClickListener(this);
		close.setOnClickListener(this);
		activity.setOnClickListener(this);
		travle.setOnClickListener(this);
		creatgroup.setOnClickListener(this);
	}

	

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "AroundFragment onActivityCreated");
	} 
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "AroundFragment onStart");
		
	}
	/**
	 * Refreshes the mode sp_change holds on every return to this screen, for example after
	 * LoginActivity or a publishing screen opened from here. The drawer is closed first so the
	 * list and the map match.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(MySharedPreferencesUtils.getChange().equals("1")){
			// Logged out in people mode: only the drawer, info window and map are cleared, and no
			// request is sent.
			if(MySharedPreferencesUtils.getUserId().equals("")){
				drawerlayout.closeDrawer(leftdrawer);
				MySharedPreferencesUtils.put("sp_change", "1");
				aroundpeopleFragment.closeinfo();
				aroundpeopleFragment.clearMap();
				Log.i("info", "=================================================");
			}else{
		drawerlayout.closeDrawer(leftdrawer);
		MySharedPreferencesUtils.put("sp_change", "1");
		aroundpeopleFragment.closeinfo();
			// Logged in, people are reloaded only while location sharing is "1", for both the
			// drawer list and the map.
			if (MySharedPreferencesUtils.getShareLocation().equals("1")) {
			aroundPeopleAdapter.clear();
			getAroundPeople(HttpURL.getAroundPeople, MySharedPreferencesUtils
					.getUserId(), application.getMylocation_y() + "",
					application.getMylocation_x() + "");
			leftdrawer.setAdapter(aroundPeopleAdapter);
			aroundpeopleFragment.getAroundPeople(HttpURL.getAroundPeople,
					MySharedPreferencesUtils.getUserId(), application
							.getMylocation_y()
							+ "", application.getMylocation_x() + "");
			}
			}
	} else if (MySharedPreferencesUtils.getChange().equals("2")) {
		// 周边活动的listview刷新
		drawerlayout.closeDrawer(leftdrawer);
		// The activity and things branches reload both the map fragment and the drawer list, then
		// set the matching adapter.
		aroundpeopleFragment.closeinfo();
		aroundpeopleFragment.getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils
				.getUserId(), application.getMylocation_y() + "", application.getMylocation_x()
				+ "");
		getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils
				.getUserId(), application.getMylocation_y() + "", application.getMylocation_x()
				+ "");
		leftdrawer.setAdapter(aroundActivityAdapter);
	} else if(MySharedPreferencesUtils.getChange().equals("3")){
		// 周边事的listview刷新
		drawerlayout.closeDrawer(leftdrawer);
		aroundpeopleFragment.closeinfo();
		aroundpeopleFragment.getAroundThing(HttpURL.getAroundThing, MySharedPreferencesUtils
				.getUserId(), application.getMylocation_y() + "", application.getMylocation_x()
				+ "");
		getAroundThing(HttpURL.getAroundThing, application.getMylocation_y() + "", 
					application.getMylocation_x() + "");
		leftdrawer.setAdapter(aroundThingListBaseAdapter);
		
	}
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "AroundFragment onPause");
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "AroundFragment onStop");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "AroundFragment onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "AroundFragment onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "AroundFragment onDetach");
	}
	
	/**
	 * 写一个接口拿到周边人的信息(post)
	 * 
	 * @param url
	 */
	private void getAroundPeople(String url, String id, String x, String y) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "nearbyperson");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("x", x);
		params.addQueryStringParameter("y", y);
		Log.i("info", "url:"+url+"id:"+id+"x:"+x+"y:"+y);
		HttpUtils http = new HttpUtils();
		// 设置连接超时
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(json);
							// On Android's org.json, getString also succeeds when realuts holds an
							// array, returning its JSON text. That text matches neither code, so
							// the array branch parses it.
							String realuts = jsonObj.getString("realuts");

							// On "9" or "0" the list is left untouched, so the adapter update
							// below shows the previous results.
							if ("9".equals(realuts)) {

							} else if ("0".equals(realuts)) {

							} else {
								// Cleared before parsing. If realuts is any other plain string,
								// getJSONArray throws, the exception is caught, and the adapter
								// then shows an empty list.
								if (list_peoples != null) {
									list_peoples.clear();
								}
								JSONArray realutsArray = jsonObj.getJSONArray("realuts");

								for (int i = 0; i < realutsArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(realutsArray.get(i)
											.toString());
									AroundPeopleBean aroundPeopleBean = new AroundPeopleBean();
									// Each key is read with getString, which throws on a missing
									// key; a throw stops the loop and keeps the rows parsed so
									// far.
									aroundPeopleBean.setStr_id(userJsonObject.getString("ID"));
									aroundPeopleBean.setStr_HeadImagePath(userJsonObject
											.getString("USERFACE"));
									aroundPeopleBean.setStr_name(userJsonObject
											.getString("PETNAME"));
									aroundPeopleBean.setLon(userJsonObject.getString("LON"));
									aroundPeopleBean.setLat(userJsonObject.getString("LAT"));
									aroundPeopleBean.setSex(userJsonObject.getString("SEX"));
									aroundPeopleBean.setRolename(userJsonObject
											.getString("ROLENAME"));
									aroundPeopleBean.setDistance(userJsonObject
											.getString("DISTANCE"));
									list_peoples.add(aroundPeopleBean);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs on every success path, including after a caught JSONException.
						aroundPeopleAdapter.updateListView(list_peoples);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						// The application's context still serves when the fragment has been
						// detached meanwhile.
						ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * 写一个接口拿到周边事的信息(post)
	 * 
	 * @param url
	 */
	private void getAroundThing(String url, String x, String y) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "suburbs");
		params.addQueryStringParameter("x", x);
		params.addQueryStringParameter("y", y);
		HttpUtils http = new HttpUtils();
		// 设置连接超时
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(json);
							String realuts = jsonObj.getString("realuts");

							// Only "9" is handled as an error here, with no "0" case. Any other
							// plain-string value reaches getJSONArray, throws, and leaves
							// list_thing empty.
							if ("9".equals(realuts)) {
								// getActivity() is the no-argument Fragment method here.
								ToastUtil.showlong(getActivity(), "操作失败");
							} else {
								if (list_thing != null) {
									list_thing.clear();
								}
								JSONArray realutsArray = jsonObj.getJSONArray("realuts");

								for (int i = 0; i < realutsArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(realutsArray.get(i)
											.toString());
									AroundThingBean aroundThingBean = new AroundThingBean();
									// Things are keyed by AGUID, which the drawer passes to
									// showthinginfo as the thing id.
									aroundThingBean.setStr_id(userJsonObject.getString("AGUID"));
									aroundThingBean.setPtename(userJsonObject.getString("PETNAME"));
									aroundThingBean.setStr_ImagePath(userJsonObject
											.getString("IMAGEPATH"));
									aroundThingBean.setStr_name(userJsonObject.getString("NAME"));
									aroundThingBean.setCommentcount(userJsonObject
											.getString("COMMENTCOUNT"));
									aroundThingBean.setDistance(userJsonObject
											.getString("DISTANCE"));
									aroundThingBean.setRolename(userJsonObject.getString("ROLENAME"));
									aroundThingBean.setSex(userJsonObject.getString("SEX"));
									aroundThingBean.setViewcount(userJsonObject
											.getString("VIEWCOUNT"));
									aroundThingBean.setStr_date(userJsonObject.getString("ADDDATE"));
									aroundThingBean.setStr_HeadImagePath(userJsonObject
											.getString("USERFACE"));
									aroundThingBean.setUserid(userJsonObject.getString("USERID"));
									aroundThingBean.setLat(userJsonObject.getString("LAT"));
									aroundThingBean.setLon(userJsonObject.getString("LON"));
									list_thing.add(aroundThingBean);
								}
								Log.i("info", list_thing.size() + "周边事");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						aroundThingListBaseAdapter.updateListView(list_thing);
						// The adapter is set again here, so a finished things request puts this list
						// in the drawer while the things mode is still shown.
						if (MySharedPreferencesUtils.getChange().equals("3")) {
							leftdrawer.setAdapter(aroundThingListBaseAdapter);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * Requests nearby activities with type=suburbs, the user id, and the coordinates sent as zbx
	 * and zby. The method overloads Fragment.getActivity(), so no-argument calls in this class
	 * still return the host activity; Attendstate calls it again after a successful sign-up.
	 */
	public void getActivity(String url, String userid, String x, String y) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "suburbs");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("zbx", x);
		params.addQueryStringParameter("zby", y);
		HttpUtils http = new HttpUtils();
		// 设置连接超时
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String json = responseInfo.result;
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(json);
							String realut = jsonObj.getString("realuts");
							if ("9".equals(realut)) {
								ToastUtil.showlong(getActivity(), "操作失败");
							} else {
								if (list_activity != null) {
									list_activity.clear();
								}
								// Clears the attendee list of the last activity from the previous
								// reply before the lists are rebuilt.
								if (alist != null) {
									alist.clear();
								}
								// 获取realut数组
								JSONArray jsonArray = jsonObj.getJSONArray("realuts");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(jsonArray.get(i)
											.toString());
									// 解析jsonobj
									AroundActivityBean aroundActivityBean = new AroundActivityBean();
									aroundActivityBean.setStr_id(userJsonObject.getString("ID"));
									aroundActivityBean.setStr_name(userJsonObject.getString("NAME"));
									aroundActivityBean.setStr_info(userJsonObject.getString("INFO"));
									aroundActivityBean.setStr_user_count(userJsonObject
											.getString("USERCOUNT"));
									aroundActivityBean.setStr_price(userJsonObject
											.getString("PRICE"));
									aroundActivityBean
											.setStr_startdata(userJsonObject.getString("STARTDATE"));
									aroundActivityBean.setStr_enddata(userJsonObject
											.getString("ENDDATE"));
									aroundActivityBean.setStr_addrerss(userJsonObject
											.getString("ADDRESS"));
									aroundActivityBean.setStr_deladdress(userJsonObject
											.getString("DELADDRESS"));
									aroundActivityBean.setStr_viewcount(userJsonObject
											.getString("VIEWCOUNT"));
									aroundActivityBean.setStr_comment(userJsonObject
											.getString("COMMENTCOUNT"));
									aroundActivityBean.setStr_zbx(userJsonObject.getString("ZBX"));
									aroundActivityBean.setStr_zby(userJsonObject.getString("ZBY"));
									aroundActivityBean
											.setStr_userid(userJsonObject.getString("USERID"));
									aroundActivityBean.setStr_petname(userJsonObject
											.getString("PETNAME"));
									aroundActivityBean.setStr_sex(userJsonObject.getString("SEX"));
									aroundActivityBean.setStr_attendcount(userJsonObject
											.getString("ATTENDCOUNT"));
									aroundActivityBean.setStr_distance(userJsonObject
											.getString("DISTANCE"));
									// 该活动目前的参与状态
									aroundActivityBean.setStr_attendstate(userJsonObject
											.getString("ATTENDSTATE"));
									// getJSONArray throws if an activity lacks ActivityAttendList,
									// ending parsing at that activity.
									JSONArray attendArray = userJsonObject
											.getJSONArray("ActivityAttendList");

									Log.i("info",
											userJsonObject.getString("NAME")
													+ userJsonObject.getString("ATTENDSTATE"));
									// A new list per activity, so beans never share attendee
									// lists.
									alist = new ArrayList<>();
									for (int j = 0; j < attendArray.length(); j++) {

										AttendUserBean attendUserBean = new AttendUserBean();
										JSONObject attendJsonObject = new JSONObject(attendArray.get(j)
												.toString());
										attendUserBean.setStr_enterid(attendJsonObject.getString("ID"));
										attendUserBean.setStr_enterface(attendJsonObject
												.getString("USERFACE"));
										alist.add(attendUserBean);
									}
									aroundActivityBean.setActivityAttendList(alist);
									list_activity.add(aroundActivityBean);

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						aroundActivityAdapter.updateListView(list_activity);
						// 给listview设置adapter
						if (MySharedPreferencesUtils.getChange().equals("2")) {
							leftdrawer.setAdapter(aroundActivityAdapter);
						}
						// Dismissed on every success path; when the call comes from Attendstate,
						// this also closes any progress dialog that is still showing.
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myProcessDialog.dismiss();
						ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * 参加活动(post)
	 * 
	 * @param url
	 * @param activityid
	 * @param count
	 * @param userid
	 */
	public void Attendstate(String url, String activityid, String count, final String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "attend");
		params.addQueryStringParameter("activityid", activityid);
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("count", count);
		Log.i("info", activityid + "  " + userid + "  " + "   " + count);

		HttpUtils http = new HttpUtils();
		// 设置连接超时

		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						// 正在加载中
						myProcessDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myProcessDialog.dismiss();
						ToastUtil.showlong(application, application.getResources().getString(R.string.toast_fail));

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String realuts = jsonObj.getString("realuts");
							// Codes "9", "0", "1" and "3" each get their own toast. Any other
							// value counts as success and reloads the activity list so attend
							// states refresh.
							if ("9".equals(realuts)) {
								ToastUtil.showlong(getActivity(), "操作异常");
							} else if ("0".equals(realuts)) {
								ToastUtil.showlong(getActivity(), "操作失败");
							} else if ("1".equals(realuts)) {
								ToastUtil.showlong(getActivity(), "已报名");
							} else if ("3".equals(realuts)) {
								ToastUtil.showlong(getActivity(), "邀请人数已满");
							} else {
								ToastUtil.showlong(getActivity(), "报名成功");
								// 刷新页面
								getActivity(HttpURL.getAroundActivity, MySharedPreferencesUtils
										.getUserId(), application.getMylocation_y() + "",
										application.getMylocation_x() + "");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Dismissed after every success outcome, before the reload's own reply
						// arrives.
						myProcessDialog.dismiss();
					}
				});
	}
	/**
	 * Login prompt used by the publishing actions and the drawer button: confirm opens
	 * LoginActivity, and cancel just closes the dialog.
	 */
	public void showLoginDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("提示");
		builder.setMessage("您还没有登录,请前往登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getContext(), LoginActivity.class);
				startActivity(intent);
				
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
