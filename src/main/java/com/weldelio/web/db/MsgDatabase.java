/*
 * Stores pushed messages in a single msg table, with static methods sharing one writable
 * connection that getDatabase opens lazily. Every write and match applies one user_id rule: only
 * Msg_ToYou (6) and Msg_Order_Cancel (7) keep the caller's user, and other types are stored and
 * matched with -1. Insert, update, updatReadstate and deleteOneMsg must keep that rule identical
 * or rows stop being found. Reads select the same ten columns, map them to Message by position and
 * sort newest first on the text time column. A version change drops every message.
 */
package com.weldelio.web.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.weldelio.web.DHotelApplication;
import com.weldelio.web.model.Message;
import com.weldelio.web.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MsgDatabase extends SQLiteOpenHelper {
	private static final String TAG = "MsgDatabase";

	private static final String DATABASE_NAME = "dmsg.db";
	private static final int DATABASE_VERSION = 6;
	/**
	 * Shared by all callers; it is created once and never closed in this class.
	 */
	private static SQLiteDatabase db_msg = null;

	public static final int Msg_Update = -1;// 更新
	public static final int Msg_OrderNotify = 1;// 订单通知
	public static final int Msg_Review = 2;// 晒单、评论提醒
	public static final int Msg_Prefer = 3;// 优惠
	public static final int Msg_Img1Text = 4;// 图片+文字
	public static final int Msg_Notify = 5;//  通知
	public static final int Msg_ToYou = 6;// 发给你的消息
	public static final int Msg_Order_Cancel = 7;// 取消订单
	public static final int Msg_Order_Pay = 8;// 订单支付成功
	public static final int Low_Inventory = 9;// 库存不足

	// 标示是否已读
	public static final int UNREAD = 0;
	public static final int READ = 1;

	/**
	 * Package-private, so outside code reaches the database only through getDatabase.
	 */
	MsgDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The method is synchronized so two threads cannot both see null and open two connections;
	 * locking is enabled on the shared handle.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (db_msg == null) {
			db_msg = new MsgDatabase(DHotelApplication.getContext()).getWritableDatabase();
			db_msg.setLockingEnabled(true);
		}

		return db_msg;
	}

	public static void deleteAllMsg() {
		try {
			String sql = "DELETE FROM msg";
			MsgDatabase.getDatabase().execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 插入一条消息。除取消订单和发给你的消息外，user_id 一律存为 -1。
	 */
	public static void insert(int msg_type, String msg_title,
			String msg_content, String msg_info, String msg_infoid,
			String time, String del_time, int show_type, int action_type,
			int is_read, int user_id, String shop_id) {
		SQLiteStatement sqlitestatement = null;
		// Example: type 3 with user_id 42 is stored as -1, while type 6 with user_id 42 keeps 42.
		if (msg_type!= Msg_Order_Cancel && msg_type != Msg_ToYou)
			user_id = -1;
		try {
			// Any exception is printed and swallowed, so callers never learn that an insert
			// failed; the finally block still closes the statement.
			sqlitestatement = getDatabase()
					.compileStatement(
							"INSERT INTO msg (msg_type, msg_title, msg_content,"
									+ " msg_info, msg_infoid, time, del_time, show_type,"
									+ " action_type,is_read,user_id,shop_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
			sqlitestatement.bindLong(1, msg_type);
			sqlitestatement.bindString(2, msg_title);
			sqlitestatement.bindString(3, msg_content);
			sqlitestatement.bindString(4, msg_info);
			sqlitestatement.bindString(5, msg_infoid);
			sqlitestatement.bindString(6, time);
			sqlitestatement.bindString(7, del_time);
			sqlitestatement.bindLong(8, show_type);
			sqlitestatement.bindLong(9, action_type);
			sqlitestatement.bindLong(10, is_read);
			sqlitestatement.bindLong(11, user_id);
			sqlitestatement.bindString(12, shop_id);
			sqlitestatement.executeInsert();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (sqlitestatement != null)
				sqlitestatement.close();
		}
	}
	
	/**
	 * 更改对应消息的已读还是未读的标志 
	 * @param is_read
	 * @param msg_infoid
	 * @param msg_type
	 */

	public static void updatReadstate(int is_read, String msg_infoid, int msg_type, 
			int user_id, String shop_id){
		SQLiteStatement sqlitestatement = null;
		try {
			// Rows of types 6 and 7 are also matched on shop_id; other types match only on info
			// id, type and the user -1.
			if (msg_type != Msg_ToYou && msg_type != Msg_Order_Cancel){
				user_id = -1;
				sqlitestatement = getDatabase()
						.compileStatement("update msg set is_read=? where msg_infoid=? and msg_type=? and user_id=?");
			}else{
				sqlitestatement = getDatabase()
						.compileStatement("update msg set is_read=? where msg_infoid=? and msg_type=? and user_id=? and shop_id=?");
			}
			sqlitestatement.bindLong(1, is_read);
			sqlitestatement.bindString(2, msg_infoid);
			sqlitestatement.bindLong(3, msg_type);
			sqlitestatement.bindLong(4, user_id);
			if (user_id != -1) {
				// 属于具体用户的消息还需匹配shop_id
				sqlitestatement.bindString(5, shop_id);
			}
			// Unlike insert, exceptions here reach the caller; the finally block only closes the
			// statement.
			sqlitestatement.execute();
		} finally {
			if (sqlitestatement != null) {
				sqlitestatement.close();
			}
		}
	}

	public static void update(int id, int msg_type, String msg_title,
			String msg_content, String msg_info, String msg_infoid,
			String time, String del_time, int show_type, int action_type,
			int is_read, int user_id) {
		SQLiteStatement sqlitestatement = null;
		// Uses the same rule as insert, so the row is matched by the user_id that insert stored.
		if (msg_type != Msg_Order_Cancel && msg_type != Msg_ToYou)
			user_id = -1;
		// Finds the row by its auto-increment id plus the normalised user_id, so nothing changes
		// if the stored user differs; shop_id is not written.
		try {
			sqlitestatement = getDatabase()
					.compileStatement(
							"update msg set msg_type=?, msg_title=?, msg_content=?,"
									+ " msg_info=?, msg_infoid=?, time=?, del_time=?, show_type=?,"
									+ " action_type=? ,is_read=? where id=? and user_id=?");
			sqlitestatement.bindLong(1, msg_type);
			sqlitestatement.bindString(2, msg_title);
			sqlitestatement.bindString(3, msg_content);
			sqlitestatement.bindString(4, msg_info);
			sqlitestatement.bindString(5, msg_infoid);
			sqlitestatement.bindString(6, time);
			sqlitestatement.bindString(7, del_time);
			sqlitestatement.bindLong(8, show_type);
			sqlitestatement.bindLong(9, action_type);
			sqlitestatement.bindLong(10, is_read);
			sqlitestatement.bindLong(11, id);
			sqlitestatement.bindLong(12, user_id);
			sqlitestatement.execute();
		} finally {
			if (sqlitestatement != null)
				sqlitestatement.close();
		}
	}

	public static void deleteOneMsg(String msg_infoid, int msg_type, int user_id,
			String shop_id) {
		SQLiteStatement sqlitestatement = null;
		// Uses the same matching rule as updatReadstate. The statement is compiled outside the
		// try, so a compile error propagates with nothing open to close.
		if (msg_type != Msg_ToYou && msg_type != Msg_Order_Cancel){
			user_id = -1;
			sqlitestatement = getDatabase()
					.compileStatement("DELETE FROM msg WHERE msg_infoid=? and msg_type=? and user_id=?");
		}else{
			sqlitestatement = getDatabase()
					.compileStatement("DELETE FROM msg WHERE msg_infoid=? and msg_type=? and user_id=? and shop_id = ?");
		}
		try {
			sqlitestatement.bindString(1, msg_infoid);
			sqlitestatement.bindLong(2, msg_type);
			sqlitestatement.bindLong(3, user_id);
			// 属于具体用户的消息还需比较shop_id
			if (user_id != -1) {
				sqlitestatement.bindString(4, shop_id);
			}
			sqlitestatement.execute();
		} finally {
			if (sqlitestatement != null)
				sqlitestatement.close();
		}
	}

	/**
	 * Returns that shop's messages whose user is -1 or user_id, plus every type-4 (Msg_Img1Text)
	 * message from any user or shop. user_id is written into the SQL text and shop_id is bound.
	 * Example: user 42 gives where (user_id in(-1,42) and shop_id = ?) or msg_type = 4.
	 */
	public static List<Message> getAllMsg(int user_id, String shop_id) {
		List<Message> list = new ArrayList<Message>();
		String sql = "select msg_type, msg_title, msg_content,"
				+ " msg_info, msg_infoid, time, del_time, show_type,"
				+ " action_type,is_read from msg where (user_id in(-1,"
				+ user_id + ") and shop_id = ? ) or msg_type = " + Msg_Img1Text +" "
				+ " ORDER BY time DESC";
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(shop_id) });
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.type = cursor.getInt(0);
			msg.title = cursor.getString(1);
			msg.content = cursor.getString(2);
			msg.info = cursor.getString(3);
			msg.id = cursor.getString(4);
			msg.time = cursor.getString(5);
			msg.del_time = cursor.getString(6);
			msg.show_type = cursor.getInt(7);
			msg.action_type = cursor.getInt(8);
			msg.is_read = cursor.getInt(9);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获得limit条消息(去除掉更新消息和订单通知)
	 * @param limit 数量
	 * @param msg_type
	 * @param user_id
	 */
	public static List<Message> getLimitMsg(int limit, int msg_type, int user_id) {
		List<Message> list = new ArrayList<Message>();
		String sql = null;

		// 这些类型的消息按user_id过滤
		if(msg_type == Msg_OrderNotify || msg_type == Msg_Review || msg_type == Msg_Notify || msg_type == Msg_ToYou
				|| msg_type == Msg_Order_Cancel){
			sql = "select msg_type, msg_title, msg_content,"
					+ " msg_info, msg_infoid, time, del_time, show_type,"
					+ " action_type,is_read from msg where msg_type not in (-1,1) and user_id in (-1,"
					+ user_id + ") ORDER BY time DESC limit " + limit;
		}else{
			sql = "select msg_type, msg_title, msg_content,"
					+ " msg_info, msg_infoid, time, del_time, show_type,"
					+ " action_type,is_read from msg where msg_type not in (-1,1)" +
					" and user_id=-1 ORDER BY time DESC limit " + limit;
		}

		Cursor cursor = getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.type = cursor.getInt(0);
			msg.title = cursor.getString(1);
			msg.content = cursor.getString(2);
			msg.info = cursor.getString(3);
			msg.id = cursor.getString(4);
			msg.time = cursor.getString(5);
			msg.del_time = cursor.getString(6);
			msg.show_type = cursor.getInt(7);
			msg.action_type = cursor.getInt(8);
			msg.is_read = cursor.getInt(9);
			list.add(msg);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 所有未读或者已读消息
	 * 注：图文消息不受用户和店铺限制
	 * @param is_read
	 */
	public static List<Message> getIsReadMsg(int is_read, int user_id, String shop_id) {
		List<Message> list = new ArrayList<Message>();
		
		// Same shape as getAllMsg, with the is_read test on both sides of the or. Image-text
		// messages in the requested read state therefore appear for every user and shop.
		String sql = "select msg_type, msg_title, msg_content,"
				+ " msg_info, msg_infoid, time, del_time, show_type,"
				+ " action_type,is_read from msg where (is_read=" + is_read
				+ " and  user_id in (-1," + user_id + ") and shop_id = ?) or (msg_type = " + Msg_Img1Text
				+ " and is_read="+is_read +") ORDER BY time DESC ";
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(shop_id) });
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.type = cursor.getInt(0);
			msg.title = cursor.getString(1);
			msg.content = cursor.getString(2);
			msg.info = cursor.getString(3);
			msg.id = cursor.getString(4);
			msg.time = cursor.getString(5);
			msg.del_time = cursor.getString(6);
			msg.show_type = cursor.getInt(7);
			msg.action_type = cursor.getInt(8);
			msg.is_read = cursor.getInt(9);
			list.add(msg);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 指定类型和用户的所有未读或者已读消息
	 * @param is_read
	 */
	public static List<Message> getIsReadMsgByGroup(int is_read, int msg_type, int user_id) {
		List<Message> list = new ArrayList<Message>();

				
		// Matches user_id exactly and ignores shop_id. Rows of types other than 6 and 7 hold -1,
		// so callers must pass -1 to find them.
		String sql = "select msg_type, msg_title, msg_content,"
				+ " msg_info, msg_infoid, time, del_time, show_type,"
				+ " action_type,is_read from msg where is_read=" + is_read + " and msg_type=" + msg_type
				+ " and user_id=" + user_id 
				+ " ORDER BY time DESC ";
		Cursor cursor = getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.type = cursor.getInt(0);
			msg.title = cursor.getString(1);
			msg.content = cursor.getString(2);
			msg.info = cursor.getString(3);
			msg.id = cursor.getString(4);
			msg.time = cursor.getString(5);
			msg.del_time = cursor.getString(6);
			msg.show_type = cursor.getInt(7);
			msg.action_type = cursor.getInt(8);
			msg.is_read = cursor.getInt(9);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time and del_time are TEXT, so ORDER BY time compares strings; times sort
		// chronologically only if they share one fixed-width format. user_id defaults to 0, but
		// insert always supplies a value.
		db.execSQL("CREATE TABLE msg ( id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " msg_type  INTEGER DEFAULT 0,  msg_title  TEXT,  msg_content  TEXT,"
				+ "  msg_info  TEXT, msg_infoid  TEXT, time  TEXT, del_time  TEXT,"
				+ " show_type  INTEGER DEFAULT 0, action_type  INTEGER DEFAULT 0,"
				+ "is_read INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0,shop_id VARCHAR)");
		  db.execSQL("CREATE INDEX IF NOT EXISTS id ON msg (id)");
		  db.execSQL("CREATE INDEX IF NOT EXISTS type ON msg (msg_type)");
		  db.execSQL("CREATE INDEX IF NOT EXISTS time ON msg (time)");
		Utils.Log(TAG, "onCreate in MsgDatabase");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the stored version is below 6; all messages are discarded and the empty schema
		// is recreated.
		db.execSQL("DROP TABLE msg");
		Utils.Log(TAG, "onUpgrade in MsgDatabase");
		onCreate(db);
	}
}
