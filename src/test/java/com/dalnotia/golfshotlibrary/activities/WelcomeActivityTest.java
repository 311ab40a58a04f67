/*
 * Launches the app under Robolectric with Screen.launch and checks the first screen. One test
 * reads the welcome screen's texts and fonts, then the licence alert it raises, and refuses the
 * licence to close the screen. The other counts the page-view row that opening the screen writes
 * to event_log.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startShowsWelcomeInChaletAndTheLicenceRefusalClosesIt() throws Exception {
        Activity activity = Screen.launch().get();

        assertTrue(activity instanceof WelcomeActivity);
        assertEquals("Golf GPS 1.0 (1)", ((TextView) activity.findViewById(R.id.VersionName)).getText().toString());
        TextView welcome = activity.findViewById(R.id.WelcomeTextView);
        assertEquals("Please sign in or register", welcome.getText().toString());
        assertEquals("Register", ((TextView) activity.findViewById(R.id.RegisterButton)).getText().toString());
        assertEquals("Login", ((TextView) activity.findViewById(R.id.LoginButton)).getText().toString());
        // The welcome text uses a custom typeface, so it must not be Typeface.DEFAULT, and both
        // buttons must use that same face.
        Typeface chalet = welcome.getTypeface();
        assertNotNull(chalet);
        assertNotEquals(Typeface.DEFAULT, chalet);
        assertEquals(chalet, ((TextView) activity.findViewById(R.id.RegisterButton)).getTypeface());
        assertEquals(chalet, ((TextView) activity.findViewById(R.id.LoginButton)).getTypeface());

        AlertDialog alert = Screen.latestAlert();
        assertNotNull(alert);
        assertEquals("This application is not licensed. Please purchase it from the market. (561)",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Screen.idle runs the queued work after the click, so isFinishing is read only once that
        // work has run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingWelcomeStoresAPageView() throws Exception {
        Screen.launch();

        // Exactly one matching row means a single launch logs one page view, neither none nor a
        // duplicate; try-with-resources closes the cursor.
        try (Cursor c = DatabaseHelper.getDB().rawQuery(
                "select count(*) from event_log where event_type = ? and view_type = ?",
                new String[]{"PAGE_VIEW", "WelcomeActivity"})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
