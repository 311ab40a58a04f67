/*
 * Tests the settings screen for a newly registered account, against a server reset before each
 * test. Sync first saves the local settings, then finishes the screen and starts the sync screen
 * for a full sync rather than courses only. Afterwards the server holds the settings and a
 * compressed database backup that contains the user but no course rows. A rejected token ends at
 * the login screen, and logout needs two confirmations before the data goes and the welcome screen
 * starts.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Compression;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Activity mSettings;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void openAccount() throws Exception {
        // The reset clears accounts left by earlier tests, so registering the same email starts
        // fresh.
        AppServer.start().reset();
        TestUser.register("ann@example.com");
        mSettings = Screen.start(SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    private static String alertMessage() {
        return ((TextView) Screen.latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        // The test idles after the click so that the dialog's handler, and any dialog it opens,
        // has run.
        Screen.latestAlert().getButton(button).performClick();
        Screen.idle();
    }

    @Test
    public void syncSavesTheSettingsThenUploadsTheUsersDataAlone() throws Exception {
        // Courses are synced first, so the device has courses that the backup must leave out.
        TestUser.syncCourses();
        Settings settings = Settings.find();
        settings.setCity("Camas");
        settings.save(false);

        mSettings.findViewById(R.id.SyncButton).performClick();
        Screen.waitUntil(mSettings::isFinishing);
        Intent sync = shadowOf(mSettings).getNextStartedActivity();
        // The extra defaults to false here, so a missing extra also counts as a full sync.
        assertFalse(sync.getBooleanExtra("ONLY_SYNC_COURSES", false));
        assertTrue(TestUser.runSync(sync).isFinishing());

        AppServer.Account account = AppServer.start().account("ann@example.com");
        assertEquals("Camas", account.settings.get("city"));
        File backup = File.createTempFile("backup", ".db");
        // The backup is stored compressed. It is inflated into a temp file so that SQLite can open
        // it.
        Files.write(backup.toPath(), Compression.inflate(account.backup));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("ann@example.com", DatabaseUtils.stringForQuery(db, "select email from player where is_user = 1", null));
        // The backup carries no course rows, while the device below still has all four.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "course"));
        db.close();
        assertEquals(4, DatabaseUtils.queryNumEntries(DatabaseHelper.getDB(), "course"));
    }

    @Test
    public void syncWithARejectedLoginAsksToLogInAgain() throws Exception {
        // An unknown token makes the server turn the sync down.
        Core.setAuthToken("not-a-token");
        mSettings.findViewById(R.id.SyncButton).performClick();
        // The wait ends when an alert exists and shows this message. With no alert yet, the
        // comparison is against null and fails.
        Screen.waitUntil(() -> "Please log in again to continue.".equals(Screen.latestAlert() == null ? null : alertMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(mSettings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAfterBothConfirmationsRemovesTheUserAndShowsWelcome() throws Exception {
        mSettings.findViewById(R.id.LogoutRelativeLayout).performClick();
        assertEquals("This removes all of your data from this device.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The first OK only leads to a second confirmation, and the settings remain until that one
        // is accepted too.
        assertTrue(Settings.settingsExist());
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(Settings.settingsExist());
        assertTrue(mSettings.isFinishing());
        // Welcome is started from the application, not from the settings activity, so the
        // application's shadow is asked for it.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
