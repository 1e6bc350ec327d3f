/*
 * Checks CHBDatabase on the Robolectric application context. The login table keeps a single row,
 * and that row comes back with its user only when that user's phone has been stored. User rows are
 * replaced by login phone, and clear leaves login and user data in place. Several tests read
 * through a fresh CHBDatabase, so what one instance wrote must be visible to a new one.
 */
package com.calberen.chihuobangseller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ClientDatabaseTest {
    private static CHBDatabase db() {
        return new CHBDatabase(RuntimeEnvironment.getApplication());
    }

    /** Every string field holds its own name plus tag, so a swapped column shows. */
    private static UserInfo user(String phone, String tag) throws Exception {
        // Every public String field gets its own name plus the tag, so assertUser catches any
        // value written to or read from the wrong column. login_phone and id are then set by hand
        // because the phone is the key the tests look users up by.
        UserInfo u = new UserInfo();
        for (Field f : UserInfo.class.getFields()) {
            if (f.getType() == String.class) {
                f.set(u, f.getName() + tag);
            }
        }
        u.login_phone = phone;
        u.id = 3;
        return u;
    }

    /**
     * Compares every public field, not only strings, so id and any other field must also survive
     * the round trip.
     */
    private static void assertUser(UserInfo expected, UserInfo actual) throws Exception {
        for (Field f : UserInfo.class.getFields()) {
            assertEquals(f.getName(), f.get(expected), f.get(actual));
        }
    }

    private static LoginState login(String token, UserInfo u) {
        LoginState ls = new LoginState();
        ls.token = token;
        ls.overTime = "o" + token;
        ls.user = u;
        return ls;
    }

    private static long rows(CHBDatabase db, String table) {
        try {
            // The helper is closed after counting, and the later calls on the same db in each test
            // run after that close.
            return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
        } finally {
            db.close();
        }
    }

    @Test
    public void oneLoginRowRestoredWithOrWithoutUser() throws Exception {
        CHBDatabase db = db();
        UserInfo a = user("A", "x");
        db.updateUserInfo(a);
        db.updateLoginState(login("t1", a));
        db.updateLoginState(login("t2", a));
        assertEquals(1, rows(db, "tLogin"));
        // A new instance reads from storage rather than from state held in db. Token t2 shows the
        // second update replaced the first row instead of adding one.
        LoginState ls = db().restoreLogin();
        assertEquals("t2", ls.token);
        assertEquals("ot2", ls.overTime);
        assertUser(a, ls.user);

        // User B was never passed to updateUserInfo, so the restored login carries token t3 but no
        // user.
        db.updateLoginState(login("t3", user("B", "y")));
        ls = db.restoreLogin();
        assertEquals("t3", ls.token);
        assertNull(ls.user);
        // Passing null empties the login, so a fresh instance restores null.
        db.updateLoginState(null);
        assertNull(db().restoreLogin());
    }

    @Test
    public void updateUserInfoReplacesByPhone() throws Exception {
        CHBDatabase db = db();
        UserInfo b = user("B", "z");
        UserInfo a2 = user("A", "y");
        db.updateUserInfo(user("A", "x"));
        db.updateUserInfo(b);
        db.updateUserInfo(a2);
        // Three updates with two distinct phones leave two rows, and A's row holds the later tag
        // y.
        assertEquals(2, rows(db, "tUser"));
        assertUser(a2, db.getUserInfo("A"));
        assertUser(b, db.getUserInfo("B"));
    }

    @Test
    public void clearKeepsLoginAndUser() throws Exception {
        CHBDatabase db = db();
        UserInfo a = user("A", "x");
        db.updateUserInfo(a);
        db.updateLoginState(login("t1", a));
        // After clear, both the login row and its user are still restored.
        db.clear();
        LoginState ls = db.restoreLogin();
        assertEquals("t1", ls.token);
        assertUser(a, ls.user);
    }
}
