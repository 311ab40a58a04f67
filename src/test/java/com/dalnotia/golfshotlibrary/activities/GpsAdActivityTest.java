/*
 * Checks, under Robolectric, the ad screen shown in the GPS screen's place. A round is started and
 * moved to its second hole, and opening the screen must log a page view for hole 2. Its button
 * must then start a view intent for the market listing. The app server is started once for the
 * class, before any test runs.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lite app's upsell in the GPS screen's place. */
@RunWith(RobolectricTestRunner.class)
public class GpsAdActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Test
    public void itOpensOnTheCurrentHoleAndItsButtonSendsTheMarketIntent() throws Exception {
        TestUser.withCourses();
        // The round starts on hole 1, so moving on once makes the current hole 2, which is the
        // number the event log check expects.
        Round.startRound(FIR_RIDGE, "White", null, null, 0, false);
        Round.moveToNextHole();
        Activity ad = Screen.start(GpsAdActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // longForQuery reads the first column of the first row, so this holds only if the first
        // matching event_log row is for hole 2.
        assertEquals(2, DatabaseUtils.longForQuery(DatabaseHelper.getDB(),
                "select hole_number from event_log where view_type = 'GpsAdActivity'", null));

        ad.findViewById(R.id.GetGolfshotButton).performClick();
        // Robolectric records started intents instead of launching them, so the next one is the
        // intent fired by the button's click.
        Intent market = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalnotia.golfshotgps", market.getDataString());
    }
}
