/*
 * Collects a group gathering's time, place, range and advance detection time, checks them and
 * posts them to a server. onCreate reads extras from the launching Intent, prefilling the form
 * when all four are present. It then starts a Timer that posts 0 or 1 to a Handler to disable or
 * enable the submit button. It also asks the server whether the group already has an open
 * gathering, which sets jhflag and may fill lat and lng. Choosing a place launches
 * ChooseAddressActivity and onActivityResult stores its coordinates; submitting runs the onClick
 * checks, then checkForNumber, which calls makeClump and binds AlarmService.
 */
package com.dorvator.pipidao;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  集合activity
 */
@SuppressWarnings("deprecation")
public class ClumpActivity extends FragmentActivity implements View.OnClickListener{

	private Button submitForClump;
	private TextView startFindTime,clumpTime,clumpPlace,clumpRange;
	private LinearLayout back;
	
	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there; the Timer thread posts
	 * what codes to it instead of touching the button itself.
	 */
	private Handler handler;
	
	/**
	 * Both are reset each time showDateTime opens and are joined into datetime when the dialog is
	 * confirmed.
	 */
	private String datePart,timePart;
	/**
	 * Taken once in onCreate, so the time picker starts at the activity's creation time rather
	 * than the moment the dialog opens.
	 */
	private Calendar calendar;
	private String datetime;
	
	/**
	 * Null until ChooseAddressActivity returns or the open-gathering check fills them; if either
	 * is still null at submit, onClick goes to AppealActivity instead of calling checkForNumber.
	 */
	private Double lat,lng;//经纬度
	private String groupId;
	/**
	 * Assigned only in MyServiceConnection.onServiceConnected, after a submit has bound
	 * AlarmService.
	 */
	private AlarmService alarmService;
	/**
	 * Non-null only after a submit has bound AlarmService; onDestroy uses this to decide whether
	 * to unbind.
	 */
	private MyServiceConnection conn;
	/**
	 * These four extras prefill the form only when all of them are non-null.
	 */
	private String clumpTimeStr;
	private String clumpPlaceStr;
	private String rangeStr;
	private String alarmTimeStr;
	private String TAG="ClumpActivity";
	/**
	 * Snapshots of the form text, taken when submit is pressed.
	 */
	private String jihe_didian;
	private String jihe_fanwei;
	private String time;

