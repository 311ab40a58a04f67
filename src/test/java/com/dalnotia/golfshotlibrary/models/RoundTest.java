/*
 * Drives Round's static API against the app database and a local course server. It covers
 * distances in yards or metres, a two-course round's 18 holes, pausing a round and resuming it
 * after another, changing saved rounds' dates, and saving or cancelling edits. Hole, HoleStats and
 * PlayerScore read whichever round was last started or loaded, so the order of the steps in each
 * test matters.
 */
package com.dalnotia.golfshotlibrary.models;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static com.dalnotia.golfshotlibrary.TestUser.RIVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The round's life and holes: distances, two nines, pausing and resuming, a saved round's date and edits. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {


    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        TestUser.withCourses();
    }

    /**
     * Distance type 1 makes distances read in metres, as the checks that follow a call show.
     */
    private static void useMetres() {
        Settings settings = Settings.find();
        settings.setDistanceType(1);
        settings.save(false);
    }

    @Test
    public void measureDistanceIsTheGreatCircleInYardsOrMetres() {
        // 0.01 degrees of latitude is 1111.95 m, which is 1216.04 yd after dividing by 0.9144; the
        // same step in longitude at 45 degrees north is shorter by cos 45, giving 859.87 yd.
        assertEquals(1216.04, Round.measureDistance(45, -122, 45.01, -122), 0.01);
        assertEquals(859.87, Round.measureDistance(45, -122, 45, -121.99), 0.01);
        useMetres();
        assertEquals(1111.95, Round.measureDistance(45, -122, 45.01, -122), 0.01);
    }

    @Test
    public void twoNinesCountTheRoundsHolesFromTheFirstToTheLastAndTheBackNineIsPlayedFromTheBackTeebox() {
        // River (Bing aerials) then Meadow (Google), Stableford.
        Round.startRound(RIVER, "Gold", "A4D39E7B-61F2-4C85-8B1A-D7E2C9053F68", "Red", 1, false);
        assertEquals(18, Round.getTotalHoleCount());
        // Moving back from the first hole stays on hole 1.
        Round.moveToPreviousHole();
        assertEquals("1 true", Hole.findCurrent().getHoleNumber() + " " + Hole.findCurrent().getIsFirst());
        assertEquals("Bing", Round.getAerialSource());
        // Index 9 is the tenth hole, the first hole of the back course: its aerials come from
        // Google, and it is neither the round's first hole nor its last.
        Round.moveToHoleIndex(9);
        useMetres();
        Hole hole = Hole.findCurrent();
        assertEquals("10 false false true true true true", hole.getHoleNumber() + " " + hole.getIsFirst() + " " + hole.getIsLast()
                + " " + hole.getIsStableford() + " " + hole.getHasGps() + " " + hole.getHasAerial() + " " + hole.getHasScorecard());
        assertEquals("Google", Round.getAerialSource());
        HoleStats stats = HoleStats.find(0);
        // The distance now reads in metres: 277.9776 is exactly 304 yd times 0.9144.
        assertEquals("4 6 277.9776 meters", stats.getPar() + " " + stats.getHandicap() + " " + stats.getDistance() + " " + stats.getDistanceUnit());

        Round.moveToHoleIndex(17);
        // Moving forward from the last index stays on hole 18.
        Round.moveToNextHole();
        assertEquals("18 true", Hole.findCurrent().getHoleNumber() + " " + Hole.findCurrent().getIsLast());
    }

    @Test
    public void aPausedRoundIsResumedAtItsHoleAndACompleteOneIsNot() {
        Round.startRound(FIR_RIDGE, "White", null, null, 0, false);
        Round.moveToHoleIndex(4);
        Round.pause();
        // A second round is started while the first is paused, then marked complete in the
        // database; isRoundActive still holds because the paused round remains.
        Round.startRound(FIR_RIDGE, "Blue", null, null, 0, false);
        DatabaseHelper.getDB().execSQL("update round set state = 'complete' where is_current = 1");
        assertTrue(Round.isRoundActive());

        // loadActive brings back the paused White round at index 4, which is hole 5, and makes it
        // active and current again.
        Round.loadActive();
        assertEquals(5, Hole.findCurrent().getHoleNumber());
        assertEquals("active White", DatabaseUtils.stringForQuery(DatabaseHelper.getDB(), "select state || ' ' || front_teebox"
                + " from round join round_player on round_id = id where is_current = 1", null));
    }

    @Test
    public void aNewDateKeepsTheTimeOfDaySoTheRoundsOfADayStayNewestFirst() {
        String first = TestUser.saveRound(FIR_RIDGE, "White", 5);
        String second = TestUser.saveRound(FIR_RIDGE, "White", 4);
        // Both rounds are moved to the same day, the later one first; the later-saved round still
        // lists first, so each keeps its time of day.
        Round.changeRoundDate(second, 3, 12, 2014);
        Round.changeRoundDate(first, 3, 12, 2014);
        List<RoundOverview> saved = RoundOverview.find();
        assertEquals(second + " " + first + " 2014-03-12", saved.get(0).getId() + " " + saved.get(1).getId() + " " + saved.get(1).getDate());
    }

    @Test
    public void anEditSavedKeepsItsScoresAndAnEditCancelledGivesBackThoseBeforeItsFirstChange() {
        String id = TestUser.saveRound(FIR_RIDGE, "White", 5);
        Round.loadById(id);
        // The first edit sets hole 1 to 6 and completes the round, which saves it. The second edit
        // sets 7, scores hole 2 and is then cancelled: the total of 6 shows both of its changes
        // are dropped, and no round stays current.
        PlayerScore.setScore(0, 6);
        Round.completeCurrent();
        Round.loadById(id);
        PlayerScore.setScore(0, 7);
        Round.moveToHoleIndex(1);
        PlayerScore.setScore(0, 4);
        Round.cancelEditCurrent();
        // Hole 1's 6 alone: the second hole was scored only in the cancelled edit.
        assertEquals(6, RoundOverview.find().get(0).getScore());
        assertNull(Round.getCurrentRoundId());
    }
}
