/*
 * Robolectric tests of the saved-scorecards list, whose rows read as "facility | date | score"
 * strings. A helper saves two rounds, changes their dates and waits until both are pushed. The
 * tests then open the list, check the order of the rows and check that text typed in the filter
 * field narrows them by facility name. The options test reuses the static helpers twoSavedRounds,
 * open and rounds, so changes to their setup reach those tests too.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static com.dalnotia.golfshotlibrary.TestUser.RIVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScorecardListActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any test saves or syncs a round.
        AppServer.start();
    }

    /**
     * Ann's two saved rounds, both held by the stand-in: Fir Ridge (a 5) saved first but dated
     * May 2, 2015, then Columbia Bend's River (a 4) dated June 1, 2014. Their ids, Fir Ridge's first.
     */
    static String[] twoSavedRounds() throws Exception {
        TestUser.withCourses();
        String[] ids = { TestUser.saveRound(FIR_RIDGE, "White", 5),
                TestUser.saveRound(RIVER, "Gold", 4) };
        // The month here is one-based: 5 and 6 show as May and June in the list rows.
        Round.changeRoundDate(ids[0], 5, 2, 2015);
        Round.changeRoundDate(ids[1], 6, 1, 2014);
        // Starting the background services is what sends the rounds to the server. The wait below
        // ends only when no round still needs a push.
        BackgroundServices.getInstance().startAll();
        Screen.waitUntil(() -> Round.getRoundIdNeedsPushSync() == null);
        return ids;
    }

    static Activity open() throws Exception {
        // Screen.start gives a controller, as the second test shows; get() takes its activity.
        return Screen.start(ScorecardListActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    static ListView rounds(Activity list) {
        return (ListView) list.findViewById(R.id.RoundOverviewListView);
    }

    @Test
    public void theSavedRoundsShowNewestFirstWithFacilityDateAndScoreAndTheFilterNarrowsByFacility() throws Exception {
        twoSavedRounds();
        Activity list = open();
        // Fir Ridge's later date puts its row above River's.
        assertEquals("[Fir Ridge Golf Club | May 2, 2015 | 5, Columbia Bend Golf Links | June 1, 2014 | 4]",
                Screen.rows(rounds(list)).toString());
        ((EditText) list.findViewById(R.id.FilterEditText)).setText("BEND");
        // Idle before reading the rows so the filter's change has been applied.
        Screen.idle();
        assertEquals("[Columbia Bend Golf Links | June 1, 2014 | 4]", Screen.rows(rounds(list)).toString());
    }

    @Test
    public void withNoSavedRoundNoScorecardsShowsAndOpensNothingUntilARoundIsSaved() throws Exception {
        TestUser.withCourses();
        // A round is started but never saved, so the list has no scorecard to show yet.
        TestUser.startRound(0, null);
        ActivityController<? extends Activity> screen = Screen.start(ScorecardListActivity.createIntent(RuntimeEnvironment.getApplication()));
        Activity list = screen.get();
        assertEquals("[No scorecards]", Screen.rows(rounds(list)).toString());
        // The placeholder row can be tapped, but no activity is started.
        Screen.click(rounds(list), "No scorecards");
        assertNull(shadowOf(list).getNextStartedActivity());

        // A round saved while the list was hidden shows on return, and the filter works on it.
        screen.pause();
        TestUser.saveRound(FIR_RIDGE, "White", 5);
        screen.resume();
        // Only the facility part is compared: everything from the first " |" onward is stripped.
        assertEquals("Fir Ridge Golf Club", Screen.rows(rounds(list)).get(0).replaceAll(" \\|.*", ""));
        ((EditText) list.findViewById(R.id.FilterEditText)).setText("bend");
        Screen.idle();
        // "bend" matches only Columbia Bend, which has no saved round in this test. So the list is
        // empty and shows not even the placeholder row.
        assertEquals("[]", Screen.rows(rounds(list)).toString());
    }
}
