/*
 * Tests the screen that sets scoring before a round starts. The screen is opened directly with a
 * course id and a front teebox. Choosing the second scoring system shows a button that opens the
 * Stableford points screen. Starting the round finishes this screen, opens the round's players,
 * and writes the round and its position-0 player to the database; the test reads these back with
 * one joined query. A course without GPS data still starts, but a toast says so.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static com.dalnotia.golfshotlibrary.TestUser.ORCHARD_HILLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoringOptionsActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        TestUser.withCourses();
    }

    private static Activity open(String courseId, String teebox) throws Exception {
        // The facility and course names are fixed display text. Only the course id and the teebox
        // vary between tests.
        return Screen.start(ScoringOptionsActivity.createIntent(RuntimeEnvironment.getApplication(), "A facility", "A course",
                courseId, teebox, null, null)).get();
    }

    private static Activity startRound(Activity options) throws Exception {
        options.findViewById(R.id.StartRoundButton).performClick();
        // The round is started before the screen finishes, so the checks that follow see stored
        // state.
        Screen.waitUntil(options::isFinishing);
        // The round's players open on top of Main menu.
        assertEquals(RoundPlayerListActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        return options;
    }

    @Test
    public void startRoundStoresTheActiveRoundWithTheChosenScoringAndTheUserAsPlayerZero() throws Exception {
        Activity options = open(FIR_RIDGE, "White");
        View modifyPoints = options.findViewById(R.id.ModifyPointsButton);
        // The points button stays hidden while the first scoring system is selected.
        assertEquals(View.GONE, modifyPoints.getVisibility());
        // Ticking the handicap box is what the query below reads as use_handicap 1, on both the
        // round and the player.
        options.findViewById(R.id.HandicapCheckbox).performClick();
        ((Spinner) options.findViewById(R.id.ScoringSystemSpinner)).setSelection(1);
        // The spinner's selection is handled on the looper, so the test idles before checking
        // visibility.
        Screen.idle();
        assertEquals(View.VISIBLE, modifyPoints.getVisibility());
        modifyPoints.performClick();
        assertEquals(ModifyStablefordPointsActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        startRound(options);
        assertTrue(Round.isRoundActive());
        assertTrue(Player.findUser().getUseHandicap());
        // The expected columns in order: scoring system 1, round handicap 1, state active, hole
        // index 0, the user's player id, front teebox White, player handicap 1.
        assertEquals("1|1|active|0|" + Player.findUser().getId() + "|White|1", DatabaseUtils.stringForQuery(DatabaseHelper.getDB(),
                "select scoring_system || '|' || r.use_handicap || '|' || state || '|' || hole_index || '|' || player_id"
                        + " || '|' || front_teebox || '|' || p.use_handicap from round r join round_player p on p.round_id = r.id"
                        + " and p.position = 0", null));
        // No toast here, because Fir Ridge has GPS data, unlike Orchard Hills below.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCourseWithoutGpsDataSaysSo() throws Exception {
        startRound(open(ORCHARD_HILLS, "White"));
        assertEquals("GPS is not available for this course.\n\nThis course has not been mapped yet.", ShadowToast.getTextOfLatestToast());
    }
}
