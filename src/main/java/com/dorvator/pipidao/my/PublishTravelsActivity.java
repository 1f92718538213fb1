/*
 * Lets a signed-in user compose a travel post from a title, a free-text note, photos and a
 * location, then sends it to the server. Photos live in the static list Bimp.tempSelectBitmap,
 * which GridAdapter shows as thumbnails plus one add-picture cell; the pop-up and gallery screens
 * it opens work on that same list, and onRestart refreshes the grid after them. Coordinates come
 * from continuous AMap fixes until the user picks an address in ChooseAddressActivity, which then
 * overrides them. Publishing encodes each bitmap to a string, joins them with "|" and POSTs them
 * via xUtils HttpUtils. The reply's "realuts" code picks a toast, and success closes the screen.
 */
package com.dorvator.pipidao.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dorvator.pipidao.ChooseAddressActivity;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.utils.BitmaptoStringUtil;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表游记
 */
public class PublishTravelsActivity extends Activity implements OnClickListener, OnCheckedChangeListener, OnItemClickListener {

	private static final String TAG = "PublishTravelsActivity";

	private Button btn_back;// 返回
	private Button btn_publish;// 提交发表
	private EditText et_title;// 游记标题
	private EditText et_des;// 感想随言
	private RadioGroup rg_public;
	private String ispublic;// 是否公开发表
	private PiPiDaoApplication application;// 获得个人信息全局变量

	public MyGridView gridView;// 展示图片选择的GridView
	public static Bitmap bimap;
	private GridAdapter gridAdapter;// 图片选择Adapter
	private MyProcessDialog myProcessDialog;

	private RelativeLayout loaction;
	private TextView addrssTextView;

	private AMapLocationListener mLocationListener;
	/**
	 * Created and started in initView, stopped when an address is chosen, and both stopped and
	 * destroyed in onDestroy.
	 */
	private AMapLocationClient mlocationClient = null;
	private AMapLocationClientOption mLocationOption = null;

