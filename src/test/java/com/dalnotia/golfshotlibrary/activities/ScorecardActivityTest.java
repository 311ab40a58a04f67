package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.HoleScore;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScorecardActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /** Top and bottom text of a cell (a hole or a total) in a row of the card. */
    private static String cell(Activity card, int row, int cell) {
        View view = card.findViewById(row).findViewById(cell);
        return ((TextView) view.findViewById(R.id.TopTextView)).getText() + "/"
                + ((TextView) view.findViewById(R.id.BottomTextView)).getText();
    }

    private static int background(Activity card, int row, int cell, int part) {
        View view = card.findViewById(row).findViewById(cell).findViewById(part);
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getBackground()).getCreatedFromResId() : 0;
    }

    @Test
    public void everyPlayerByHoleColouredByScoreToParWithStablefordPointsAndTotals() throws Exception {
        TestUser.withCourses();
        TestUser.startRound(1, null, "10");
        // Hole 1, par 4: Ann 5 (2 putts, fairway hit), Golfer 10 a 3. Hole 10, par 4: Ann 3 (1 putt, 1 sand shot).
        PlayerScore.setScore(0, 5);
        PlayerScore.setPutts(0, 2);
        PlayerScore.setTeeShotResult(0, HoleScore.TEE_SHOT_RESULT_HIT);
        PlayerScore.setScore(1, 3);
        Round.moveToHoleIndex(9);
        PlayerScore.setScore(0, 3);
        PlayerScore.setPutts(0, 1);
        PlayerScore.setSandShots(0, 1);
        // Golfer 10 picks up there, as Score select stores it: three times par, picked up.
        PlayerScore.setScore(1, 12);
        PlayerScore.setPickedUpBall(1, true);

        Activity card = Screen.start(ScorecardActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        assertEquals("Fir Ridge Golf Club, Vancouver, WA", ((TextView) card.findViewById(R.id.FacilityNameTextView)).getText() + ", "
                + ((TextView) card.findViewById(R.id.LocationTextView)).getText());
        assertEquals("Golfer 10", ((TextView) card.findViewById(R.id.Player2TextView)).getText());
        // Ann plays without a handicap, so the card shows Stableford points: bogey 1, birdie 3.
        assertEquals("5/1 3/3 5/1 3/3 8/4", cell(card, R.id.ScorecardItem1, R.id.Hole1) + " " + cell(card, R.id.ScorecardItem1, R.id.Hole10)
                + " " + cell(card, R.id.ScorecardItem1, R.id.Out) + " " + cell(card, R.id.ScorecardItem1, R.id.In) + " "
                + cell(card, R.id.ScorecardItem1, R.id.Total));
        assertEquals(R.drawable.scorecard_par_green, background(card, R.id.ScorecardItem1, R.id.Hole1, R.id.TopTextView));
        // Golfer 10's 3 is a net eagle with the stroke given on this hole: 4 points.
        assertEquals("3/4", cell(card, R.id.ScorecardItem2, R.id.Hole1));
        assertEquals(R.drawable.scorecard_par_red, background(card, R.id.ScorecardItem2, R.id.Hole1, R.id.TopTextView));
        // The picked-up hole shows the net double bogey (a stroke given there) that IN counts: no points.
        assertEquals("7/0 7/0", cell(card, R.id.ScorecardItem2, R.id.Hole10) + " " + cell(card, R.id.ScorecardItem2, R.id.In));

        // Ann's details: par and putts, fairway and GIR, sand and penalty shots.
        card.findViewById(R.id.Player1TextView).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.Player2TextView).getVisibility());
        assertEquals("4/2 4/1 72/3", cell(card, R.id.ScorecardItem2, R.id.Hole1) + " " + cell(card, R.id.ScorecardItem2, R.id.Hole10)
                + " " + cell(card, R.id.ScorecardItem2, R.id.Total));
        assertEquals(R.drawable.scorecard_fairway_hit, background(card, R.id.ScorecardItem3, R.id.Hole1, R.id.TopImageView));
        assertEquals(R.drawable.scorecard_gir_miss, background(card, R.id.ScorecardItem3, R.id.Hole1, R.id.BottomImageView));
        assertEquals(R.drawable.scorecard_gir_hit, background(card, R.id.ScorecardItem3, R.id.Hole10, R.id.BottomImageView));
        assertEquals("100%/50% 1/", cell(card, R.id.ScorecardItem3, R.id.Total) + " " + cell(card, R.id.ScorecardItem4, R.id.Total));
    }
}