	private String tiqian_time;
	/**
	 * Set from the open-gathering check; picks the screen the back button goes to.
	 */
	private boolean jhflag;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clump_activity);
		clumpTime=(TextView) findViewById(R.id.clumpTime);
		clumpTime.setOnClickListener(this);
		clumpRange=(TextView) findViewById(R.id.clumpRange);
		clumpRange.setOnClickListener(this);
		clumpPlace=(TextView) findViewById(R.id.clumpPlace);
		clumpPlace.setOnClickListener(this);
		startFindTime=(TextView) findViewById(R.id.startFindTime);
		startFindTime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				if (!TextUtils.isEmpty(s.toString())) {
					startFindTime.setCursorVisible(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		 submitForClump=(Button) findViewById(R.id.submitForClump);
		 submitForClump.setOnClickListener(this);
		 back=(LinearLayout) findViewById(R.id.back);
		 back.setOnClickListener(this);
		 calendar=Calendar.getInstance();
		 // groupId is later sent to the server as the hxid parameter.
		 groupId=this.getIntent().getStringExtra("groupId");
		clumpTimeStr=this.getIntent().getStringExtra("clumpTime");
		clumpPlaceStr=this.getIntent().getStringExtra("clumpPlace");
		rangeStr=this.getIntent().getStringExtra("range");
		alarmTimeStr=this.getIntent().getStringExtra("alarmTime");
		//从消息跳转过来 
		if(clumpTimeStr!=null&&clumpPlaceStr!=null&&rangeStr!=null&&alarmTimeStr!=null){
			// If any of the four extras is missing, none are applied and the form starts empty.
			clumpTime.setText(clumpTimeStr);
    		clumpPlace.setText(clumpPlaceStr);
    		clumpRange.setText(rangeStr);
    		startFindTime.setText(alarmTimeStr);
		}
		// what 0 disables and greys the submit button; what 1 enables it and makes its text white;
		// other codes are ignored.
		handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
	                case 0:
	        			submitForClump.setEnabled(false);
	        			submitForClump.setTextColor(getResources().getColor(R.color.gray));
	                    break;
	                case 1:
	                	submitForClump.setEnabled(true);
	    				submitForClump.setTextColor(getResources().getColor(R.color.white));
	                    break;
	                default:
	                    break;
                }
            }
        };

    	// The first check runs after 1000 ms, then every 2000 ms, on the Timer's own thread.
    	Integer period = 2000;  
    	timer = new Timer();  
    	timer.schedule(new TimerTask() {
    		@Override  
    		public void run() {  
    			// The button is enabled only when all four fields are non-empty and range and
    			// advance time are digits only, e.g. "500" and "10" enable it while "1.5" or "10m"
    			// disable it.
    			if("".equals(clumpTime.getText().toString())||"".equals(clumpRange.getText().toString())||"".equals(clumpPlace.getText().toString())
    					||"".equals(startFindTime.getText().toString())||!clumpRange.getText().toString().matches("[0-9]+")||
    					!startFindTime.getText().toString().matches("[0-9]+")){
        			handler.sendEmptyMessage(0);
    			} else {
        			handler.sendEmptyMessage(1);
    			}
    		}  
    	}, 1000, period);
    	
    	//检查集合 是否开启
    	ifClumpIsOpen(HttpURL.putClump, groupId);
				
	}
	/**
	 * Shows a dialog with a date picker and a 24-hour time picker and, on confirm, writes the
	 * combined value into tv.
	 */
	private void showDateTime(final TextView tv) {
    	// 日期选择时清空datePart timePart
    	datetime = "";
    	datePart = "";
    	timePart = "";

        LayoutInflater inflater = LayoutInflater.from(ClumpActivity.this);
        View dialog_layout = inflater.inflate(R.layout.time_layout, null);
        final DatePicker datePicker = (DatePicker) dialog_layout.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) dialog_layout.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Seeds timePart from the picker's current time so that confirming without touching the time
        // still yields a time part. Minutes are zero-padded but hours are not, e.g. 9 and 5 give "
        // 9:05".
        int minute = timePicker.getCurrentMinute();
        timePart = "  " + timePicker.getCurrentHour() + ":"
                + (minute < 10 ? ("0" + minute) : minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
               
                // Keeps the same format as the seeded value whenever the user moves the time
                // picker.
                timePart = "  " + hourOfDay + ":" +
                        (minute < 10 ? ("0" + minute) : minute);
            }
        });

        //隐藏DatePicker年份
        try {
            // Hides the year by looking up private fields named mYearPicker or mYearSpinner;
            // getDeclaredFields sees only fields declared on the picker's own class, so if neither
            // name exists there, nothing is hidden.
            Field[] fields = datePicker.getClass().getDeclaredFields();

            for (Field field : fields) {
                if (field.getName().equals("mYearPicker")
                        || (field.getName().equals("mYearSpinner"))) {
                    field.setAccessible(true);
                    Object yearPicker = field.get(datePicker);
                    ((View) yearPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            // Reflection errors are only logged; the dialog is still shown, with the year visible.
            Log.d("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d("ERROR", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("ERROR", e.getMessage());
        }


        AlertDialog alertDialog = new AlertDialog.Builder(ClumpActivity.this)
                .setTitle("选择时间")
                .setView(dialog_layout)

                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months start at 0, so one is added, and no part is
                        // zero-padded: month index 2 and day 5 end in "-3-5", and datetime then
                        // joins timePart with its two leading spaces.
                        datePart = (datePicker.getYear()) + "-"
                                + (datePicker.getMonth() + 1) + "-"
                                + datePicker.getDayOfMonth();
                        datetime = datePart + timePart;
                        
                        //结束时间不能小于开始时间
                		if(clumpTime.getText().toString().equals("")){
                			// onClick clears clumpTime before opening this dialog for it, so
                			// choosing the gathering time takes this branch and sets the text
                			// without comparing.
                			tv.setText(datetime);
                			Log.e(TAG, "datetime="+datetime);
                			dialog.dismiss();
                		} else {
                            // The new value must be strictly after clumpTime; an equal or earlier
                            // time shows a toast and tv is left unchanged.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
                            Date startDate;
							try {
								startDate = df.parse(clumpTime.getText().toString());
	                            Date endDate = df.parse(datetime); 
	                            if(endDate.after(startDate)){
	                    			tv.setText(datetime);
	                    			Log.e(TAG, "datetime="+datetime);
	                    			dialog.dismiss();
	                            } else {
	                        		ToastUtil.showlong(ClumpActivity.this, "结束时间不能小于开始时间");
	                            }
								
							} catch (ParseException e) {
								// A value that fails to parse is only printed, and tv is left
								// unchanged.
								e.printStackTrace();
							}  
                		}
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();

    }
	/**
	 * Offers 100, 500 or a custom value; the custom EditText text is copied as typed, so
	 * non-numeric input is caught only by the timer and checkForNumber.
	 */
	private void showClumpRange(){
		final String[] arr={"100","500","自定义"};
	    AlertDialog.Builder builder=new AlertDialog.Builder(ClumpActivity.this);
	    builder.setItems(arr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			if("自定义".equals(arr[which])){
				dialog.dismiss();
				final EditText ed=new EditText(ClumpActivity.this);
				 new AlertDialog.Builder(ClumpActivity.this).setTitle("请输入集合范围")
				 .setView(ed).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
							clumpRange.setText(ed.getText());
							dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}else{
				dialog.dismiss();
				clumpRange.setText(arr[which]);
				}		
			}
		}).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
				// With jhflag set, it opens JHAppealActivity with CLEAR_TOP and passes the
				// coordinates as strings; String.valueOf on a null Double gives "null". finish
				// then runs in both branches.
				if(jhflag){
					Intent back = new Intent(ClumpActivity.this,JHAppealActivity.class);
					back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					back.putExtra("groupId", groupId);
					back.putExtra("lat", String.valueOf(lat));
					back.putExtra("lng", String.valueOf(lng));
					startActivity(back);
				}else{
					finish();
				}
			finish();
			break;
		case R.id.clumpTime:
			// Each picker clears its field first, so the timer greys out submit on its next tick
			// until a new value is chosen.
			clumpTime.setText("");
			showDateTime(clumpTime);
			break;
		case R.id.clumpRange:
			clumpRange.setText("");
			showClumpRange();
			break;
		case R.id.clumpPlace:
			clumpPlace.setText("");
			Intent intent=new Intent(ClumpActivity.this,ChooseAddressActivity.class);
			// Request code 1 is the only one onActivityResult handles.
			startActivityForResult(intent,1);
			break;
		case R.id.submitForClump:
			//1.集合时间
			 time=clumpTime.getText().toString();
			//2.提前集合时间
			 tiqian_time=startFindTime.getText().toString();
			//3.集合地点
			 jihe_didian=clumpPlace.getText().toString();
			//4.集合范围
			 jihe_fanwei=clumpRange.getText().toString();
			// Fields are checked in this order; the first empty one shows a toast and stops the
			// submit.
			if(TextUtils.isEmpty(time)){
				 Toast.makeText(this, "请选择集合时间", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(tiqian_time)) {
				 Toast.makeText(this, "请选择提前集合时间", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(jihe_didian)) {
				 Toast.makeText(this, "请选择集合地点", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(jihe_fanwei)) {
				 Toast.makeText(this, "请选择集合范围", Toast.LENGTH_SHORT).show();
				break;
			}
			Log.i("集合中心点跳转", "设置最终提交的lat_img=="+lat);
			Log.i("集合中心点跳转", "设置最终提交的long_img=="+lng);
			//没有选择地点坐标时返回AppealActivity
			if(lat==null||lng==null){
				Intent inte=new Intent(ClumpActivity.this,AppealActivity.class);
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				inte.putExtra("groupId", groupId);
				// Unlike the other intents, these extras are Double objects, not strings.
				inte.putExtra("lat", lat);
				inte.putExtra("lng", lng);
				startActivity(inte);
				finish();
				break;
			}
				// Reached only with both coordinates non-null, which checkForNumber relies on when
				// it calls toString on them.
				checkForNumber();
			break;
		default:
			break;
		}
	}

	/**检查群组中 是否有已开启的集合
	 *
	 * @param url
	 * @param hxid
	 */
	private void ifClumpIsOpen (String url,String hxid) {
		// Posts type=details and hxid with a 10-second timeout. A "9" result shows a toast, "3"
		// sets jhflag, and any other value is read as an array: an empty array clears jhflag,
		// while a non-empty one sets it and takes ZBX and ZBY from the first element as lat and
		// lng.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");
	    params.addQueryStringParameter("hxid", hxid);
	    HttpUtils http = new HttpUtils();
	    http.configTimeout(10000);//网络请求的超时时间
		http.send(HttpRequest.HttpMethod.POST,
				url,
			    params,
			     new RequestCallBack<String>() {
			        // Failures are ignored, so jhflag stays false and lat/lng keep their previous
			        // values.
			        @Override
			        public void onFailure(HttpException exception, String arg1) {
			        }
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String results = jsonObj.getString("realuts");
							//异常为9
							if ("9".equals(results)) {
								ToastUtil.showlong(ClumpActivity.this, "操作异常");
							} else {
								if("3".equals(results)){
									jhflag = true;
								}else{
									JSONArray array = jsonObj.getJSONArray("realuts");
									if(array.length() == 0 || array == null){
										jhflag = false;
									}else{
										jhflag = true;
										lat = array.getJSONObject(0).getDouble("ZBX");
										lng = array.getJSONObject(0).getDouble("ZBY");
									}
									
								}
							}
						} catch (JSONException e) {
							// A malformed response is only printed; jhflag and the coordinates are
							// left as they were.
							e.printStackTrace();
						}
			        }

			      });
	
	}
	/**
	 * 创建集合
	 * @param url
	 * @param hxid
	 * @param place
	 * @param clumpDate
	 * @param clumpRange
	 * @param findTime
	 * @param zbx 坐标
	 * @param zby
	 * @param userid
	 */
	private void makeClump(String url,String hxid,final String place,String clumpDate,String clumpRange,String findTime,String zbx,String zby,String userid){
  
		// Sends every form value as a query parameter on a POST, with groupId as hxid and the
		// coordinates as decimal strings.
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("type", "addassembled");
		params.addQueryStringParameter("hxid", groupId);
		params.addQueryStringParameter("place", place);
		params.addQueryStringParameter("assembdate", clumpDate);
		params.addQueryStringParameter("confines", clumpRange);
		params.addQueryStringParameter("time", findTime);
		params.addQueryStringParameter("zbx", zbx);
		params.addQueryStringParameter("zby", zby);
		params.addQueryStringParameter("userid", userid);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);//网络请求的超时时间
		http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				// A network failure or timeout shows a toast and leaves the form as it is.
				Log.e(TAG+"290", "onFailure");
				ToastUtil.showlong(ClumpActivity.this, getResources().getString(R.string.toast_fail));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String resultString = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(resultString);
					String result = jsonObj.getString("realuts");
					// "9" and "0" only show a toast. "2" stores "1" under sp_clump, opens
					// ShowClumpActivity with groupId and the coordinates as strings, and finishes.
					// Any other value does nothing.
					if("9".equals(result)){
						ToastUtil.showlong(ClumpActivity.this, "操作异常");
					}
					else if("0".equals(result)){
						ToastUtil.showlong(ClumpActivity.this, "操作失败");
					}
					else if("2".equals(result)){

						ToastUtil.showlong(ClumpActivity.this, "操作成功");
						MySharedPreferencesUtils.put("sp_clump", "1");
					//跳到查看集合页
					Intent intent=new Intent(ClumpActivity.this,ShowClumpActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("lat", String.valueOf(lat));
					intent.putExtra("lng", String.valueOf(lng));
					startActivity(intent);
					finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});                
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1 is handled; after a cancel the place field stays empty,
		// because onClick cleared it, and lat/lng keep their old values.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				Bundle bundle=data.getExtras();
				String adstr=bundle.getString("adstr");
				String deladdress=bundle.getString("deladdress");
				// A non-empty deladdress is added in parentheses, e.g. "A" and "B" give "A(B)"; an
				// empty one leaves adstr unchanged.
				if(!deladdress.equals("")){
					adstr+="("+deladdress+")";
				}else{
					adstr+=deladdress;
				}
				// Bundle.getDouble returns 0.0 for a missing key, so after any successful return
				// lat and lng are non-null.
				lat=bundle.getDouble("lat");
				lng=bundle.getDouble("lng");	

				clumpPlace.setText(adstr);	
				break;
				}
			break;
		}
	}
	/**
	 *集合界面的提交
	 */
	private void checkForNumber(){
		// Both fields must be one or more ASCII digits before anything is sent.
		if(clumpRange.getText().toString().matches("[0-9]+")&&startFindTime.getText().toString().matches("[0-9]+")){
			if(!"".equals(clumpRange.getText().toString())&&!"".equals(startFindTime.getText().toString())){

				//联网放入集合信息
				makeClump(HttpURL.putClump, groupId, clumpPlace.getText().toString(), clumpTime.getText().toString(), clumpRange.getText().toString(),
						startFindTime.getText().toString(), lat.toString(), lng.toString(), MySharedPreferencesUtils.getUserId());
			    
	
				//开启集合提醒服务
				Log.e(TAG+"386", "MySharedPreferences.getClumpNotifition()= "+MySharedPreferencesUtils.getClumpNotifition());
	        	// Binding starts right after makeClump's request is sent, without waiting for its
	        	// response. Each submit makes a new connection, and onDestroy unbinds only the
	        	// latest one.
	        	conn = new MyServiceConnection();
	        	Intent intent = new Intent(this,AlarmService.class);
	        	// BIND_AUTO_CREATE starts AlarmService if needed. alarmService is assigned later
	        	// in onServiceConnected.
	        	bindService(intent, conn, BIND_AUTO_CREATE);
			} else { 
					new AlertDialog.Builder(ClumpActivity.this).setTitle("警告").setIcon(R.drawable.em_login_error_icon)
						.setMessage("开始检测时间和集合范围必须为数字！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					}).show();
			} 

		}else{ 
			// Shown when the range or the advance time contains anything but digits.
			new AlertDialog.Builder(ClumpActivity.this).setTitle("警告").setIcon(R.drawable.em_login_error_icon)
				.setMessage("开始检测时间和集合范围必须为数字！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			}).show();
	} 
	}
	/**
	 * Receives AlarmService's binder, which must be an AlarmService.MsgBinder for the cast to
	 * work; on disconnect alarmService keeps its last value.
	 */
	class MyServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			alarmService = ((AlarmService.MsgBinder)service).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background checks so that no more messages reach the handler after the
		// activity is gone.
		timer.cancel();
		if (conn != null) unbindService(conn);
   	}
	
}
