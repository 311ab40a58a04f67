package com.dalnotia.golfshotlibrary.models;

import static com.dalnotia.golfshotlibrary.TestUser.RIVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The golf rules of the scores, entered as the score screens enter them. */
@RunWith(RobolectricTestRunner.class)
public class ScorecardTest {


    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        TestUser.withCourses();
    }

    /** Enters the user's strokes and putts on the hole at this index. */
    static void score(int holeIndex, int strokes, int putts) {
        Round.moveToHoleIndex(holeIndex);
        PlayerScore.setScore(0, strokes);
        PlayerScore.setPutts(0, putts);
    }

    @Test
    public void stablefordPointsComeFromTheSettingsTableByNetScoreToPar() throws Exception {
        Settings settings = Settings.find();
        int[] points = { 1, 2, 3, 5, 7, 9, 11 };
        settings.SetDoubleBogey(points[0]);
        settings.SetBogey(points[1]);
        settings.SetPar(points[2]);
        settings.SetBirdie(points[3]);
        settings.SetEagle(points[4]);
        settings.SetAlbatross(points[5]);
        settings.SetCondor(points[6]);
        settings.save(false);
        // A stroke a hole: on the first hole, a par 4, a gross of 1 is net 4 under par.
        TestUser.startRound(1, "18");
        for (int gross = 1; gross <= 8; gross++) {
            PlayerScore.setScore(0, gross);
            assertEquals("gross " + gross, Integer.toString(points[Math.max(0, 7 - gross)]),
                    PlayerScore.findByPlayerIndex(0).getHoleScore().getRoundScore());
        }
        // A ball picked up counts as net double bogey.
        PlayerScore.setPickedUpBall(0, true);
        HoleScore pickedUp = PlayerScore.findByPlayerIndex(0).getHoleScore();
        assertEquals("1 7 6", pickedUp.getRoundScore() + " " + pickedUp.getGrossScore() + " " + pickedUp.getNetScore());
    }

    @Test
    public void handicapStrokesGoByStrokeIndexAndAPlusHandicapGivesThemBack() throws Exception {
        TestUser.startRound(0, "20", "12", "+2");
        // Hole 4 is stroke index 1, hole 3 index 17, hole 11 index 18, hole 15 index 16.
        StringBuilder strokes = new StringBuilder();
        for (ScorecardItem item : Scorecard.find().getScorecardItems()) {
            for (int hole : new int[] { 4, 3, 11, 15 }) {
                strokes.append(item.getHoleScores()[hole - 1].getHandicapStrokes()).append(' ');
            }
        }
        assertEquals("2 1 1 1 1 0 0 0 0 -1 -1 0 ", strokes.toString());
    }

    @Test
    public void netGirAndFairwaysOverTheHolesThatCountThem() throws Exception {
        TestUser.startRound(0, "18");
        // Par 4, 5 and 3: on the green in 3 (missed), 3 (hit) and 1 (hit); fairway hit, then left.
        score(0, 5, 2);
        PlayerScore.setTeeShotResult(0, HoleScore.TEE_SHOT_RESULT_HIT);
        score(1, 5, 2);
        PlayerScore.setTeeShotResult(0, HoleScore.TEE_SHOT_RESULT_LEFT);
        score(2, 3, 2);
        ScorecardItemTotal out = Scorecard.find().getScorecardItems()[0].getOutTotal();
        assertEquals(13, out.getGrossScore());
        assertEquals(10, out.getNetScore());
        assertEquals(0.5, out.getFairwayHitPercentage(), 1e-9);
        assertEquals(2 / 3.0, out.getGirPercentage(), 1e-9);
        assertEquals("+1", out.getRoundScore());
    }

    @Test
    public void outInAndTotalOnNineAndEighteenHoles() throws Exception {
        TestUser.startRound(0, "0");
        score(0, 5, 2);
        score(9, 3, 1);
        ScorecardItem item = Scorecard.find().getScorecardItems()[0];
        assertEquals("5 36 +1, 3 36 -1, 8 72 E", total(item.getOutTotal()) + ", " + total(item.getInTotal()) + ", "
                + total(item.getTotal()));
        // Each hole's round score is the round's score to par after it.
        assertEquals("+1 E", item.getHoleScores()[0].getRoundScore() + " " + item.getHoleScores()[9].getRoundScore());

        Round.completeCurrent();
        Round.startRound(RIVER, "White", null, null, 0, true);
        score(8, 6, 2);
        // Written and read back through XStream, as the scores always are.
        item = ((Scorecard) XStreamHelper.fromXML(XStreamHelper.toXML(Scorecard.find()))).getScorecardItems()[0];
        assertEquals("6 36 +2, 6 36 +2", total(item.getOutTotal()) + ", " + total(item.getTotal()));
        assertNull(item.getInTotal());
        assertEquals("Ann Lee", item.getPlayer().getDisplayName());
    }

    private static String total(ScorecardItemTotal total) {
        return total.getGrossScore() + " " + total.getTotalPar() + " " + total.getRoundScore();
    }
}
