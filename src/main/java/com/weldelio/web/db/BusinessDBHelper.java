/*
 * Creates and versions the SQLite file holding one product table (prices, stock, sales count,
 * favourite, cart and recent-browse columns, with indexes on the flag columns); one shared helper
 * is built at class load, and a version change rebuilds the table empty.
 */
package com.weldelio.web.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldelio.web.DHotelApplication;
import com.weldelio.web.util.Utils;

public class BusinessDBHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "BusinessDBHelper";
	private static final int version = 3;// 数据库版本
	/**
	 * Must stay declared above dBopenHelper, because static fields initialise in source order and
	 * the shared helper's constructor reads this name.
	 */
	private static String name = "ebusiness.db";// 数据库名称
	public BusinessDBHelper(Context context) {
		super(context, name, null, version);
	}
	/**
	 * Built while the class loads, so the application context must already be available the first
	 * time this class is touched.
	 */
	public static BusinessDBHelper dBopenHelper = new BusinessDBHelper(DHotelApplication.getContext());
	@Override
	public void onCreate(SQLiteDatabase db) {
		//建立商品表
		String sqlfood = "create table if not exists product(id INTEGER PRIMARY KEY AUTOINCREMENT,productid varchar,showpic varchar,showpicfile varchar,productname varchar,price varchar,specialprice varchar,inventory integer DEFAULT 0,sellnumber INTEGER DEFAULT 0 ,productinfo varchar,typeid varchar, typename varchar,myfavorite INTEGER DEFAULT 0,inshopcar INTEGER DEFAULT 0,recentbrowse varchar,multiattribute varchar,priceid varchar,shopid varchar)";
		try {
			db.execSQL(sqlfood);
			db.execSQL("CREATE INDEX IF NOT EXISTS id ON product (id)");
			db.execSQL("CREATE INDEX IF NOT EXISTS typeid ON product (typeid)");
			db.execSQL("CREATE INDEX IF NOT EXISTS myfavorite ON product (myfavorite)");
			db.execSQL("CREATE INDEX IF NOT EXISTS inshopcar ON product (inshopcar)");
			db.execSQL("CREATE INDEX IF NOT EXISTS recentbrowse ON product (recentbrowse)");
		} catch (Exception e) {
			// Errors are logged and swallowed, leaving whatever tables and indexes were created
			// before the failure.
			Utils.Log("dataBase", "数据库创建失败，错误信息："+e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE product");
		Utils.Log("BusinessDBHelper", "onUpgrade in BusinessDBHelper");
		try {
			db.execSQL("DROP TABLE IF EXISTS product");
			// Rebuilding through onCreate yields the same empty schema a fresh install gets, so
			// every stored product row is lost.
			onCreate(db);
		} catch (Exception e) {
			Utils.Log("dataBase", "数据库更新失败，错误信息："+e);
		}
	}

}
