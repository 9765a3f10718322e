package com.weldelio.web.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldelio.web.model.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgDatabaseTest {

    @Before
    public void openForThisApplication() throws Exception {
        // the handle is kept for the process; each test has a new application
        Field handle = MsgDatabase.class.getDeclaredField("db_msg");
        handle.setAccessible(true);
        handle.set(null, null);
    }

    /**
     * Only type, title, infoid, time, user and shop vary. Content, image and the numeric fields
     * are fixed, and every row starts UNREAD.
     */
    private static void insert(int type, String title, String infoid, String time, int user, String shop) {
        MsgDatabase.insert(type, title, "c", "i", infoid, time, "", 0, 0, MsgDatabase.UNREAD, user, shop);
    }

    private static List<String> titles(List<Message> messages) {
        List<String> titles = new ArrayList<String>();
        for (Message m : messages) {
            titles.add(m.title);
        }
        return titles;
    }

    private static List<String> list(String... titles) {
        return java.util.Arrays.asList(titles);
    }

    @Test
    public void onlyPersonalTypesKeepTheirUserAndTheQueriesFollowThatRule() {
        insert(MsgDatabase.Msg_ToYou, "own", "1", "2026-01-01", 5, "s1");
        insert(MsgDatabase.Msg_Notify, "shared", "2", "2026-01-02", 5, "s1");
        insert(MsgDatabase.Msg_Img1Text, "picture", "3", "2026-01-03", 9, "s2");
        insert(MsgDatabase.Msg_Order_Cancel, "other user", "4", "2026-01-04", 6, "s1");
        insert(MsgDatabase.Msg_OrderNotify, "order", "5", "2026-01-05", 5, "s1");

        // Results are newest time first. The user-6 cancel row is left out for user 5, while the
        // picture row stored for user 9 and shop s2 still shows in shop s1.
        assertEquals(list("order", "picture", "shared", "own"), titles(MsgDatabase.getAllMsg(5, "s1")));
        assertEquals(list("picture"), titles(MsgDatabase.getAllMsg(5, "s2")));
        assertEquals(list("order", "picture", "shared", "own"),
                titles(MsgDatabase.getIsReadMsg(MsgDatabase.UNREAD, 5, "s1")));
        assertEquals(list("own"), titles(MsgDatabase.getIsReadMsgByGroup(MsgDatabase.UNREAD, MsgDatabase.Msg_ToYou, 5)));
        // For a shared kind -1 is passed as the user, and the row inserted for user 5 is still
        // found.
        assertEquals(list("shared"), titles(MsgDatabase.getIsReadMsgByGroup(MsgDatabase.UNREAD, MsgDatabase.Msg_Notify, -1)));
        // without updates and order notices; personal kinds see the user's own too
        assertEquals(list("picture", "shared", "own"), titles(MsgDatabase.getLimitMsg(10, MsgDatabase.Msg_ToYou, 5)));
        // A non-personal kind sees neither the personal row nor the order notice.
        assertEquals(list("picture", "shared"), titles(MsgDatabase.getLimitMsg(10, MsgDatabase.Msg_Prefer, 5)));
        // A limit of 1 keeps only the newest row.
        assertEquals(list("picture"), titles(MsgDatabase.getLimitMsg(1, MsgDatabase.Msg_Prefer, 5)));
        assertEquals(list("other user", "picture", "shared"),
                titles(MsgDatabase.getLimitMsg(10, MsgDatabase.Msg_Order_Cancel, 6)));
    }

    @Test
    public void updateFindsEachRowByTheUserThatInsertStored() {
        insert(MsgDatabase.Msg_Order_Cancel, "cancel", "1", "2026-01-01", 6, "s1");
        insert(MsgDatabase.Msg_Notify, "notice", "2", "2026-01-02", 6, "s1");
        // The ids 1 and 2 match the two inserts in order on the reset table. User 6 is passed for
        // both rows.
        MsgDatabase.update(1, MsgDatabase.Msg_Order_Cancel, "cancel 2", "c", "i", "1", "2026-01-01", "", 0, 0,
                MsgDatabase.UNREAD, 6);
        MsgDatabase.update(2, MsgDatabase.Msg_Notify, "notice 2", "c", "i", "2", "2026-01-02", "", 0, 0,
                MsgDatabase.UNREAD, 6);
        assertEquals(list("notice 2", "cancel 2"), titles(MsgDatabase.getAllMsg(6, "s1")));
    }

    @Test
    public void readStateAndDeletionMatchTheShopOnlyForPersonalTypes() {
        insert(MsgDatabase.Msg_ToYou, "own", "1", "2026-01-01", 5, "s1");
        insert(MsgDatabase.Msg_Notify, "shared", "2", "2026-01-02", 5, "s1");

        // A personal row with the wrong shop stays unread. The shared row is marked read even with
        // another user and shop.
        MsgDatabase.updatReadstate(MsgDatabase.READ, "1", MsgDatabase.Msg_ToYou, 5, "s2");
        MsgDatabase.updatReadstate(MsgDatabase.READ, "2", MsgDatabase.Msg_Notify, 8, "elsewhere");
        assertEquals(list("shared"), titles(MsgDatabase.getIsReadMsg(MsgDatabase.READ, 5, "s1")));
        MsgDatabase.updatReadstate(MsgDatabase.READ, "1", MsgDatabase.Msg_ToYou, 5, "s1");
        assertEquals(list("shared", "own"), titles(MsgDatabase.getIsReadMsg(MsgDatabase.READ, 5, "s1")));
        // Index 1 is "own", since rows come newest first.
        assertEquals(MsgDatabase.READ, MsgDatabase.getAllMsg(5, "s1").get(1).is_read);

        // Deletion follows the same rule: a wrong shop keeps the personal row, while the shared
        // row goes with any user and shop.
        MsgDatabase.deleteOneMsg("1", MsgDatabase.Msg_ToYou, 5, "s2");
        MsgDatabase.deleteOneMsg("2", MsgDatabase.Msg_Notify, 99, "elsewhere");
        assertEquals(list("own"), titles(MsgDatabase.getAllMsg(5, "s1")));
        MsgDatabase.deleteOneMsg("1", MsgDatabase.Msg_ToYou, 5, "s1");
        assertTrue(MsgDatabase.getAllMsg(5, "s1").isEmpty());

        insert(MsgDatabase.Msg_Img1Text, "picture", "3", "2026-01-03", 9, "s2");
        // Clears rows whatever their user or shop.
        MsgDatabase.deleteAllMsg();
        assertTrue(MsgDatabase.getAllMsg(9, "s2").isEmpty());
    }
}
