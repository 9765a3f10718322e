/*
 * Keeps one row per app download in its own SQLite file: package, name, icon, url, a numeric
 * status, completed and total counts, and a file path. The setters write fixed status codes:
 * setPaused writes 1, setCompleted writes 2, setInstall writes 0 and setUninstall writes 3, while
 * addDownload stores whatever it is given. Every method reaches the connection through getDb,
 * which reopens it lazily after close(). Reads rebuild Bundles from column positions, so the
 * table's column order is part of the contract. The table has no key, so a package can appear in
 * several rows.
 */
package com.weldelio.web.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.weldelio.web.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {
	private static final String TAG = "DownloadDatabase";
	
	private static final String FOLDER_DB_NAME = "app_downloaddb.db";
    private final int DATABASE_VERSION = 1;

    private SQLiteDatabase mDb = null;
    private MyDBHelper mDbHelper;

    
    /**
     * Only version 1 exists; onUpgrade is empty, so raising DATABASE_VERSION would leave the old
     * table as it is.
     */
    class MyDBHelper extends SQLiteOpenHelper {

        public MyDBHelper(Context _context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(_context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here fixes positions 0 to 7, which getData and listData read after
            // select *; reordering or inserting columns must keep those indexes in step.
            final StringBuilder sql = new StringBuilder(1024);
            sql.append("CREATE TABLE IF NOT EXISTS app_download (");
            sql.append("package_name varchar(32) not null default '',");
            sql.append("app_name varchar(32) not null default '',");
            sql.append("icon varchar(32) not null default '',");
            sql.append("url varchar(32) not null default '',");
            sql.append("status int(1) not null default 0,");
            sql.append("completed int (11) not null default 0,");
            sql.append("total int(11) not null default '0',");
            sql.append("filepath varchar(128) not null default '')");
            Utils.Log(TAG, sql.toString());
            db.execSQL(sql.toString());
            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            
        }
    }

    /**
     * Opens the database eagerly; if that fails the error is logged and mDb stays null until getDb
     * tries again.
     */
    public DownloadDatabase(Context _context) {
    	mDbHelper = new MyDBHelper(_context, FOLDER_DB_NAME, null, DATABASE_VERSION);
    	try {
    		mDb = mDbHelper.getWritableDatabase();
    	} catch (Exception e) {
    		Utils.Log(TAG, e.toString());
    	}
    }

    /**
     * Closes the connection when the object is collected, in case the owner never called close().
     */
    @Override
    protected void finalize() throws Throwable {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
        super.finalize();
    }
    
    /**
     * String.valueOf turns a null name into the text "null", so a null argument matches rows
     * stored with that text; the other methods wrap their arguments the same way.
     */
    public void deleteDownload(String packageName) {
    	mDb = getDb();
    	mDb.execSQL("delete from app_download where package_name=?", new Object[] { String.valueOf(packageName) });
    }
    
    /**
     * Inserts without checking for an existing row. Status, completed and total are spliced into
     * the SQL text while the strings are bound. Example: status 1, completed 40, total 100 gives
     * values(?, ?,?,?,'1', 40,100,?).
     */
    public void addDownload(String packageName, String appName, String icon, String url, int total, int completed, int status, String filepath) {
    	mDb = getDb();
    	String sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)" +
    			"values(?, ?,?,?,'" + status + "', " + completed + "," + total + ",?)";
    	mDb.execSQL(sql, new Object[] { String.valueOf(packageName), String.valueOf(appName), String.valueOf(icon),
    			String.valueOf(url), String.valueOf(filepath) });
    }
    
    public void setPaused(String packageName, String appName, String icon, String url, int completed, int total, String filepath) {
    	mDb = getDb();
    	String sql;
    	Object[] args;
    	// An existing row only gets status 1 and the new completed count; its total and other
    	// fields keep their stored values. A missing row is inserted with everything passed in.
    	if (existsDownload(packageName)) {
    		sql = "update app_download set status = 1, completed= "
				+ completed + " where package_name = ?";
    		args = new Object[] { String.valueOf(packageName) };
    	} else {
    		sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)" +
				"values(?, ?,?,?,1, " + completed + "," + total + ",?)";
    		args = new Object[] { String.valueOf(packageName), String.valueOf(appName), String.valueOf(icon),
    				String.valueOf(url), String.valueOf(filepath) };
    	}
    	mDb.execSQL(sql, args);
    }
    
    public void setInstall(String packageName) {
    	mDb = getDb();
    	String sql = null;
    	// Does nothing when no row exists; otherwise it writes status 0 and copies the row's own
    	// total into completed.
    	if (existsDownload(packageName)) {
    		sql = "update app_download set status = 0, completed=total where package_name = ?";
    		Utils.Log(TAG, sql);
    	}
    	if (sql != null) {
    		mDb.execSQL(sql, new Object[] { String.valueOf(packageName) });
    	}
    }
    
    public void setCompleted(String packageName, String appName, String icon, String url, int total, String filepath) {
    	mDb = getDb();
    	String sql;
    	Object[] args;
    	// An existing row gets status 2, with completed copied from its stored total. A new row
    	// stores the passed total in both completed and total.
    	if (existsDownload(packageName)) {
    		sql = "update app_download set status = 2, completed=total where package_name = ?";
    		args = new Object[] { String.valueOf(packageName) };
    	} else {
	    	sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)" +
			"values(?, ?,?,?,2, " + total + "," + total + ",?)";
	    	args = new Object[] { String.valueOf(packageName), String.valueOf(appName), String.valueOf(icon),
	    			String.valueOf(url), String.valueOf(filepath) };
    	}
    	Utils.Log(TAG, sql);
    	mDb.execSQL(sql, args);
    }
    
    public void setUninstall(String packageName) {
    	mDb = getDb();
    	String sql = null;
    	// Same as setInstall but writes status 3; packages with no row are ignored.
    	if (existsDownload(packageName)) {
    		sql = "update app_download set status = 3, completed=total where package_name = ?";
    	}
    	if (sql != null) {
    		mDb.execSQL(sql, new Object[] { String.valueOf(packageName) });
    	}
    }
    
    public boolean existsDownload(String packageName) {
    	mDb = getDb();
    	String sql = "select * from app_download where package_name = ?";
    	Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(packageName) });
    	// Only tests whether at least one row matches, and closes the cursor on both paths.
    	if (cursor.moveToNext()) {
			cursor.close();
    		return true;
    	} else {
			cursor.close();
    		return false;
    	}
    }
    
    /**
     *
     * @param packageName
     * @return key package_name app_name icon url status completed total filepath
     */
    public Bundle getData(String packageName) {
    	// Returns null when no row matches; if duplicates exist, only the first row the query
    	// returns is used.
    	mDb = getDb();
    	String sql = "select * from app_download where package_name = ?";
    	Bundle bundle = null;
    	Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(packageName) });
    	if (cursor.moveToNext()) {
    		bundle = new Bundle();
    		bundle.putString("package_name", cursor.getString(0));
    		bundle.putString("app_name", cursor.getString(1));
    		bundle.putString("icon", cursor.getString(2));
    		bundle.putString("url", cursor.getString(3));
    		bundle.putInt("status", cursor.getInt(4));
    		bundle.putInt("completed", cursor.getInt(5));
    		bundle.putInt("total", cursor.getInt(6));
    		bundle.putString("filepath", cursor.getString(7));
    	}
    	cursor.close();
    	return bundle;
    }
    
    public List<Bundle> listData(int status) {
    	List<Bundle> mList = new ArrayList<Bundle>();
    	mDb = getDb();
    	String sql;
    	// A negative status lists every row, while zero or more filters on that code. Example:
    	// listData(2) returns rows written by setCompleted, and listData(-1) returns all rows.
    	if (status >= 0) {
    		sql = "select * from app_download where status = '" + status + "'";
    	} else {
    		sql = "select * from app_download";
    	}
    	Cursor cursor = mDb.rawQuery(sql, null);
    	while (cursor.moveToNext()) {
    		Bundle bundle = new Bundle();
    		bundle.putString("package_name", cursor.getString(0));
    		bundle.putString("app_name", cursor.getString(1));
    		bundle.putString("icon", cursor.getString(2));
    		bundle.putString("url", cursor.getString(3));
    		bundle.putInt("status", cursor.getInt(4));
    		bundle.putInt("completed", cursor.getInt(5));
    		bundle.putInt("total", cursor.getInt(6));
    		bundle.putString("filepath", cursor.getString(7));
    		mList.add(bundle);
    	}
    	cursor.close();
    	return mList;
    }

    
    /**
     * Reopens the connection after close() or a failed open in the constructor; if opening fails
     * again, it logs the error and returns null.
     */
    private SQLiteDatabase getDb() {
    	if (mDb == null) {
    		try {
        		mDb = mDbHelper.getWritableDatabase();
        	} catch (Exception e) {
        		Utils.Log(TAG, e.toString());
        	}
    	}
    	return mDb;
    }
    
    /**
     * Sets mDb back to null so the next getDb call reopens the connection instead of reusing a
     * closed handle.
     */
    public void close() {
    	if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }
}
