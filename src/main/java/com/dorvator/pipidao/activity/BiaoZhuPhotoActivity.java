/*
 * Lets the user attach photos to a new map marker and submit it to the server together with
 * details passed in by the launching screen. The photo grid reads the shared static selection in
 * Bimp.tempSelectBitmap, plus a trailing "add" cell that opens a bottom popup leading to the
 * camera or local-photo screens. When this activity comes back to the front, onStart re-runs the
 * adapter's loader, which posts handler messages so the grid picks up new selections. Publishing
 * needs non-empty description text; it encodes each selected bitmap, joins them with "|" and posts
 * everything through xUtils. onDestroy clears the shared selection and Bimp.max.
 */
package com.dorvator.pipidao.activity;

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
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.PiPiDaoApplication;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.my.LocalPhotoActivity;
import com.dorvator.pipidao.my.UseCameraActivity;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.utils.BitmaptoStringUtil;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BiaoZhuPhotoActivity extends Activity implements OnClickListener, OnItemClickListener {


	private static final String TAG = "BiaoZhuPhotoActivity";
	private Button btn_back;
	private Button btn_publish;
	private EditText et_des;
	public MyGridView gridView;
	private GridAdapter gridAdapter;
	private PiPiDaoApplication application;
	public static Bitmap bimap;

	
	private Intent intent;
	/**
	 * The six intent extras below are forwarded unchanged to the server: mingcheng as polname,
	 * dizhi as poladdress, dianhua as tel, biaoshi as category, jingdu_iv as lon and weidu_iv as
	 * lat.
	 */
	private String mingcheng;
	private String dizhi;
	private String dianhua;
	private String biaoshi;
	private String photourl = "";//传递给服务器的图片集合
	private String fmurl = "";	//用来传递封面图片的参数
	private Context context = this;
	private MyProcessDialog myProcessDialog;
	private String jingdu_iv;
	private String weidu_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaozhu_photo_act);
		intent = getIntent();
		if(intent!=null){
			mingcheng = intent.getStringExtra("mingchengone");
			dizhi = intent.getStringExtra("dizhione");
			dianhua = intent.getStringExtra("dianhuaone");
			biaoshi = intent.getStringExtra("biaoshi");
			jingdu_iv = intent.getStringExtra("jingdu");
			weidu_iv = intent.getStringExtra("weidu");
		}
		
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		
		// Static field holding the decoded add-picture icon; getView decodes its own copy for the
		// add cell.
		bimap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
		application = (PiPiDaoApplication)this.getApplicationContext();
		initViews();
		initListeners();
	}
	private void initListeners() {
		btn_back.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
	}

	private void initViews() {
		btn_back = (Button) findViewById(R.id.biaozhu_btn_back);
		btn_publish = (Button) findViewById(R.id.biaozhu_btn_publish);
		et_des = (EditText) findViewById(R.id.biaozhu_add_et_des);
		gridView = (MyGridView)findViewById(R.id.biaozhu_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() starts the background loader before the adapter is attached; its handler
		// messages only call notifyDataSetChanged, so the order is harmless.
		gridAdapter = new GridAdapter(BiaoZhuPhotoActivity.this);
		gridAdapter.update();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(BiaoZhuPhotoActivity.this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaozhu_btn_back:
			finish();
			break;
		case R.id.biaozhu_btn_publish:
			if(TextUtils.isEmpty(et_des.getText().toString())){
				Toast.makeText(context, "请输入你此刻的想法", Toast.LENGTH_SHORT).show();
				return;
			}

			// Each press encodes the selection afresh; with no images selected, photourl stays
			// empty and the upload still goes ahead.
			photourl = "";
			fmurl = "";
			if(Bimp.tempSelectBitmap.size()>0){
				myProcessDialog.show();
				// Every entry except the last gets a trailing "|", so three images give "a|b|c"
				// and one image gives "a" with no separator.
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					if(i == Bimp.tempSelectBitmap.size()-1){
						photourl = photourl+BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap());
						fmurl = fmurl+BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(0).getBitmap());//封面图片
					}else{
						fmurl = fmurl+BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(0).getBitmap());	//封面图片
						photourl = photourl + BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap()) +"|";
					}
					
				}
			}

			//上传数据
			initAddBiaoZhu(biaoshi,mingcheng,dizhi,dianhua,et_des.getText().toString(),jingdu_iv,weidu_iv,photourl);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加标注
	 */
	private void initAddBiaoZhu(String classify,String name,String adress,String phone,String content,String jingdu,String weidu,String photos) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "addtagging");
		params.addBodyParameter("category", classify);
		params.addBodyParameter("polname", name);
		params.addBodyParameter("poladdress", adress);
		params.addBodyParameter("tel", phone);
		params.addBodyParameter("remark", content);
		params.addBodyParameter("lon", jingdu);
		params.addBodyParameter("lat", weidu);
		// rank is always sent as "0"; userid comes from saved preferences.
		params.addBodyParameter("rank", 0+"");
		params.addBodyParameter("photourl", photos);
		
		
		params.addBodyParameter("userid", MySharedPreferencesUtils.getUserId());
		HttpUtils http = new HttpUtils();
		// Timeout of 10000 ms; when it expires, control reaches onFailure, which hides the dialog
		// and shows the generic failure toast.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpURL.getBiaoZhu, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				JSONObject jo;
				try {
					jo = new JSONObject(json);
					// Only "2", "9" and "0" produce a toast; any other value leaves the screen
					// open with no message, and a parse error is only printed, but the dialog is
					// dismissed afterwards in every case.
					String realuts = jo.getString("realuts");
					if("2".equals(realuts)){
						ToastUtil.showlong(BiaoZhuPhotoActivity.this, "添加成功");
						// On success the screen closes, and onDestroy then empties the shared
						// selection.
						BiaoZhuPhotoActivity.this.finish();
					}else if("9".equals(realuts)){
						ToastUtil.showlong(BiaoZhuPhotoActivity.this, "添加异常");
					}else if("0".equals(realuts)) {
						ToastUtil.showlong(BiaoZhuPhotoActivity.this, "添加失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(BiaoZhuPhotoActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		// Runs before super.onStart so that returning from the camera or local-photo screen
		// restarts the loader and shows any bitmaps those screens added to Bimp.tempSelectBitmap.
		gridAdapter.update();
		super.onStart();
	}
	/**
	 * Adapter over the static selection list; its item and id methods return placeholders because
	 * clicks are resolved by position in onItemClick.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		private int selectedPosition = -1;
	    private boolean shape;
	    
	    
	    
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
			// Up to 49 images the grid shows one extra "add" cell (3 images give 4 cells, the last
			// being the add cell); at 50 images the add cell is dropped and exactly 50 cells show.
			return (Bimp.tempSelectBitmap.size() == 50) ? 50 : (Bimp.tempSelectBitmap.size() + 1);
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
				convertView = inflater.inflate(R.layout.item_biaozhu_add_gridview, parent,false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_biaozhu_add_gv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell at index size is the add cell; every lower index shows the bitmap stored at
			// that position.
			if(position ==Bimp.tempSelectBitmap.size()){
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				// This branch is reached only when exactly one image is selected, so in that case
				// the add cell is hidden instead of shown.
				if(position == 1){
					holder.image.setVisibility(View.GONE);
				}
			}else{
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}

			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}
		/**
		 * Created while the adapter is built on the main thread, so handleMessage runs there and
		 * can safely refresh the grid for the loader thread.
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
		 * Counts Bimp.max up to the current selection size on a worker thread, posting message 1
		 * for each step and once more when the two match. For example, max 0 and two selected
		 * images give three messages before the thread ends.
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
protected void onDestroy() {
	super.onDestroy();
	// Resetting the shared counter and selection here means the next opening of this screen, or of
	// any other screen that reads Bimp, starts with an empty grid.
	Bimp.max = 0;
	Bimp.tempSelectBitmap.clear();
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	switch (parent.getId()) {
	case R.id.biaozhu_gridview:
		// Only a tap on the trailing add cell does anything; taps on existing images fall through.
		// At 50 images no cell has this index, so the popup can no longer open.
		if (position == Bimp.tempSelectBitmap.size()) {
			getheadPhoto();
		}
		break;
	default:
		break;
	}
}

private void getheadPhoto() {
	final PopupWindow pop_buttom = new PopupWindow(this);
	View view = getLayoutInflater().inflate(R.layout.popupwindow_bottom_headphoto, null);
	
	final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.pop_bottom_headphoto_ll_popup);
	
	pop_buttom.setWidth(LayoutParams.MATCH_PARENT);
	pop_buttom.setHeight(LayoutParams.WRAP_CONTENT);
	// A background drawable is set so that, together with the focusable and outside-touchable
	// settings, touches outside the popup close it.
	pop_buttom.setBackgroundDrawable(new BitmapDrawable());
	pop_buttom.setFocusable(true);
	pop_buttom.setOutsideTouchable(true);
	pop_buttom.setContentView(view);
	
	ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_in));
	// Shown at the bottom edge with no offset; the slide-in animation started just before plays on
	// the inner layout.
	pop_buttom.showAtLocation(getLayoutInflater().inflate(R.layout.activity_personaldata, null), Gravity.BOTTOM, 0, 0);
	
	RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.pop_bottom_headphoto_parent);
	Button btn_camera = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_camera);
	Button btn_local = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_local);
	Button btn_cancel = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_cancel);
	
	
	// A tap on the outer backdrop around the buttons closes the popup just as the cancel button
	// does.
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
			// Stores the camera intent in the activity's intent field, replacing the launching
			// intent; the extras read from it were already copied into fields in onCreate.
			intent = new Intent(BiaoZhuPhotoActivity.this, UseCameraActivity.class);
			startActivity(intent);
			pop_buttom.dismiss();
			ll_popup.clearAnimation();
		}
	});
	
	btn_local.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses a local intent, so the intent field is left unchanged; the chosen photos appear
			// when onStart refreshes the grid.
			Intent intent = new Intent(BiaoZhuPhotoActivity.this, LocalPhotoActivity.class);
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
