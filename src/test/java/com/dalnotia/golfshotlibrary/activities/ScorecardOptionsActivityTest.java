/*
 * Tests the options screen of a saved round, reached the way a user reaches it: by tapping the Fir
 * Ridge row in the scorecards list. Before each test the list test's helper saves two rounds, and
 * the server account is kept so changes can be checked there once sync catches up. The tests cover
 * viewing the card, changing the date, editing with saving or discarding, refusing an edit while
 * another round is active, and deleting. Several checks wait on the server, because pushes happen
 * in the background and are not part of the click.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

/** A saved round's options, opened from the scorecards list (two rounds saved). */
@RunWith(RobolectricTestRunner.class)
public class ScorecardOptionsActivityTest {

    /**
     * Round ids from the list test's helper, with Fir Ridge at index 0.
     */
    private String[] mIds;
    /**
     * The server's record of the account. Its rounds map, keyed by round id, shows what has been
     * pushed.
     */
    private AppServer.Account mAccount;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void twoSavedRounds() throws Exception {
        mIds = ScorecardListActivityTest.twoSavedRounds();
        // The same start call is used here to reach the server's account.
        mAccount = AppServer.start().account("ann@example.com");
    }

    /** The options of the Fir Ridge round, as a tap on its row in the list opens them. */
    private static Activity firRidge() throws Exception {
        Activity list = ScorecardListActivityTest.open();
        Screen.click(ScorecardListActivityTest.rounds(list), "Fir Ridge");
        // The tap only records the intent. Starting it is what gives the options activity.
        return Screen.start(shadowOf(list).getNextStartedActivity()).get();
    }

    private static String list() throws Exception {
        return Screen.rows(ScorecardListActivityTest.rounds(ScorecardListActivityTest.open())).toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void viewScorecardShowsTheRoundsCard() throws Exception {
        Activity options = firRidge();
        // The options date carries the weekday, which the list rows leave out.
        assertEquals("Fir Ridge Golf Club Saturday, May 2, 2015", text(options, R.id.FacilityNameTextView) + " " + text(options, R.id.DateTextView));
        Activity card = HoleSummaryActivityTest.tap(options, options.findViewById(R.id.ViewScorecardButton));
        assertEquals("Fir Ridge Golf Club Ann Lee", text(card, R.id.FacilityNameTextView) + " " + text(card, R.id.Player1TextView));
        // The top text of hole 1 in the first scorecard item holds the saved score of 5.
        assertEquals("5", ((TextView) card.findViewById(R.id.ScorecardItem1).findViewById(R.id.Hole1).findViewById(R.id.TopTextView)).getText());
    }

    @Test
    public void aNewDateShowsInTheOptionsAndTheListAndReachesTheServer() throws Exception {
        Activity options = firRidge();
        options.findViewById(R.id.ChangeRoundDateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the round's May reads as month 4.
        assertEquals("2015 4 2", picker.getDatePicker().getYear() + " " + picker.getDatePicker().getMonth() + " "
                + picker.getDatePicker().getDayOfMonth());
        // updateDate also takes a zero-based month: 0 is January.
        picker.updateDate(2016, 0, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The options screen finishes once the new date is accepted, and the text view is read
        // after that.
        Screen.waitUntil(options::isFinishing);
        assertEquals("Saturday, January 9, 2016", text(options, R.id.DateTextView));
        assertEquals("[Fir Ridge Golf Club | January 9, 2016 | 5, Columbia Bend Golf Links | June 1, 2014 | 4]", list());
        // The server keeps an Instant. It is turned into a local date in the system zone before
        // the comparison, and the wait lasts until sync has pushed the change.
        Screen.waitUntil(() -> LocalDate.ofInstant(mAccount.rounds.get(mIds[0]).date, ZoneId.systemDefault()).equals(LocalDate.of(2016, 1, 9)));
    }

    @Test
    public void editOpensTheRoundInEditModeSaveKeepsTheChangeAndDoNotSaveTheOldScore() throws Exception {
        Activity options = firRidge();
        options.findViewById(R.id.EditScoreButton).performClick();
        // The hole's summary (no GPS while a round is edited) on top of Main menu.
        assertEquals(HoleSummaryActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // Edit mode makes the saved round current again under its own id, rather than starting a
        // new round.
        assertTrue(Round.getIsInEditMode());
        assertEquals(mIds[0], Round.getCurrentRoundId());
        // Player 0's score on the first hole goes from 5 to 6.
        PlayerScore.setScore(0, 6);
        FinishRoundActivityTest.endRoundFromTheMenu();
        // The positive button saves, so 6 shows first in the list and then on the server.
        FinishRoundActivityTest.answer("End round", "Save the scorecard of this round?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(list().startsWith("[Fir Ridge Golf Club | May 2, 2015 | 6,"));
        // On the server, Strokes is kept as a string under the first entry of the first hole.
        Screen.waitUntil(() -> "6".equals(mAccount.rounds.get(mIds[0]).holes.get(0).get(0).get("Strokes")));

        // A second edit is ended with the neutral button, which drops the 7, so the list still
        // shows the saved 6.
        firRidge().findViewById(R.id.EditScoreButton).performClick();
        PlayerScore.setScore(0, 7);
        FinishRoundActivityTest.endRoundFromTheMenu();
        FinishRoundActivityTest.answer("End round", "Save the scorecard of this round?", DialogInterface.BUTTON_NEUTRAL);
        assertTrue(list().startsWith("[Fir Ridge Golf Club | May 2, 2015 | 6,"));
    }

    @Test
    public void whileAnotherRoundIsActiveEditIsRefused() throws Exception {
        // A fresh unsaved round becomes current, and that is what blocks the edit.
        TestUser.startRound(0, null);
        String active = Round.getCurrentRoundId();
        firRidge().findViewById(R.id.EditScoreButton).performClick();
        assertEquals("[Dialog: [alertTitle: Round in progress, message: Please finish the round in progress before editing a scorecard., button1: OK]]",
                Screen.messages().toString());
        // The refused edit leaves the active round as the current one.
        assertEquals(active, Round.getCurrentRoundId());
    }

    @Test
    public void aDeletedRoundLeavesTheListAndTheServer() throws Exception {
        Activity options = firRidge();
        options.findViewById(R.id.DeleteButton).performClick();
        // The delete confirmation offers Cancel and OK, and OK is pressed below.
        assertEquals("[Dialog: [alertTitle: Delete round, button2: Cancel, button1: OK]]", Screen.messages().toString());
        Screen.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitUntil(options::isFinishing);
        assertEquals("[Columbia Bend Golf Links | June 1, 2014 | 4]", list());
        // The server loses the round only after background sync runs, so the test waits for that.
        Screen.waitUntil(() -> !mAccount.rounds.containsKey(mIds[0]));
    }
}
