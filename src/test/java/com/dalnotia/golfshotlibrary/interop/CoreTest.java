/*
 * Checks two Core operations against the app's databases, shared preferences and files under
 * Robolectric. The first test saves every layup between beginDatabaseTransaction and
 * endDatabaseTransaction and checks that the changes are kept. The second stores an auth token,
 * Twitter and Facebook sessions, saved settings, the user's email, a course row, a round-memory
 * item and a round-memory file. It then checks that logout clears each of these while the device
 * ID stays the same.
 */
package com.dalnotia.golfshotlibrary.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;

import com.dalnotia.golfshotlibrary.models.Layup;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void aDatabaseTransactionCommitsOnEnd() {
        Core.beginDatabaseTransaction();
        // Each layup's distance grows by 5, so the checks of 105 and 205 below need starting
        // distances of 100 and 200 for the first and third.
        for (Layup layup : Layup.findAll()) {
            layup.setDistance(layup.getDistance() + 5);
            layup.save();
        }
        Core.endDatabaseTransaction();

        // inTransaction is false only if endDatabaseTransaction closed the transaction begun
        // above, and the distances read back afterwards show the saves were kept.
        assertFalse(DatabaseHelper.getDB().inTransaction());
        assertEquals(105.0, Layup.findAll().get(0).getDistance(), 0);
        assertEquals(205.0, Layup.findAll().get(2).getDistance(), 0);
    }

    @Test
    public void logoutClearsTheTokenTheSessionsAndTheUsersDataButNotTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device ID is read before logout so it can be compared afterwards: logout must leave
        // it unchanged.
        String device = Core.getDeviceID();
        Core.setAuthToken("token");
        app.getSharedPreferences("twitter-session", 0).edit().putString("access_token", "a")
                .putString("access_token_secret", "s").commit();
        app.getSharedPreferences("facebook-session", 0).edit().putString("access_token", "f").commit();
        DatabaseHelper.getDB().execSQL("update settings set saved = 1");
        DatabaseHelper.getDB().execSQL("update player set email = 'ann@example.com' where is_user = 1");
        DatabaseHelper.getDB().execSQL("insert into course (id) values ('C')");
        DatabaseHelper.getRoundMemoryDB().execSQL("insert into item (name) values ('hole1')");
        // The directory and a file in it are created here, so the exists check after logout proves
        // they were removed and were not simply absent.
        new File(Constants.ROUNDMEMORY_PATH).mkdirs();
        new File(Constants.ROUNDMEMORY_PATH, "hole1").createNewFile();

        Core.logout();

        assertNull(Core.getAuthToken());
        assertNull(TwitterSessionStore.getAccessToken(app));
        assertFalse(app.getSharedPreferences("facebook-session", 0).contains("access_token"));
        assertFalse(Settings.settingsExist());
        assertEquals("", Player.findUser().getEmail());
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getDB(), "course"));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getRoundMemoryDB(), "item"));
        assertFalse(new File(Constants.ROUNDMEMORY_PATH).exists());
        // Settings.find still returns settings with handicap type 4, even though settingsExist is
        // false.
        assertEquals(4, Settings.find().getHandicapType());
        assertEquals(device, Core.getDeviceID());
    }
}
