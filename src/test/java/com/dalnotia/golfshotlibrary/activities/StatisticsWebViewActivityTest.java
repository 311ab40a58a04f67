/*
 * Tests that the statistics button on the main menu opens a web view loading the statistics page
 * for the registered account, with the account id taken from the server's record.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsWebViewActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Test
    public void theWebViewLoadsTheAccountsStatisticsPage() throws Exception {
        TestUser.register("stats@example.com");
        Activity menu = Screen.start(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        menu.findViewById(R.id.StatisticsButton).performClick();
        // The click only records the intent, and starting it gives the statistics activity.
        Activity statistics = Screen.start(shadowOf(menu).getNextStartedActivity()).get();

        // The expected URL ends in the account id the server assigned, not in a fixed value.
        assertEquals("http://mobile.scorecard.example/?AccountID=" + AppServer.start().account("stats@example.com").id,
                shadowOf((WebView) statistics.findViewById(R.id.WebView)).getLastLoadedUrl());
    }
}
