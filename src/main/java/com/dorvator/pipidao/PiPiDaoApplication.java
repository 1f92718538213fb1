/*
 * Application subclass that sets up shared services at process start and holds process-wide state:
 * a static instance and context, the user's last latitude and longitude, and a flag for whether a
 * shared location changed. onCreate stores the static references before initialising the chat
 * helper, the preferences utility and the image loader, so getInstance and applicationContext
 * return null until it has run.
 */
package com.dorvator.pipidao;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

/**
 * PiPiDao application;自己的
 * 
 * 
 */
public class PiPiDaoApplication extends Application {
	private double mylocation_x;// 我的纬度（方便发起活动时候用）
	private double mylocation_y;// 我的经度（方便发起活动时候用）
	
	private boolean is_sharelocation_change;// 共享位置后地点是否已改变
	
	private static PiPiDaoApplication instance;
	private static final String TAG = "PiPiDaoApplication";
	public static Context applicationContext;
	public final String PREF_USERNAME = "username";
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 对dex方法数过多的处理
		MultiDex.install(this);
		super.onCreate();
		applicationContext = this;
		instance = this;

		// 初始化环信
        DemoHelper.getInstance().init(applicationContext);
        // 初始化SharePre类，读取本地化数据
        MySharedPreferencesUtils.init(this);
        xUtilsImageLoader.getInstance().init(this);// 初始化工具类ImageLoader
        
		// Both coordinates start at 0.0 and the flag at false for each new process, and nothing
		// here reads them back from storage.
		mylocation_x = 0.0;
		mylocation_y = 0.0;
		Log.e(TAG, "PiPiDaoApplication");
		
		is_sharelocation_change = false;
	}

	public static PiPiDaoApplication getInstance() {
		return instance;
	}

	// 对dex方法数过多的处理
	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so MultiDex is already installed by the time onCreate calls it
		// again.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public double getMylocation_x() {
		return mylocation_x;
	}

	public void setMylocation_x(double mylocation_x) {
		this.mylocation_x = mylocation_x;
	}

	public double getMylocation_y() {
		return mylocation_y;
	}

	public void setMylocation_y(double mylocation_y) {
		this.mylocation_y = mylocation_y;
	}

	public boolean isIs_sharelocation_change() {
		return is_sharelocation_change;
	}

	public void setIs_sharelocation_change(boolean is_sharelocation_change) {
		this.is_sharelocation_change = is_sharelocation_change;
	}
}
