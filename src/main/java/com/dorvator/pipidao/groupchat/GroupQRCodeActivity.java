/*
 * Draws a QR code into an ImageView, sized to two thirds of the screen width. The "id" extra picks
 * the encoded text: the "ppdGroupId" extra when id equals "ppdGroupId", otherwise the "ppdUser"
 * extra.
 */
package com.dorvator.pipidao.groupchat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.hx.ui.HXBaseActivity;

import java.util.Hashtable;

public class GroupQRCodeActivity extends HXBaseActivity implements View.OnClickListener {
	private static final String TAG = "GroupQRCodeActivity";

	private Button btn_back;

	private ImageView iv_qrcode;

	private String id;
	private String userId;
	private String groupId;
	private int QR_WIDTH;//二维码宽度
	private int QR_HEIGHT;//二维码高度
	private int screenWidth;//屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupqrcode);
		// Extras and the "id" key must be present; a null id would throw at the equals check
		// below.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		// Integer math multiplies before dividing: a 1080-pixel-wide screen gives 2160/3 = 720, so
		// the code is 720×720.
		QR_WIDTH = screenWidth*2/3;
		QR_HEIGHT = screenWidth*2/3;

		initView();
		if(id.equals("ppdGroupId")){//群聊页面加载二维码
			groupId = bundle.getString("ppdGroupId");
			createQRCode(groupId);
		}else {//个人中心加载二维码
			userId = bundle.getString("ppdUser");
			createQRCode(userId);
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.groupqrcode_btn_back);
		btn_back.setOnClickListener(this);
		
		iv_qrcode = (ImageView) findViewById(R.id.groupqrcode_iv_qrcode);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupqrcode_btn_back:
			Log.e(TAG, "groupqrcode_btn_back");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "AroundpeopleFragment onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void createQRCode(String content) {
		try {
			// Null or empty content leaves the ImageView blank instead of encoding.
			if (content != null && !"".equals(content) && content.length() >= 1) {

				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				// UTF-8 lets non-ASCII ids be encoded correctly.
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
				BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				// 二维矩阵转为一维像素数组,也就是一直横着排了
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

				// Pixels are stored row by row, so index = y*QR_WIDTH + x; with width 720, the
				// cell at x=5, y=2 lands at 1445.
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (matrix.get(x, y)) {
							// Set cells become opaque black, the others opaque white.
							pixels[y * QR_WIDTH + x] = Color.BLACK;
						}else{
							pixels[y * QR_WIDTH + x] = Color.WHITE;//改变底的颜色
						}
					}
				}

				// 生成二维码图片的格式
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);

				// A stride of QR_WIDTH matches the row-by-row layout of the pixels array.
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				iv_qrcode.setImageBitmap(bitmap);

			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
