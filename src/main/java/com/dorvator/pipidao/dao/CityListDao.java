/*
 * Copies a prebuilt SQLite file, mycity.db, from the app's assets into the app's database
 * directory and reads its city table. createDataBase first checks the file with checkDataBase.
 * Only when no database can be opened does it let the helper create an empty file and overwrite it
 * with copyDataBase. getAllCity and getQueryCity then open the database through the shared
 * instance from getInatance, read rows into CityBean objects and close the database again.
 */
package com.dorvator.pipidao.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorvator.pipidao.bean.CityBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 从assets文件加载SQLite数据库
 */
public class CityListDao extends SQLiteOpenHelper {

	private final String TAG = "CityListDao";

	/**
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "mycity.db";
	/**
	 * 数据库路径
	 */
	private final String DATABASE_PATH;

	public static final String TABLE_NAME_CITY = "city";
	/**
	 * 当前的版本号
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * 数据库对象
	 */
	private SQLiteDatabase mDataBase;
	/**
	 * 上下文
	 */
	private final Context mContext;
	/**
	 * 本类的对象
	 */
	private static CityListDao mOpenHelper;

	/**
	 * 得到本类的对象，单例模式
	 */
	public static CityListDao getInatance(Context context) {
		// The first call's Context is kept; later calls ignore their argument and return the same
		// instance.
		if (mOpenHelper == null)
			mOpenHelper = new CityListDao(context);
		return mOpenHelper;
	}

	/**
	 * 构造方法，创建对象调用
	 */
	public CityListDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		// The parent directory of the helper's database file plus a trailing slash, so appending
		// DATABASE_NAME gives the full path used by checkDataBase, copyDataBase and openDataBase.
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	/**
	 * Left empty, so the tables exist only after the asset file has been copied over the helper's
	 * file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 返回本地的所有城市对象
	 * 
	 * @return 存储着城市对象的集合
	 */
	public List<CityBean> getAllCity() {
		// Uses the static instance rather than this, so getInatance must have run first; the
		// database is opened on every call and closed in the finally block.
		mDataBase = mOpenHelper.getWritableDatabase();
		List<CityBean> allcity = new ArrayList<CityBean>();
		Cursor cursor = null;
		try {
			// Reads only name and pinyin, so cursor indexes 0 and 1 below follow this array's
			// order.
			cursor = mDataBase.query(TABLE_NAME_CITY, new String[] { "name", "pinyin" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				CityBean city = new CityBean(); // 初始化CityBean对象
				city.setName(cursor.getString(0));
				city.setPinyin(cursor.getString(1));
				allcity.add(city);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				mDataBase.close();
			}
		}
		// Exceptions are caught without rethrow, so a missing table or failed query yields the
		// rows read so far, possibly none.
		return allcity;
	}

	/**
	 * 根据用户查询的字段返回对应的城市对象
	 * 
	 * @param newText
	 *            用户查询的字段
	 * @return 存储着城市对象的集合
	 */
	public List<CityBean> getQueryCity(String newText) {
		mDataBase = mOpenHelper.getWritableDatabase();
		List<CityBean> querycity = new ArrayList<CityBean>();
		Cursor cursor = null;
		try {
			// Both placeholders get the same pattern, so a row matches when name or pinyin
			// contains newText anywhere; for "bei" both bind to "%bei%". Only name is read, so
			// pinyin stays unset on these beans.
			cursor = mDataBase.query(TABLE_NAME_CITY, new String[] { "name" },
					"name LIKE? or pinyin LIKE ?",
					new String[] { "%" + newText + "%", "%" + newText + "%" },
					null, null, null, null);
			while (cursor.moveToNext()) {
				CityBean city = new CityBean();
				city.setName(cursor.getString(0));
				querycity.add(city);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				mDataBase.close();
			}
		}
		return querycity;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// A database counts as present only if SQLite can open the file read-only.
		boolean dbExist = checkDataBase();
		Log.d(TAG,"是否存在dbExist: "+dbExist);

		// 如果数据库不存在时
		if (!dbExist) {

			// 创建一个套空的数据对象，之后可以覆盖它
			this.getReadableDatabase();

			// getReadableDatabase above has made the helper create the file at DATABASE_PATH, with
			// no tables since onCreate is empty; the copy replaces its bytes with the asset.
			try {
				// 覆盖数据库
				copyDataBase();
			} catch (IOException e) {
				// The empty file goes, so that the next start copies again; the caller learns of the failure.
				close();
				mContext.deleteDatabase(DATABASE_NAME);
				throw e;
			}
		}
	}

	private boolean checkDataBase() {
		Log.d(TAG,"checkDataBase");
		SQLiteDatabase checkDB = null;
		try {
			// 数据库路径
			String myPath = DATABASE_PATH + DATABASE_NAME;
			// 以只读的方式打开
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// 数据库不存在
		}

		if (checkDB != null) {

			checkDB.close();

		}

		// True only when the open succeeded; the handle is already closed, so the check leaves
		// nothing open.
		return checkDB == null ? false : true;
	}

	private void copyDataBase() throws IOException {
		Log.d(TAG,"copyDataBase");
		// 读取数据库文件对象
		InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

		// 得到数据库的路径
		String outFileName = DATABASE_PATH + DATABASE_NAME;
		// 复制到out
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
		byte[] buffer = new byte[1024];
		int length;
		// 写入
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// 关闭流
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {
		Log.d(TAG,"openDataBase");
		// 打开数据库获取路径
		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			mDataBase.close();
		} catch (Exception e) {
		}

	}

	@Override
	public synchronized void close() {

		// Closes the handle last stored in mDataBase before the helper closes its own.
		if (mDataBase != null)
			mDataBase.close();

		super.close();

	}

}
