/*
 * Checks the main menu's start-up work and buttons. When a user is registered, the menu shows a
 * licence alert, writes server settings to shared preferences, and trades a stored email and
 * password for a token. A rejected token sends the user to login, and without stored settings the
 * menu hands over to welcome. The server is reset once for the whole class, not per test.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start().reset();
    }

    private static Activity open() throws Exception {
        return Screen.start(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    /**
     * Returns null when nothing was started; otherwise returns the class name with its package
     * stripped.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void itsButtonsLeadToTheirScreensAndTheServerSettingsAreStored() throws Exception {
        TestUser.register("menu@example.com");
        Activity menu = open();
        // The licence check runs; the menu works behind its alert.
        assertEquals("This application is not licensed. Please purchase it from the market. (561)",
                ((TextView) Screen.latestAlert().findViewById(android.R.id.message)).getText().toString());
        // The wait ends once the server settings have been written to the private Server_Settings
        // preferences.
        Screen.waitUntil(() -> "standin-BingUserID".equals(menu.getSharedPreferences("Server_Settings", Context.MODE_PRIVATE)
                .getString("BingUserId", null)));

        int[] buttons = {R.id.PlayGolfButton, R.id.StatisticsButton, R.id.ScorecardButton, R.id.AccountButton};
        String[] screens = {"NearbyFacilitiesListActivity", "StatisticsWebViewActivity", "ScorecardListActivity", "SettingsActivity"};
        // Each click is matched to exactly one started intent. A button starting two screens would
        // shift every later pair.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], next(menu));
        }
    }

    @Test
    public void aStoredEmailAndPasswordAreTradedForAToken() throws Exception {
        TestUser.register("trade@example.com");
        // Clearing the token leaves only the stored email and password to log in with.
        Core.setAuthToken(null);
        ActivityController<? extends Activity> menu = Screen.start(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
        // Done once a token exists and the stored password has been cleared.
        Screen.waitUntil(() -> Core.getAuthToken() != null && Settings.find().getPassword() == null);
        // The server maps the new token back to the registered email.
        assertEquals("trade@example.com", AppServer.start().accountOf(Core.getAuthToken()).email);
        // The settings retry, due in ten minutes, ends with the menu.
        menu.pause().stop().destroy();
        // Once the menu is destroyed, the last scheduled main-looper task is due in under ten
        // minutes, so the ten-minute retry is no longer queued.
        assertTrue(ShadowLooper.shadowMainLooper().getLastScheduledTaskTime().toMinutes() < 10);
    }

    @Test
    public void aRejectedTokenSendsTheUserToLogIn() throws Exception {
        TestUser.register("rejected@example.com");
        // A token the server does not know.
        Core.setAuthToken("not-a-token");
        Activity menu = open();
        Screen.waitUntil(menu::isFinishing);
        assertEquals("LoginActivity", next(menu));
        // No settings retry is left to open login again.
        assertTrue(ShadowLooper.shadowMainLooper().getLastScheduledTaskTime().toMinutes() < 10);
    }

    @Test
    public void withoutSavedSettingsItHandsOverToWelcome() throws Exception {
        // Without stored settings the menu finishes at once, with no wait, and starts the welcome
        // screen.
        Activity menu = open();
        assertTrue(menu.isFinishing());
        assertEquals("WelcomeActivity", next(menu));
    }
}
