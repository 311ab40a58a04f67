/*
 * Drives the hole summary screen through Robolectric. Tapping a player's box opens a score picker,
 * and saving it leads on to an extended scoring picker for the user only; the boxes then show
 * gross, putts, net and round-to-par figures. A second test seeds earlier rounds to check the hole
 * averages. A third feeds location fixes to check that each logged page view reaches the server
 * with the fix held when it was written. The shared helpers open, tap, picker and box are used by
 * all three, and golfer() sets up courses before each test.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.HoleScore;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HoleSummaryActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        TestUser.withCourses();
    }

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the summary
     * before reading its boxes again after a score is saved.
     */
    static ActivityController<? extends Activity> open() throws Exception {
        return Screen.start(HoleSummaryActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    /** The screen that the tap on this view (a player's box, a button) starts. */
    static Activity tap(Activity activity, View view) throws Exception {
        // Clicks, lets queued work run, and then starts whatever activity the click asked for, so
        // the caller gets the next screen ready to drive.
        view.performClick();
        Screen.idle();
        return Screen.start(shadowOf(activity).getNextStartedActivity()).get();
    }

    /**
     * Takes the picker as the first child of the inputs layout, so it relies on the select screens
     * adding the picker there first.
     */
    static PickerView picker(Activity select) {
        return (PickerView) ((ViewGroup) select.findViewById(R.id.InputsRelativeLayout)).getChildAt(0);
    }

    /**
     * Joins the visible texts of a score box in a fixed order: name, gross, putts, net, round
     * score. Hidden views are skipped, so a box with one hidden value gives one item fewer.
     */
    static String box(View box) {
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] { R.id.NameTextView, R.id.GrossScoreTextView, R.id.PuttsTextView, R.id.NetScoreTextView,
                R.id.RoundScoreTextView }) {
            TextView text = (TextView) box.findViewById(id);
            texts.append(text.getVisibility() == View.VISIBLE ? text.getText() + " " : "");
        }
        // trim drops the trailing space left after the last visible text.
        return texts.toString().trim();
    }

    @Test
    public void aScoreIsEnteredForEachPlayerThenExtendedScoring() throws Exception {
        TestUser.startRound(0, "18", "10");
        ActivityController<? extends Activity> controller = open();
        Activity summary = controller.get();

        // Hole 1, a par 4: par and 2 putts to start with; 5 strokes and 1 putt chosen.
        Activity select = tap(summary, summary.findViewById(R.id.DefaultPlayerScoreBox));
        PickerView picker = picker(select);
        // In the first column the index equals the strokes: index 4 is par on this par 4. That is
        // why selectItem(0, 5) below shows up later as a gross of 5.
        assertEquals("4 2", picker.getSelectedItemIndex(0) + " " + picker.getSelectedItemIndex(1));
        picker.selectItem(0, 5);
        picker.selectItem(1, 1);
        // Extended scoring (the user's): club, tee shot (left), 1 sand shot, no penalty.
        Activity extended = tap(select, select.findViewById(R.id.SaveButton));
        // The score picker finishes itself once it hands over to extended scoring.
        assertTrue(select.isFinishing());
        picker = picker(extended);
        picker.selectItem(0, 2);
        picker.selectItem(1, 1);
        // The tee shot row given its icon again, then laid out where it stands, shows it at its right.
        PickerItem left = (PickerItem) picker.getSelectedItem(1);
        left.setIconResource(left.getIconResource());
        left.measure(View.MeasureSpec.makeMeasureSpec(left.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(left.getHeight(), View.MeasureSpec.EXACTLY));
        left.layout(left.getLeft(), left.getTop(), left.getRight(), left.getBottom());
        // An icon whose left edge lies past half the row's width sits in the right half of the
        // row.
        assertTrue(left.getChildAt(0).getLeft() > left.getWidth() / 2);
        picker.selectItem(2, 1);
        extended.findViewById(R.id.SaveButton).performClick();
        assertTrue(extended.isFinishing());

        // The other golfer picks up: no extended scoring for secondary golfers.
        controller.pause().resume();
        select = tap(summary, ((ViewGroup) summary.findViewById(R.id.PlayerScoreLayout)).getChildAt(0));
        picker = picker(select);
        // Picks the last entry of the strokes column, which the box later shows as a pick-up: a
        // dash stands in the putts place.
        picker.selectItem(0, picker.getItemCount(0) - 1);
        select.findViewById(R.id.SaveButton).performClick();
        // Saving a secondary golfer's score queues no extended scoring intent.
        assertNull(shadowOf(select).getNextStartedActivity());

        controller.pause().resume();
        // Gross 5 with 1 putt. Net 4 shows a stroke given. +1 is gross against par for the round
        // so far (5 - 4); the other golfer's +3 is 7 - 4.
        assertEquals("Ann Lee 5 1 4 +1", box(summary.findViewById(R.id.DefaultPlayerScoreBox)));
        // Picked up: net double bogey, a stroke given on this hole.
        assertEquals("Golfer 10 7 — 6 +3", box(((ViewGroup) summary.findViewById(R.id.PlayerScoreLayout)).getChildAt(0)));
        // Club index 2 reads back as club 3, so that column is offset by one. The tee shot and
        // sand indexes read back unchanged, and the untouched penalty column gives 0.
        HoleScore user = PlayerScore.findByPlayerIndex(0).getHoleScore();
        assertEquals("3 1 1 0", user.getTeeShotClub() + " " + user.getTeeShotResult() + " " + user.getSandShots() + " "
                + user.getPenaltyShots());
    }

    @Test
    public void theAveragesAreTheUsersOnThisHoleInEarlierRounds() throws Exception {
        // Hole 1 in 4 (fairway hit, on in 2, 2 putts), then in 5 (left, on in 4, 1 putt).
        for (int[] hole : new int[][] { { 4, 2, HoleScore.TEE_SHOT_RESULT_HIT }, { 5, 1, HoleScore.TEE_SHOT_RESULT_LEFT } }) {
            TestUser.startRound(0, "0");
            PlayerScore.setScore(0, hole[0]);
            PlayerScore.setPutts(0, hole[1]);
            PlayerScore.setTeeShotResult(0, hole[2]);
            // Completing stores the round, so it counts toward the averages shown in later rounds.
            Round.completeCurrent();
        }
        // A third round gives the summary a current hole. Its unplayed score stays out of the
        // averages, since (4 + 5) / 2 is 4.5.
        TestUser.startRound(0, "0");
        Activity summary = open().get();
        StringBuilder averages = new StringBuilder();
        for (int id : new int[] { R.id.FairwaysHitPercentageTextView, R.id.GreensInRegulationPercentageTextView,
                R.id.ScoreAverageTextView, R.id.PuttsAverageTextView }) {
            averages.append(((TextView) summary.findViewById(id)).getText()).append(' ');
        }
        // One of two fairways hit gives 50%. One green in regulation (4 - 2 putts = on in 2, while
        // 5 - 1 = on in 4) gives 50%. Strokes average (4 + 5) / 2 = 4.5 and putts average (2 + 1)
        // / 2 = 1.5.
        assertEquals("50% 50% 4.5 1.5 ", averages.toString());
    }

    @Test
    public void eachPageViewReachesTheServerWithTheFixKnownWhenItWasLogged() throws Exception {
        TestUser.startRound(0, "0");
        ActivityController<? extends Activity> summary = open();
        // The first page view, logged on opening, has no fix yet. This fix is given before the
        // resume, so the view logged on resume carries it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.62);
        fix.setLongitude(-122.55);
        fix.setAltitude(61);
        GolfshotGPSApplication.getSharedApplication().onLocationChanged(fix);
        summary.pause().resume();
        // Moving the fix after the second view was logged must not change what that view sends:
        // the server must see 45.62, not 45.7.
        fix.setLatitude(45.7);
        GolfshotGPSApplication.getSharedApplication().onLocationChanged(fix);
        AppServer.Account account = AppServer.start().account("ann@example.com");
        // Sent from a device that writes decimals with a comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Starting the background services uploads the logged events. The wait ends once both
            // summary page views have arrived.
            BackgroundServices.getInstance().startAll();
            Screen.waitUntil(() -> account.eventLogs.stream().filter(log -> "HoleSummaryActivity".equals(log.get("ViewType"))).count() == 2);
        } finally {
            // The default locale is restored even if the wait fails, so later tests do not format
            // numbers with a comma.
            Locale.setDefault(locale);
        }
        // The first view sends null latitude and altitude. The second sends the first fix with six
        // decimals and a dot, despite the German default locale.
        assertEquals("[PAGE_VIEW 1 null null, PAGE_VIEW 1 45.620000 61.000000]", account.eventLogs.stream()
                .filter(log -> "HoleSummaryActivity".equals(log.get("ViewType")))
                .map(log -> log.get("EventType") + " " + log.get("HoleNumber") + " " + log.get("Lat") + " " + log.get("Altitude"))
                .collect(Collectors.toList()).toString());
    }
}
