/*
 * Robolectric tests of ending a round, either from the finish screen after hole 18 or from the End
 * round item in a hole summary's menu. Each test starts from a round of two players begun by
 * TestUser and answers the end alert. It then checks the round's stored row with a raw query and,
 * where the round is saved, what the local AppServer account received.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FinishRoundActivityTest {

    /**
     * The server account whose rounds and event logs are read after saving.
     */
    private AppServer.Account mAccount;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void roundOfTwo() throws Exception {
        TestUser.withCourses();
        mAccount = AppServer.start().account("ann@example.com");
        TestUser.startRound(0, "0", "10");
    }

    /** The round's state as stored, or "gone". */
    private static String state() {
        // The subquery joins the state and deleted flag of the single round row as text, e.g.
        // "complete deleted 0", and coalesce turns a missing row into "gone".
        return DatabaseUtils.stringForQuery(DatabaseHelper.getDB(),
                "select coalesce((select state || ' deleted ' || deleted from round), 'gone')", null);
    }

    /** Answers the round's end alert, checking its title and message, with this button; then lets its work finish. */
    static void answer(String title, String message, int button) throws Exception {
        AlertDialog alert = Screen.latestAlert();
        // The regex cuts the first message down to its title and message, dropping the buttons, so
        // one string checks both.
        assertEquals("[alertTitle: " + title + ", message: " + message, Screen.messages().get(0).replaceAll("Dialog: (.*?), button.*", "$1"));
        alert.getButton(button).performClick();
        // Waits until no alert is showing, so the answer's work has gone on before the caller
        // asserts.
        Screen.waitUntil(() -> Screen.latestAlert() == null);
    }

    /** Ends the round from the menu of a hole's summary. */
    static void endRoundFromTheMenu() throws Exception {
        Activity summary = HoleSummaryActivityTest.open().get();
        // The menu is built into a RoboMenu by calling onCreateOptionsMenu directly, since no real
        // menu is shown.
        RoboMenu menu = new RoboMenu(summary);
        summary.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals("End round")) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        Screen.idle();
    }

    @Test
    public void afterTheLastHoleFinishShowsTheTotalsAndSaveSendsTheRound() throws Exception {
        // Player 0 scores 5 on hole 1; at index 17 (hole 18) player 0 scores 3 and player 1 scores
        // 4, so Ann totals 8 and two of her holes are sent but one of the second player's.
        PlayerScore.setScore(0, 5);
        Round.moveToHoleIndex(17);
        PlayerScore.setScore(0, 3);
        PlayerScore.setScore(1, 4);
        Activity summary = HoleSummaryActivityTest.open().get();
        Activity finish = HoleSummaryActivityTest.tap(summary, summary.findViewById(R.id.NextButton));
        // With 16 holes unscored the round is not complete, yet the totals still show.
        assertEquals("Round not complete", ((TextView) finish.findViewById(R.id.RoundStatusTextView)).getText());
        ViewGroup boxes = (ViewGroup) finish.findViewById(R.id.PlayerScoreLayout);
        assertEquals("Ann Lee 8 8 E", HoleSummaryActivityTest.box(boxes.getChildAt(0)));
        assertEquals("Golfer 10 4 3 E", HoleSummaryActivityTest.box(boxes.getChildAt(1)));

        finish.findViewById(R.id.FinishButton).performClick();
        answer("End round", "Save the scorecard of this round?", DialogInterface.BUTTON_POSITIVE);
        // Saving returns to the main menu and marks the stored round complete but not deleted.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        assertEquals("complete deleted 0", state());
        // Sending goes on after the alert closes, so this waits for both a round and a ROUND_END
        // event log on the account.
        Screen.waitUntil(() -> !mAccount.rounds.isEmpty() && mAccount.eventLogs.stream().anyMatch(log -> "ROUND_END".equals(log.get("EventType"))));
        AppServer.Round sent = mAccount.rounds.values().iterator().next();
        assertEquals("Ann Lee 2, Golfer 10 1", sent.players.get(0).get("FirstName") + " " + sent.players.get(0).get("LastName") + " "
                + sent.holes.get(0).size() + ", " + sent.players.get(1).get("FirstName") + " " + sent.holes.get(1).size());
        // Ann's second sent hole is hole 18, with 3 strokes and not picked up.
        assertEquals("18 3 false", sent.holes.get(0).get(1).get("HoleNumber") + " " + sent.holes.get(0).get(1).get("Strokes") + " "
                + sent.holes.get(0).get(1).get("PickedUp"));
    }

    @Test
    public void endRoundFromTheMenuAsksTheSameAndDoNotSaveDropsTheRound() throws Exception {
        endRoundFromTheMenu();
        // Neutral is the answer that does not save: the round stops being active at once and its
        // row is then removed.
        answer("End round", "Save the scorecard of this round?", DialogInterface.BUTTON_NEUTRAL);
        assertFalse(Round.isRoundActive());
        Screen.waitUntil(() -> state().equals("gone"));
    }

    @Test
    public void withScoringOffEndRoundDeletesTheRoundOnceSure() throws Exception {
        Settings settings = Settings.find();
        settings.setUseScoring(false);
        settings.save(false);
        endRoundFromTheMenu();
        // With scoring off, the alert only asks for confirmation, and yes removes the round.
        answer("End round", "Are you sure?", DialogInterface.BUTTON_POSITIVE);
        Screen.waitUntil(() -> state().equals("gone"));
    }
}