	private Intent intent;
	/**
	 * Start at 0.0 and hold whichever coordinates arrived last, from a location fix or from the
	 * chosen address.
	 */
	private double lat_X, lng_Y;
	/**
	 * Stays empty unless ChooseAddressActivity returns an address, so a post made without choosing
	 * one sends an empty address.
	 */
	private String addrss = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishtravels);

		myProcessDialog = new MyProcessDialog(PublishTravelsActivity.this, getResources().getString(R.string.progressdialog));

		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);

		application = (PiPiDaoApplication) getApplicationContext();

		initView();
	}

	private void initView() {
		addrssTextView = (TextView) findViewById(R.id.publishtravels_address);

		loaction = (RelativeLayout) findViewById(R.id.publishtravels_loaction);
		loaction.setOnClickListener(this);
		mLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// Each successful fix (error code 0) sets lat_X and lng_Y. Fixes arrive every 2000 ms
				// until onActivityResult stops them for a chosen address.
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {
						lat_X = amapLocation.getLatitude();// 获取纬度
						lng_Y = amapLocation.getLongitude();// 获取经度

					} else {
						// 定位失败时，可以通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
						Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());

					}
				}
			}
		};

		// 初始化AMapLocationClient
		mlocationClient = new AMapLocationClient(getApplicationContext());
		mlocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		// Continuous high-accuracy fixes every 2000 ms with address data requested and mock
		// locations refused.
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		// 设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mlocationClient.startLocation();

		ispublic = "1";

		btn_back = (Button) findViewById(R.id.publishtravels_btn_back);
		btn_back.setOnClickListener(this);
		btn_publish = (Button) findViewById(R.id.publishtravels_btn_publish);
		btn_publish.setOnClickListener(this);
		et_title = (EditText) findViewById(R.id.publishtravels_et_title);
		et_des = (EditText) findViewById(R.id.publishtravels_et_des);

		gridView = (MyGridView) findViewById(R.id.publishtravels_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(PublishTravelsActivity.this);
		// Starts the background pass that steps Bimp.max up to the list size and refreshes the
		// grid.
		gridAdapter.update();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 底部button
		case R.id.publishtravels_btn_back:
			Log.e(TAG, "publishtravels_btn_back");

			finish();
			break;
		case R.id.publishtravels_btn_publish:
			Log.e(TAG, "publishtravels_btn_publish");

			// An empty stored user id counts as not logged in; the method returns before any field
			// is checked.
			if ("".equals(MySharedPreferencesUtils.getUserId())) {
				ToastUtil.showlong(PublishTravelsActivity.this, getResources().getString(R.string.toast_nologin));
				return;
			}

			String photourl = "";
			String fmurl = "";

			// Checks title, then note, then photo count; the first empty one shows its toast and
			// nothing is sent.
			if (!et_title.getText().toString().equals("")) {
				if (!et_des.getText().toString().equals("")) {

					if (Bimp.tempSelectBitmap.size() > 0) {
						// The dialog goes up before the encoding loop and is dismissed only by the
						// HTTP callbacks.
						myProcessDialog.show();
						// Builds photourl with "|" between entries but none after the last; three
						// photos a, b, c give "a|b|c".
						for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
							if (i == Bimp.tempSelectBitmap.size() - 1) {
								photourl += BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap());
								fmurl += BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(0).getBitmap());
							} else {
								fmurl += BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(0).getBitmap());
								photourl += BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap()) + "|";
							}

						}

						// Coordinates go out as Java double strings, for example "0.0" when
						// neither a fix nor a chosen address has set them.
						publishTravel(HttpURL.publishTravel, MySharedPreferencesUtils.getUserId(), et_title.getText().toString(), et_des
								.getText().toString(), photourl, "0", String.valueOf(lng_Y), String.valueOf(lat_X), addrss);

					} else {
						ToastUtil.showshort(PublishTravelsActivity.this, "请添加照片");
					}
				} else {
					ToastUtil.showshort(PublishTravelsActivity.this, "请输入此刻您的想法");
				}

			} else {
				ToastUtil.showshort(PublishTravelsActivity.this, "请输入标题");
			}
			break;
		case R.id.publishtravels_loaction:
			Intent intent = new Intent(PublishTravelsActivity.this, ChooseAddressActivity.class);
			// Request code 1 is the case onActivityResult handles for the returned address.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 接受地址选择器传回的地址
			// A cancelled picker leaves the current coordinates, the empty address and the running
			// location client as they were.
			if (resultCode == RESULT_OK) {
				// If the picker omits a coordinate, the location stored on the application object
				// is used instead.
				lat_X = data.getDoubleExtra("lat", application.getMylocation_x());
				lng_Y = data.getDoubleExtra("lng", application.getMylocation_y());
				addrss = data.getStringExtra("adstr");
				// Stopping updates keeps later fixes from overwriting the coordinates of the
				// chosen address.
				mlocationClient.stopLocation();
				Log.i("info", lat_X + "位置" + "lng_Y");

				addrssTextView.setText(addrss);

			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		group.getCheckedRadioButtonId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared static photo state so the next instance of this screen starts with no
		// selected photos.
		Bimp.max = 0;
		Bimp.tempSelectBitmap.clear();
		if (null != mlocationClient) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
	}

	@Override
	protected void onRestart() {
		// Re-runs the refresh pass so changes made to Bimp.tempSelectBitmap by the camera, album
		// or gallery screens show up on return.
		gridAdapter.update();
		super.onRestart();
	}

	/**
	 * Shows one thumbnail per selected bitmap followed by an add-picture cell; items and ids are
	 * not used, views are looked up by position only.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Caps the grid at 50 cells; with 3 photos it returns 4, and position 3 is the add
			// cell.
			if (Bimp.tempSelectBitmap.size() == 50) {
				return 50;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_publishtravels_gridview, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_publishtravels_gv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell just past the last photo gets the add-picture icon; lower positions show
			// the bitmap at that index.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 50) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter on the UI thread, so its notifyDataSetChanged calls run on the
		 * main thread even when posted from the loading thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					gridAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * On a worker thread, raises Bimp.max by one per loop and posts a refresh each time until
		 * it equals the list size, then posts a final refresh and ends; with max 0 and 2 photos it
		 * posts three refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.publishtravels_gridview:
			// Tapping the add cell opens the photo-source pop-up; tapping a thumbnail opens
			// GalleryActivity with that photo's index as "ID".
			if (position == Bimp.tempSelectBitmap.size()) {
				getheadPhoto();
			} else {
				Intent intent = new Intent(this, GalleryActivity.class);
				intent.putExtra("position", "1");
				intent.putExtra("ID", position);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发表
	 */
	private void publishTravel(String url, String userid, String name, String info, String photourl, String fmurl, String zbx,
			String zby, String address) {
		// Sends a form-encoded POST with type "addpub" and the post fields as body parameters.
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "addpub");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("name", name);
		params.addBodyParameter("info", info);
		params.addBodyParameter("photourl", photourl);
		params.addBodyParameter("fmurl", fmurl);
		params.addBodyParameter("zbx", zbx);
		params.addBodyParameter("zby", zby);
		params.addBodyParameter("address", address);
		Log.i("图片地址", photourl);
		Log.i("背景图", fmurl);
		HttpUtils http = new HttpUtils();
		// Requests that take more than 10000 ms fail through onFailure.
		http.configTimeout(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					// A reply that is not JSON or lacks "realuts" throws here; the catch logs it
					// and the dialog is still dismissed below.
					String realuts = new JSONObject(json).getString("realuts");

					// "2" shows success and closes the screen; "1", "9" and "0" each show their
					// own toast and keep the form open; any other value shows nothing.
					if ("2".equals(realuts)) {// 发表成功
						ToastUtil.showlong(PublishTravelsActivity.this, "发表成功");
						finish();

					} else if ("1".equals(realuts)) {// 该用户同名的发布已经存在
						ToastUtil.showlong(PublishTravelsActivity.this, "该用户同名的发布已经存在");
					} else if ("9".equals(realuts)) {
						ToastUtil.showlong(PublishTravelsActivity.this, "操作异常");
					} else if ("0".equals(realuts)) {
						ToastUtil.showlong(PublishTravelsActivity.this, "操作失败");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Runs after the try/catch, so the dialog closes whatever the reply contains.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// Network errors and timeouts dismiss the dialog and show the generic failure
				// toast, leaving the form as entered.
				myProcessDialog.dismiss();
				ToastUtil.showlong(PublishTravelsActivity.this, getResources().getString(R.string.toast_fail));
			}
		});

	}

	/**
	 * Shows a bottom pop-up offering camera, album or cancel; the focusable pop-up with a
	 * background drawable and outside touch enabled closes on taps outside it, and each button
	 * closes it and clears the slide-in animation.
	 */
	private void getheadPhoto() {
		// 实例化PopupWindow
		final PopupWindow pop_buttom = new PopupWindow(this);
		// 把需要的layout视图文件加载到View对象中
		View view = this.getLayoutInflater().inflate(R.layout.popupwindow_bottom_headphoto, null);

		final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.pop_bottom_headphoto_ll_popup);
		// 设置宽高
		pop_buttom.setWidth(LayoutParams.MATCH_PARENT);
		pop_buttom.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置背景
		pop_buttom.setBackgroundDrawable(new BitmapDrawable());
		// 设置焦点获取
		pop_buttom.setFocusable(true);
		// 点击外部启用事件，比如使弹窗窗体消失
		pop_buttom.setOutsideTouchable(true);

		// 把视图放入PopupWindow对象中
		pop_buttom.setContentView(view);
		// Slides the button panel in from the translate_in animation as the pop-up appears.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_in));
		View parentView = getLayoutInflater().inflate(R.layout.activity_personaldata, null);

		// 显示位置
		pop_buttom.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

		// Tapping the dimmed area around the panel closes the pop-up without choosing a source.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.pop_bottom_headphoto_parent);
		Button btn_camera = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_camera);
		Button btn_local = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_local);
		Button btn_cancel = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_cancel);

		// 各功能按钮的点击事件
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();

			}

		});
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Camera and album screens are started without a result; what they add to the list
				// is picked up when onRestart refreshes the grid.
				intent = new Intent(PublishTravelsActivity.this, UseCameraActivity.class);
				startActivity(intent);
				pop_buttom.dismiss();
				ll_popup.clearAnimation();

			}

		});
		btn_local.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishTravelsActivity.this, AlbumActivity.class);
				startActivity(intent);
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}
}
