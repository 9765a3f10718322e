package com.weldelio.web.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadRecordsFollowTheirStatusRules() {
        DownloadDatabase db = new DownloadDatabase(app);
        db.addDownload("a", "A", "ia", "ua", 100, 10, 0, "/fa");
        // Pausing an existing record sets status 1 and completed 50. Name, total and path stay as
        // first added, so 999 and the other new values are ignored.
        db.setPaused("a", "X", "ix", "ux", 50, 999, "/fx");
        Bundle a = db.getData("a");
        assertEquals(1, a.getInt("status"));
        assertEquals(50, a.getInt("completed"));
        assertEquals(100, a.getInt("total"));
        assertEquals("A", a.getString("app_name"));
        assertEquals("/fa", a.getString("filepath"));

        // Pausing an unknown package creates its record.
        db.setPaused("b", "B", "ib", "ub", 20, 200, "/fb");
        assertEquals(20, db.getData("b").getInt("completed"));
        // Completing keeps the stored total, so completed becomes 200 rather than 999.
        db.setCompleted("b", "B", "ib", "ub", 999, "/fb");
        assertEquals(2, db.getData("b").getInt("status"));
        assertEquals(200, db.getData("b").getInt("completed"));
        // A new completed record uses 5000 as both completed and total.
        db.setCompleted("c", "C", "ic", "uc", 5000, "/fc");
        Bundle c = db.getData("c");
        assertEquals(5000, c.getInt("completed"));
        assertEquals(5000, c.getInt("total"));
        assertEquals("uc", c.getString("url"));

        db.setInstall("b");
        db.setUninstall("c");
        // setInstall on an absent package creates nothing.
        db.setInstall("missing");
        assertEquals(0, db.getData("b").getInt("status"));
        assertEquals(3, db.getData("c").getInt("status"));
        assertNull(db.getData("missing"));

        // listData filters by status, and -1 returns every record.
        List<Bundle> paused = db.listData(1);
        assertEquals(1, paused.size());
        assertEquals("a", paused.get(0).getString("package_name"));
        assertEquals(3, db.listData(-1).size());
        db.deleteDownload("a");
        assertNull(db.getData("a"));
        db.close();
        // The store is still usable after close().
        assertEquals(2, db.listData(-1).size());
    }

    @Test
    public void theProductTableIsInEbusinessDb() {
        SQLiteDatabase db = new BusinessDBHelper(app).getWritableDatabase();
        assertTrue(app.getDatabasePath("ebusiness.db").exists());
        // Inventory is not given, and it reads back as 0.
        db.execSQL("insert into product (productid, productname, price) values (?, ?, ?)", new Object[] {"p1", "房", "9"});
        Cursor cursor = db.rawQuery("select productname, inventory, myfavorite from product where productid = ?", new String[] {"p1"});
        assertTrue(cursor.moveToNext());
        assertEquals("房", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();
    }
}
