/*
 * Lets a guide edit their profile fields and photos, then posts them to the server. onCreate reads
 * a MyGuideBean from the "guidedata" extra and fills the form from it. The photo grid is driven by
 * the shared static Bimp.tempSelectBitmap list, which the album and gallery screens opened from
 * the grid work on; the grid is refreshed in onRestart when those screens return. On save, each
 * selected bitmap is encoded to a string, the strings are joined with "|", and they are sent with
 * the text fields in one POST; a success reply closes the screen. onDestroy resets Bimp.max and
 * clears the list, so the next screen starts with no photos.
 */
package com.dorvator.pipidao.my;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.bean.MyGuideBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.utils.BitmaptoStringUtil;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 修改导游资料
 */
public class EditGuideDataActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "EditGuideDataActivity";

	private MyGuideBean myGuideBean;
	private Button btn_back, btn_save;
	private MyGridView gridView;

	private EditGuideDataGridAdapter gridAdapter;

	private EditText et_realname, et_age, et_company, et_ICcard, et_registration, et_zigezheng, et_hobby, et_character,
			et_introduction, et_introduce;
	private TextView tv_birthday;
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editguidedata);
		// The starting intent must carry a parcelable under "guidedata", because initView reads
		// from it straight away.
		myGuideBean = getIntent().getExtras().getParcelable("guidedata");
		// Today's date becomes the initial date of the birthday picker opened by getDate.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Shown when saving starts and dismissed in both network callbacks of submitedit.
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.editguidedata_tv_back);
		btn_back.setOnClickListener(this);

		btn_save = (Button) findViewById(R.id.editguidedata_tv_save);
		btn_save.setOnClickListener(this);

		gridView = (MyGridView) findViewById(R.id.editguidedata_gridview);
		// A transparent selector means a tapped cell shows no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new EditGuideDataGridAdapter(this);
		// Starts the background step that brings Bimp.max up to the list size and redraws the grid
		// along the way.
		gridAdapter.update();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

		et_realname = (EditText) findViewById(R.id.editguidedata_et_name);
		et_realname.setText(myGuideBean.getStr_realname());
		tv_birthday = (TextView) findViewById(R.id.editguidedata_tv_birthday);
		tv_birthday.setOnClickListener(this);
		tv_birthday.setText(myGuideBean.getStr_birthday());
		et_age = (EditText) findViewById(R.id.editguidedata_et_age);
		et_age.setText(myGuideBean.getStr_age());
		et_company = (EditText) findViewById(R.id.editguidedata_et_company);
		et_company.setText(myGuideBean.getStr_company());
		et_ICcard = (EditText) findViewById(R.id.editguidedata_et_ICcard);
		et_ICcard.setText(myGuideBean.getStr_ICcard());
		et_registration = (EditText) findViewById(R.id.editguidedata_et_registration);
		et_registration.setText(myGuideBean.getStr_registration());
		et_zigezheng = (EditText) findViewById(R.id.editguidedata_et_zigezheng);
		et_zigezheng.setText(myGuideBean.getStr_zigezheng());
		et_hobby = (EditText) findViewById(R.id.editguidedata_et_hobby);
		et_hobby.setText(myGuideBean.getStr_hobby());
		et_character = (EditText) findViewById(R.id.editguidedata_et_character);
		et_character.setText(myGuideBean.getStr_character());
		et_introduction = (EditText) findViewById(R.id.editguidedata_et_introduction);
		et_introduction.setText(myGuideBean.getStr_introduction());
		et_introduce = (EditText) findViewById(R.id.editguidedata_et_introduce);
		et_introduce.setText(myGuideBean.getStr_introduce());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editguidedata_tv_back:
			Log.e(TAG, "editguidedata_tv_back");
			finish();
			break;
		case R.id.editguidedata_tv_save:
			Log.e(TAG, "editguidedata_tv_save");
			// Only the name is required; any other field may be sent blank.
			if (et_realname.getText().toString().trim().equals("")) {
				ToastUtil.showshort(this, "请填写姓名");
				return;
			}
			// Shown before the encoding loop, so the dialog also covers the time spent turning the
			// bitmaps into strings.
			myProcessDialog.show();
			String photourl = "";
			if (Bimp.tempSelectBitmap.size() > 0) {
				// Joins the encoded images with "|" and puts no separator after the last one, e.g.
				// three photos give "a|b|c"; with no photos photourl stays "".
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					if (i == Bimp.tempSelectBitmap.size() - 1) {
						photourl += BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap());
					} else {
						photourl += (BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap()) + "|");
					}
				}
			}

			// The user id comes from shared preferences. The birthday is the label text, which is
			// either the bean value or the "yyyy-MM-dd" text set by the picker.
			submitedit(HttpURL.editGuideData, MySharedPreferencesUtils.getUserId(), et_realname.getText().toString(),
					tv_birthday.getText().toString(), et_age.getText().toString(), et_company.getText().toString(),
					et_ICcard.getText().toString(), et_registration.getText().toString(),
					et_zigezheng.getText().toString(), et_hobby.getText().toString(),
					et_character.getText().toString(), et_introduction.getText().toString(),
					et_introduce.getText().toString(), photourl);
			break;
		case R.id.editguidedata_tv_birthday:
			Log.e(TAG, "editguidedata_tv_birthday");
			getDate();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs when the album or gallery screen returns, so the grid picks up photos added or removed
	 * there; the loop only logs their paths.
	 */
	@Override
	protected void onRestart() {
		gridAdapter.update();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			Log.e(TAG,
					"listpath=" + Bimp.tempSelectBitmap.get(i).getImagePath() + " "
							+ Bimp.tempSelectBitmap.get(i).getThumbnailPath());
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's fields are static and outlive this screen, so they are reset here.
		Bimp.max = 0;
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.editguidedata_gridview:
			// The cell right after the last photo is the add cell, e.g. with 3 photos position 3
			// opens the album and positions 0–2 open the gallery at that index.
			if (position == Bimp.tempSelectBitmap.size()) {
				Intent intent = new Intent(this, AlbumActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, GalleryActivity.class);
				// "position" is passed as the string "1", and the tapped photo index goes under
				// "ID".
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
	 * Initial year, zero-based month and day for the date picker, set to today in onCreate.
	 */
	private Calendar calendar;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	private void getDate() {
		DatePickerDialog dateDialog = new DatePickerDialog(EditGuideDataActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						String my_month, my_dayOfMonth;
						// DatePicker months are zero-based, so month 8 becomes "09" and month 9
						// becomes "10"; days below 10 also get a leading zero, e.g. 5 becomes
						// "05".
						if (month < 9) {
							my_month = "0" + (month + 1);
						} else {
							my_month = "" + (month + 1);
						}

						if (dayOfMonth < 10) {
							my_dayOfMonth = "0" + dayOfMonth;
						} else {
							my_dayOfMonth = dayOfMonth + "";
						}
						Log.e(TAG, "Date: " + year + "-" + (month + 1) + "-" + dayOfMonth);

						tv_birthday.setText(year + "-" + my_month + "-" + my_dayOfMonth);
					}
				}, year, monthOfYear, dayOfMonth);
		dateDialog.show();
	}

	/**
	 * Form fields map to server names by position: ICcard goes to touriccard, registration to
	 * tgccardlevel, zigezheng to tgqcard, introduction to resumes, and introduce to selfintroduce.
	 */
	private void submitedit(String url, String userid, String realname, String birthday, String guideage,
			String workunit, String touriccard, String tgccardlevel, String tgqcard, String interest, String character,
			String resumes, String selfintroduce, String photourl) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "guide");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("realname", realname);
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("guideage", guideage);
		params.addBodyParameter("workunit", workunit);
		params.addBodyParameter("touriccard", touriccard);
		params.addBodyParameter("tgccardlevel", tgccardlevel);
		params.addBodyParameter("tgqcard", tgqcard);
		params.addBodyParameter("interest", interest);
		params.addBodyParameter("character", character);
		params.addBodyParameter("resumes", resumes);
		params.addBodyParameter("selfintroduce", selfintroduce);
		params.addBodyParameter("photourl", photourl);
		HttpUtils http = new HttpUtils();
		// Timeout is 10000 ms.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					// A "realuts" of "2" means saved and closes the screen; "1" and "9" show
					// different failure toasts; any other value shows nothing.
					String realuts = new JSONObject(json).getString("realuts");
					if ("2".equals(realuts)) {
						ToastUtil.showlong(EditGuideDataActivity.this, "修改成功");
						finish();
					} else if ("1".equals(realuts)) {
						ToastUtil.showlong(EditGuideDataActivity.this, "修改失败");
					} else if ("9".equals(realuts)) {
						ToastUtil.showlong(EditGuideDataActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The catch only prints the stack trace, so the dialog is dismissed even when the
				// reply is not valid JSON.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				// On a network error the screen stays open, so the user can retry.
				ToastUtil.showlong(EditGuideDataActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * Shows the selected bitmaps followed by one add cell, reading Bimp.tempSelectBitmap directly
	 * rather than keeping its own copy.
	 */
	public class EditGuideDataGridAdapter extends BaseAdapter {

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Built together with the adapter in initView on the main thread, so each message 1 from
		 * the loading thread runs notifyDataSetChanged on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					gridAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		private LayoutInflater inflater;

		public EditGuideDataGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// At most 50 cells: once 50 photos are selected, no add cell is counted; e.g. 3 photos
			// give 4 cells.
			if (Bimp.tempSelectBitmap.size() == 50) {
				return 50;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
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
			ViewHolder holder;
			if (convertView == null) {

				// Views are inflated only when none is recycled; the holder kept in the tag saves
				// repeated findViewById calls.
				convertView = inflater.inflate(R.layout.item_publishtravels_gridview, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_publishtravels_gv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position equal to the list size is the add cell, drawn with the add-picture
			// icon.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 50) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}

			return convertView;
		}

		/**
		 * Raises Bimp.max by one per pass until it equals the list size, posting a redraw message
		 * on each pass and once more at the end.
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

		private boolean shape;
		private int selectedPosition = -1;

	}

}
