/*
 * Lets the user create a new activity or edit an existing one. Start and end times come from
 * date/time picker dialogs, and address and price come back from two child screens through
 * onActivityResult. The "update" extra read in onCreate chooses the mode; in edit mode the intent
 * extras fill in the form and supply the activity id and coordinates. Pressing add checks the
 * fields in a fixed order, then posts every value as query parameters through xUtils HttpUtils to
 * either an update URL or a create URL. The "realuts" code in the server's JSON reply decides
 * whether only a toast is shown or the screen also closes.
 */
package com.dorvator.pipidao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form views, picker results and time formats are kept as instance state because the click
 * handlers, dialog callbacks and onActivityResult read and write them between separate user
 * actions.
 */
public class AddActivity_Activity extends Activity implements View.OnClickListener {
	private Button back;
	private Button add;
	private EditText name;
	private TextView starttime;
	private TextView endtime;
	private TextView price;
	private TextView address;
	private TextView number;
	private EditText content;
	/**
	 * Detailed address, province and city are set only when the address picker returns RESULT_OK,
	 * so until then they hold null and are passed on that way to both request methods.
	 */
	private String deladdress;
	private String provice;
	private String city;
	/**
	 * Longitude and latitude. In edit mode they start from the intent extras (0 when absent), and
	 * the address picker overwrites them; they are sent as "zbx" and "zby".
	 */
	private double lng;
	private double lat;
	/**
	 * Holds the start-time text built in the start picker's confirm handler, which shows it in the
	 * start field.
	 */
	private StringBuffer start;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Captured once in onCreate, so the start-time check compares against the moment the screen
	 * opened, not the moment the time is picked.
	 */
	private Date curdata;
	private String data, pricestr;
	private String updateString = "";
	private Intent intent;
	/**
	 * Parses both freshly picked times and the start field's text, so the end-time check depends
	 * on the start field holding a string this pattern can read.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat df;
	/**
	 * Activity id taken from the intent in edit mode; it stays empty when creating, and only the
	 * update request sends it.
	 */
	private String idString = "";

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_activity_);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The equals call runs directly on the "update" string, so the launching intent must carry
		// extras with an "update" entry; "1" means edit and any other value means create.
		Bundle bundle = getIntent().getExtras();
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		curdata = new Date(System.currentTimeMillis());// 获取当前时间
		data = simpleDateFormat.format(curdata);
		// initView must run before the edit branch because the prefill calls setText on the views
		// it looks up.
		initView();
		if (bundle.getString("update").equals("1")) {
			// 编辑活动
			updateString = getIntent().getStringExtra("update");
			Log.i("活动名", getIntent().getStringExtra("name"));
			idString = getIntent().getStringExtra("id");
			// Only coordinates are restored from the intent; province, city and detailed address
			// are not among the extras read, so they stay null unless the user picks an address
			// again.
			lat = getIntent().getDoubleExtra("lat", 0);
			lng = getIntent().getDoubleExtra("lng", 0);
			// 初始化信息
			name.setText(getIntent().getStringExtra("name"));
			address.setText(getIntent().getStringExtra("address"));
			content.setText(getIntent().getStringExtra("info"));
			starttime.setText(getIntent().getStringExtra("starttime"));
			endtime.setText(getIntent().getStringExtra("endtime"));
			number.setText(getIntent().getStringExtra("enter"));
			price.setText(getIntent().getStringExtra("price"));
		}
	}

	/**
	 * Binds the views and registers this activity as click listener for back, add, address, start,
	 * end and price; name, number and content are typed directly and need no listener.
	 */
	private void initView() {
		back = (Button) findViewById(R.id.add_activity_btn_back);
		back.setOnClickListener(this);

		name = (EditText) findViewById(R.id.addactivity_nameedit);
		address = (TextView) findViewById(R.id.addactivity_adress);
		address.setOnClickListener(this);
		content = (EditText) findViewById(R.id.addactivity_contentedit);
		starttime = (TextView) findViewById(R.id.addActivity_starttime);
		starttime.setOnClickListener(this);
		endtime = (TextView) findViewById(R.id.addActivity_endtime);
		endtime.setOnClickListener(this);
		number = (TextView) findViewById(R.id.addactivity_numberedit);
		price = (TextView) findViewById(R.id.addactivity_price);
		price.setOnClickListener(this);

		add = (Button) findViewById(R.id.add_activity_add);
		add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch handles one view id. Only the add branch sends a request; the time branches
		// open dialogs and the address and price branches open child screens.
		switch (v.getId()) {
		case R.id.add_activity_btn_back:
			finish();
			break;
		case R.id.add_activity_add:
			// Validation stops at the first empty field in the order name, start, end, address,
			// number, price, content, and shows one dialog for it. Trim makes whitespace-only
			// input count as empty. Only when all seven pass is the "update" extra read again from
			// the intent to choose the update or the create request.
			if(name.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入活动名称");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else if(starttime.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入活动开始时间");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else if(endtime.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入活动结束时间");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else if(address.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入活动地址");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else if(number.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入参加人数");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else if(price.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入活动费用");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else if(content.getText().toString().trim().equals("")){
				AlertDialog.Builder builder=new AlertDialog.Builder(AddActivity_Activity.this);
				builder.setMessage("请输入活动内容");
				builder.setTitle("提示");
				builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}else{
				// The request runs asynchronously; the screen closes once the server reports success,
				// so a failed save leaves the input in place.
				if (getIntent().getStringExtra("update").equals("1")) {
					// 编辑活动
					updatdeactivity(HttpURL.updateactivity, idString,
							name.getText().toString(), content.getText()
							.toString(), number.getText().toString(),
							price.getText().toString(), starttime
							.getText().toString(), endtime
							.getText().toString(), address
							.getText().toString(), deladdress,
							provice, city, String.valueOf(lng),
							String.valueOf(lat));
				} else {
					// 新建活动
					addActivity(HttpURL.getAroundActivity, name.getText().toString(),
							content.getText().toString(), number.getText()
							.toString(), price.getText().toString(),
							starttime.getText().toString(), endtime.getText()
							.toString(), address.getText().toString(),
							deladdress, provice, city, String.valueOf(lng),
							String.valueOf(lat),
							MySharedPreferencesUtils.getUserId());
				}
			}
			break;
		case R.id.addActivity_starttime:
			// The dialog opens preset to today's date and the current hour, while the minute
			// always starts at a fixed 12.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View view = View.inflate(this,
					R.layout.item_date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view
					.findViewById(R.id.time_picker);
			builder.setView(view);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					null);

			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(12);
			builder.setTitle("选取起始时间");
			builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 设置日期格式
					start = new StringBuffer();
					// getMonth() is zero-based, hence the +1, so month index 0 becomes "01". Hour
					// and minute are appended without padding, so minute 5 appears as "5".
					start.append(String.format("%d-%02d-%02d",
							datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()));
					start.append("  ");
					start.append(timePicker.getCurrentHour()).append(":")
					.append(timePicker.getCurrentMinute());
					
					try {
						// A start earlier than the moment the screen opened clears the field and
						// shows a toast. A ParseException is only printed and leaves the field as
						// it was.
						Date startDate=df.parse(start.toString());
						if (startDate.before(curdata)) {
							starttime.setText("");
							ToastUtil.showlong(AddActivity_Activity.this, "开始时间不能早于当前时间");
						}else{
							starttime.setText(start);
							starttime.requestFocus();
							dialog.cancel();						
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});

			builder.create().show();
			break;
		case R.id.addActivity_endtime:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			final View view1 = View.inflate(this,
					R.layout.item_date_time_dialog, null);
			final DatePicker datePicker1 = (DatePicker) view1
					.findViewById(R.id.date_picker);
			final TimePicker timePicker1 = (TimePicker) view1
					.findViewById(R.id.time_picker);
			builder1.setView(view1);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(System.currentTimeMillis());
			datePicker1.init(cal1.get(Calendar.YEAR),
					cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH),
					null);

			timePicker1.setIs24HourView(true);
			timePicker1.setCurrentHour(cal1.get(Calendar.HOUR_OF_DAY));
			timePicker1.setCurrentMinute(12);
			builder1.setTitle("选取结束时间");
			builder1.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 设置日期格式
					StringBuffer sb=new StringBuffer();
					sb.append(String.format("%d-%02d-%02d",
							datePicker1.getYear(), datePicker1.getMonth() + 1,
							datePicker1.getDayOfMonth()));
					sb.append("  ");
					sb.append(timePicker1.getCurrentHour()).append(":")
					.append(timePicker1.getCurrentMinute());
					try {
						// The start field is parsed first, so an end time is accepted only after a
						// start time is set: empty start text throws ParseException, which is only
						// printed, and the end field keeps its old text.
						Date startDate=df.parse(starttime.getText().toString());
						Date endDate=df.parse(sb.toString());

						// before() is strict, so an end equal to the start is accepted and only a
						// strictly earlier end is rejected.
						if (endDate.before(startDate)) {
							endtime.setText("");
							ToastUtil.showlong(AddActivity_Activity.this, "开始时间不能大于结束时间");
						}else{
							endtime.setText(sb);
							endtime.requestFocus();
							dialog.cancel();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});

			builder1.create().show();
			break;

		// Request code 1 opens the address picker and 2 opens the price picker. onActivityResult
		// uses the same codes to tell the results apart, and both branches reuse the intent field.
		case R.id.addactivity_adress:
			intent = new Intent(AddActivity_Activity.this,
					ChooseAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.addactivity_price:
			intent = new Intent(AddActivity_Activity.this,
					ChoosePriceActivity.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as the user backing out of a picker, leave the fields
		// and stored location untouched.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// 返回地址信息
				lat = data.getDoubleExtra("lat", 0);// 纬度
				lng = data.getDoubleExtra("lng", 0);// 经度
				provice = data.getStringExtra("provice");// 省
				city = data.getStringExtra("city");// 市
				deladdress = data.getStringExtra("deladdress");// 详细地址

				String adString = data.getStringExtra("adstr");
				// The visible address joins the picker's "adstr" with the detailed address in
				// parentheses, e.g. "A(B)". That combined text is what validation checks and what
				// is sent as "address", while deladdress is also sent separately.
				address.setText(adString + "(" + deladdress + ")");
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				// The picker's price string is shown as returned and later sent unchanged as the
				// "price" parameter.
				pricestr = data.getStringExtra("price");
				price.setText(pricestr);
			}
			break;
		}

	}

	// 新建活动
	public void addActivity(String url, String name, String info,
			String count, String price, String startdate, String enddate,
			String address, String deladdress, String provice, String city,
			String zbx, String zby, String userid) {

		// Every value travels as a query-string parameter on the POST. The "type" value names the
		// server operation, here "addactivity", and the creating user's id from shared preferences
		// is added last.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "addactivity");
		// 添加请求参数
		params.addQueryStringParameter("name", name);// 活动名字
		params.addQueryStringParameter("info", info);// 活动简介
		params.addQueryStringParameter("count", count);// 参加人数
		params.addQueryStringParameter("price", price);// 活动费用
		params.addQueryStringParameter("startdate", startdate);// 活动起始日期
		params.addQueryStringParameter("enddate", enddate);// 活动结束日期
		params.addQueryStringParameter("address", address);// 活动地址
		params.addQueryStringParameter("deladdress", deladdress);// 详细地址
		params.addQueryStringParameter("provice", provice);// 省份
		params.addQueryStringParameter("city", city);// 城市
		// zbx carries the longitude string and zby the latitude string, matching the
		// String.valueOf(lng) and String.valueOf(lat) arguments passed in.
		params.addQueryStringParameter("zbx", zbx);// 经度
		params.addQueryStringParameter("zby", zby);// 纬度
		params.addQueryStringParameter("userid", userid);// 用户id
		Log.i("info", zbx + "    " + zby);

		HttpUtils http = new HttpUtils();
		// 10 * 1000 ms gives a 10-second timeout. Failures and timeouts show a message.
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Covers connection errors and timeouts alike. The form keeps its contents, so the
				// user can press add again to retry.
				ToastUtil.showlong(AddActivity_Activity.this, getResources().getString(R.string.toast_fail));
			}

			// 返回的json
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;

				// A body that is not valid JSON, or one without a "realuts" string, throws
				// JSONException. The exception is only printed, so no toast appears and the screen
				// stays open.
				try {
					JSONObject jsonObject = new JSONObject(json);
					String realut = jsonObject.getString("realuts");
					// Code "9" gives no feedback here and "0" reports failure. Any other value
					// counts as success, which shows a toast and closes the screen.
					if ("9".equals(realut)) {
						
					} else {
						if ("0".equals(realut)) {
							ToastUtil.showlong(AddActivity_Activity.this, "操作失败");
						} else {
							ToastUtil.showlong(AddActivity_Activity.this, "成功");
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 更新活动
	private void updatdeactivity(String url, String id, String name,
			String info, String count, String price, String starttime,
			String endtime, String address, String deladdress, String provice,
			String city, String zbx, String zby) {

		// Sends the same form fields as addActivity, but with "type" set to "updateactiv" and the
		// activity id under "activityid" instead of a user id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "updateactiv");
		// 添加请求参数
		params.addQueryStringParameter("activityid", id);// 活动id
		params.addQueryStringParameter("name", name);// 活动名字
		params.addQueryStringParameter("info", info);// 活动简介
		params.addQueryStringParameter("count", count);// 参加人数
		params.addQueryStringParameter("price", price);// 活动费用
		params.addQueryStringParameter("startdate", starttime);// 活动起始日期
		params.addQueryStringParameter("enddate", endtime);// 活动结束日期
		params.addQueryStringParameter("address", address);// 活动地址
		params.addQueryStringParameter("deladdress", deladdress);// 详细地址
		params.addQueryStringParameter("provice", provice);// 省份
		params.addQueryStringParameter("city", city);// 城市
		params.addQueryStringParameter("zbx", zbx);// 经度
		params.addQueryStringParameter("zby", zby);// 纬度
		Log.i("编辑活动", id + name + info + count + price);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showlong(AddActivity_Activity.this, getResources().getString(R.string.toast_fail));
			}

			// 返回的json
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;

				try {
					JSONObject jsonObject = new JSONObject(json);
					String realut = jsonObject.getString("realuts");
					// Unlike addActivity, code "9" shows an error toast here. "0" and all other
					// values are handled the same way as when creating.
					if ("9".equals(realut)) {
						ToastUtil.showlong(AddActivity_Activity.this, "操作异常");
					} else {
						if ("0".equals(realut)) {
							ToastUtil.showlong(AddActivity_Activity.this, "操作失败");
						} else {
							ToastUtil.showlong(AddActivity_Activity.this, "成功");
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
