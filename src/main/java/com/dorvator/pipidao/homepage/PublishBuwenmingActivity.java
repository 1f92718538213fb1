/*
 * Publishes a written note with photos for the place named by the "aguid" extra. The chosen photos
 * live in the static list Bimp.tempSelectBitmap. The grid reads that list, the publish button
 * encodes it, and onDestroy clears it. The grid shows one cell per photo plus a trailing add cell
 * that opens AlbumActivity. A photo cell opens GalleryActivity. GridAdapter.loading runs on a
 * background thread and advances Bimp.max until it matches the list size. Each step posts a
 * message that refreshes the grid on the UI thread. A "2" reply ends the screen with RESULT_OK.
 */
package com.dorvator.pipidao.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.my.AlbumActivity;
import com.dorvator.pipidao.my.GalleryActivity;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.utils.BitmaptoStringUtil;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishBuwenmingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "PublishBuwenmingActivity";
    /**
     * Holds the decoded add-picture drawable, set in onCreate.
     */
    public static Bitmap bimap ;
	public MyGridView gridView;
	private Button btn_back, btn_publish;
	private GridAdapter gridAdapter;
	private EditText et_des;
	private String aguid;
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishbuwenming);
		// The caller must pass extras with "aguid"; getExtras returns null when an Intent has
		// none, and this line would then throw.
		aguid = getIntent().getExtras().getString("aguid");	//获取上一个界面传过来的参数
		myProcessDialog = new MyProcessDialog(this, getResources().getString((R.string.progressdialog)));
		// 添加按钮
		bimap = BitmapFactory.decodeResource(getResources(),
		R.drawable.icon_addpic_unfocused);
		initView();
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.publishbuwenming_btn_back);
		btn_back.setOnClickListener(this);
		btn_publish = (Button) findViewById(R.id.publishbuwenming_btn_publish);
		btn_publish.setOnClickListener(this);
		et_des = (EditText) findViewById(R.id.publishbuwenming_et_des);
		gridView = (MyGridView) findViewById(R.id.publishbuwenming_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		gridAdapter.update();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publishbuwenming_btn_back:	//返回
			Log.e(TAG, "publishbuwenming_btn_back");
			finish();
			break;
		case R.id.publishbuwenming_btn_publish:	//发表
			
			if(et_des.getText().toString().trim().equals("")){	//文本为空
				ToastUtil.showlong(this, "请输入您的想法");
			}else if(Bimp.tempSelectBitmap.size() == 0){
				ToastUtil.showlong(this, "请添加照片");
			}else{
				// Shown here, not in the request's onStart, and dismissed in both callbacks.
				myProcessDialog.show();
				// Each bitmap is converted to text and joined with "|" and no trailing separator,
				// so three photos give "A|B|C".
				String str_photo = "";	//拼装多张图片成一个String，以|分隔
				for(int i = 0; i < Bimp.tempSelectBitmap.size(); i ++){
					if(i == Bimp.tempSelectBitmap.size() - 1){	//最后一张图片
						str_photo = str_photo + BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap());
					}else{
						str_photo = str_photo + BitmaptoStringUtil.bitmaptoString(Bimp.tempSelectBitmap.get(i).getBitmap()) + "|";
					}
				}
				// The emptiness check above uses trimmed text, but the note is sent untrimmed.
				submitScenerybuwenming(HttpURL.submitScenerybuwenming, aguid, MySharedPreferencesUtils.getUserId(), et_des.getText().toString(), str_photo);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's fields are static and outlive this activity, so they are reset here to start the
		// next publish screen with no photos.
		Bimp.max = 0;
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	protected void onRestart() {
		// Runs when returning from the album or gallery screens, which are opened from the grid,
		// so the grid is rebuilt from the current photo list.
		gridAdapter.update();
		super.onRestart();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.publishbuwenming_gridview:
			// A position equal to the photo count is the trailing add cell; with 3 photos,
			// position 3 opens the album.
			if (position == Bimp.tempSelectBitmap.size()) {	//最后一个添加按钮
				Intent intent = new Intent(this, AlbumActivity.class);
				startActivity(intent);
			} else {	//某张图片点击
				Intent intent = new Intent(this, GalleryActivity.class);
				intent.putExtra("position", "1");
				// The index into Bimp.tempSelectBitmap of the tapped photo.
				intent.putExtra("ID", position);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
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

		@Override
		public int getCount() {
			// Three photos give 4 cells (3 photos plus the add cell). At 50 photos, exactly 50
			// cells are shown and the add cell drops out.
			if (Bimp.tempSelectBitmap.size() == 50) {	//达到上限时不再多出添加按钮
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
				convertView = inflater.inflate(R.layout.item_publishtravels_gridview, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_publishtravels_gv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.tempSelectBitmap.size()) {	//最后一个添加按钮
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
		 * Created while the adapter is built in initView on the UI thread, so notifyDataSetChanged
		 * runs on that thread even though loading posts from a worker.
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
		 * Raises Bimp.max by one per pass until it equals the photo count, posting a refresh each
		 * pass and once more on the match. From max 0 with 3 photos, this gives 4 refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				@Override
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
	/**
	 * The encoded photos go in the POST body, while the ids, note and showtype "-1" go in the
	 * query string.
	 */
	private void submitScenerybuwenming(String url, String tourid, String userid, String remark, String photo){	//发布不问名
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "add");
		params.addQueryStringParameter("tourid", tourid);
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("remark", remark);
		params.addQueryStringParameter("showtype", "-1");
		params.addBodyParameter("photo", photo);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+ responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// "9" and "0" only show a toast and "2" means success; any other value shows
					// nothing, and the dialog is still dismissed below.
					if("9".equals(realuts)){
						ToastUtil.showlong(PublishBuwenmingActivity.this, "操作异常");
					}else if("0".equals(realuts)){
						ToastUtil.showlong(PublishBuwenmingActivity.this, "操作失败");
					}else if("2".equals(realuts)){
						ToastUtil.showshort(PublishBuwenmingActivity.this, "发表成功");
						Intent intent = new Intent(PublishBuwenmingActivity.this, SceneryDetailActivity.class);
						// The Intent is only handed back to the calling screen as result data; the
						// class named in it is not started here.
						setResult(RESULT_OK, intent);	//返回上一页
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProcessDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(PublishBuwenmingActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
