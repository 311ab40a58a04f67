/*
 * Robolectric tests of the round's GPS hole screen at Fir Ridge: distances to the green and its
 * targets from the latest fix, measuring a shot, moving between holes and the options menu. Before
 * each test a round is started from the white tees and GPS is started on the application. Fixes
 * are then given through TestUser.standAt or a location simulated on the LocationManager shadow.
 * Helpers idle the main looper a second before each new fix, start screens from the intents the
 * screen under test launched, and build the options menu into a RoboMenu to click items by title.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The GPS screen of a round at Fir Ridge: distances, measuring a shot, hole navigation, the menu. */
@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {


    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /** Ann plays Fir Ridge from the white tees, with GPS started as the course search starts it. */
    @Before
    public void roundAtFirRidge() throws Exception {
        TestUser.withCourses();
        Round.startRound(FIR_RIDGE, "White", null, null, 0, false);
        GolfshotGPSApplication.getSharedApplication().startGPS();
    }

    /** The round's hole screen, as Start in the round's players opens it. */
    private static Activity holeScreen() throws Exception {
        // The helper's intent opens the round's current hole, so moving the hole index before this
        // changes which hole appears.
        return Screen.start(HoleNavigationHelper.launchFirstHoleScreen(RuntimeEnvironment.getApplication())).get();
    }

    /** Hole 1's white tee. */
    private static void standAtTheTee() {
        TestUser.standAt(45.654988, -122.588907);
    }

    /** A second later, the fix is here (the app asks for one a second at most). */
    private static void walkTo(double latitude, double longitude) {
        // Advancing the clock one second first makes each fix come a second after the last, at the
        // rate the app asks for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestUser.standAt(latitude, longitude);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started activity is the expected screen, and returns the intent so
        // the caller can start it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The options menu as the screen builds it. */
    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // The screen must report the menu as shown by returning true.
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    private static void click(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                ((RoboMenuItem) menu.getItem(i)).click();
                // Idles so the item's action has run before the caller checks it; a title not
                // found fails the test.
                Screen.idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title + ".");
    }

    @Test
    public void atTheTeeItShowsTheHoleTheGreenAndHazardsAndTheDistancesFollowTheFix() throws Exception {
        standAtTheTee();
        Activity gps = holeScreen();
        assertEquals("1", text(gps, R.id.HoleNumberTextView));
        // Hole 1 is par 4, known from the drawable that the hole frame's background was made from.
        assertEquals(R.drawable.par_4, shadowOf(gps.findViewById(R.id.HoleFrameLayout).getBackground()).getCreatedFromResId());
        // With a fix, the acquiring satellites notice is hidden.
        assertEquals(View.INVISIBLE, gps.findViewById(R.id.AcquiringSatellites).getVisibility());
        assertEquals("367", text(gps, R.id.CenterOfGreenTextView));
        ListView targets = gps.findViewById(R.id.TargetList);
        // Targets are listed farthest first, each with its distance; at the tee the centre is 367,
        // between the front at 353 and the back at 381.
        assertEquals(Arrays.asList("Back edge | 381", "Greenside bunker | 363", "Front edge | 353", "Bunker right | 230"),
                Screen.rows(targets));

        // Walking east toward the green shortens every distance: the centre becomes 120 and the
        // front edge 105.
        walkTo(45.654830, -122.586);
        assertEquals("120", text(gps, R.id.CenterOfGreenTextView));
        assertEquals("Front edge | 105", Screen.rows(targets).get(2));
    }

    @Test
    public void withoutAFixItIsAcquiringSatellitesAndWithGpsOffItAsksForIt() throws Exception {
        Activity gps = holeScreen();
        // With no fix yet, the notice shows, the centre distance is blank and the long distance is
        // hidden.
        assertEquals("Acquiring satellites…", text(gps, R.id.AcquiringSatellites));
        assertEquals("", text(gps, R.id.CenterOfGreenTextView));
        assertEquals(View.INVISIBLE, gps.findViewById(R.id.LongDistanceTextView).getVisibility());

        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, a new hole screen asks for GPS in a toast and says in
        // the notice that it is off.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps = holeScreen();
        assertEquals("Please turn on GPS in the device's location settings.", ShadowToast.getTextOfLatestToast());
        assertEquals("GPS is turned off", text(gps, R.id.AcquiringSatellites));
    }

    @Test
    public void aShotIsMeasuredFromTheTapToWhereTheGolferWalks() throws Exception {
        standAtTheTee();
        Activity gps = holeScreen();
        // Tapping the hole starts measuring from the current fix at the tee.
        gps.findViewById(R.id.HoleFrameLayout).performClick();
        assertEquals(View.VISIBLE, gps.findViewById(R.id.ShotTrackRelativeLayout).getVisibility());
        walkTo(45.654988, -122.588);
        // The distance grows with the walk: 77 after moving east along the same latitude, and 204
        // further on.
        assertEquals("77", text(gps, R.id.ShotDistanceTextView));
        walkTo(45.654900, -122.5865);
        assertEquals("204", text(gps, R.id.ShotDistanceTextView));

        // Done ends the measuring, reports the last distance in an alert and brings back the
        // distance-to-green view.
        gps.findViewById(R.id.DoneButton).performClick();
        Screen.idle();
        assertEquals("[Dialog: [alertTitle: Shot distance, message: Last shot: 204, button1: OK]]", Screen.messages().toString());
        assertEquals(View.VISIBLE, gps.findViewById(R.id.DistanceToGreenRelativeLayout).getVisibility());
    }

    @Test
    public void nextAndPreviousFollowTheRoundAndJumpToHoleMovesThere() throws Exception {
        Activity gps = holeScreen();
        // Scoring is on: Next leads to this hole's summary.
        gps.findViewById(R.id.NextButton).performClick();
        next(gps, HoleSummaryActivity.class);
        assertTrue(gps.isFinishing());

        gps = holeScreen();
        // On hole 1 Previous opens the players screen, and unlike Next it leaves the hole screen
        // running.
        gps.findViewById(R.id.PreviousButton).performClick();
        next(gps, RoundPlayerListActivity.class);
        assertFalse(gps.isFinishing());

        // With scoring off, Next goes straight to the next hole's GPS screen instead of a summary,
        // as hole 17 to 18 shows below.
        Settings settings = Settings.find();
        settings.setUseScoring(false);
        settings.save(false);
        click(menu(gps), "Jump to hole");
        ListView holes = Screen.latestAlert().getListView();
        assertEquals(18, holes.getCount());
        assertEquals("Hole 18", holes.getItemAtPosition(17));
        // Choosing position 16 jumps to hole 17 with a toast and starts a GPS screen for that
        // hole.
        holes.performItemClick(null, 16, 16);
        Screen.idle();
        assertEquals("Hole 17 selected", ShadowToast.getTextOfLatestToast());
        Activity hole17 = Screen.start(next(gps, GpsActivity.class)).get();
        assertEquals("17", text(hole17, R.id.HoleNumberTextView));
        hole17.findViewById(R.id.NextButton).performClick();
        assertEquals("18", text(Screen.start(next(hole17, GpsActivity.class)).get(), R.id.HoleNumberTextView));
    }

    @Test
    public void atTheLastHoleNextFinishesTheRoundAndPreviousGoesBackAHole() throws Exception {
        Settings settings = Settings.find();
        settings.setUseScoring(false);
        settings.save(false);
        // Index 17 is hole 18, where Next opens the finish screen without closing the hole screen.
        Round.moveToHoleIndex(17);
        Activity gps = holeScreen();
        gps.findViewById(R.id.NextButton).performClick();
        next(gps, FinishRoundActivity.class);
        assertFalse(gps.isFinishing());

        gps.findViewById(R.id.PreviousButton).performClick();
        // Previous on hole 18 opens a GPS screen for hole 17.
        assertEquals("17", text(Screen.start(next(gps, GpsActivity.class)).get(), R.id.HoleNumberTextView));
    }

    @Test
    public void theMenuShowsTheSignalOpensPlayersAndScorecardAndPauseLeavesTheRoundToResume() throws Exception {
        Round.moveToHoleIndex(2);
        // A fix accurate to 15 metres reads as a good signal and one of 40 as poor; the same menu
        // item's title follows the fix without the menu being rebuilt.
        fix(15);
        Activity gps = holeScreen();
        Menu menu = menu(gps);
        assertEquals("GPS signal: good", menu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID).getTitle());
        fix(40);
        assertEquals("GPS signal: poor", menu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID).getTitle());

        click(menu, "Change players");
        // Change players opens the players screen, whose first player is Ann Lee.
        assertEquals("Ann Lee", text(Screen.start(next(gps, RoundPlayerListActivity.class)).get(), R.id.Player1TextView));
        click(menu, "View scorecard");
        next(gps, ScorecardActivity.class);

        // Pause closes the hole screen and returns to the main menu, which marks a round in
        // progress; Play Golf then resumes at hole 3, the index set at the start.
        click(menu, "Pause round");
        assertTrue(gps.isFinishing());
        Activity main = Screen.start(next(gps, MainMenuActivity.class)).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.RoundInProgressImageView).getVisibility());
        main.findViewById(R.id.PlayGolfButton).performClick();
        assertEquals("3", text(Screen.start(next(main, GpsActivity.class)).get(), R.id.HoleNumberTextView));
    }

    /** A second later, a fix at hole 3's tee with this accuracy in metres. */
    private static void fix(float accuracy) {
        // The clock moves a second first, as in walkTo, so this fix comes a second after the last.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.655780);
        location.setLongitude(-122.590527);
        location.setAccuracy(accuracy);
        // Stamps the fix with the current elapsed clock, so it carries the time at which it was
        // made.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix as the GPS provider would, then idles so the screen has handled it
        // before the caller reads it.
        shadowOf(locations).simulateLocation(location);
        Screen.idle();
    }

    @Test
    public void passedTargetsComeLastWithoutDistanceAndFarFromTheHoleAllAreHidden() throws Exception {
        TestUser.standAt(45.654800, -122.5855);
        Activity gps = holeScreen();
        ListView targets = gps.findViewById(R.id.TargetList);
        // Standing near the green, Bunker right shows last and without a distance, while the
        // green's targets keep theirs.
        assertEquals(Arrays.asList("Back edge | 91", "Greenside bunker | 74", "Front edge | 63", "Bunker right"), Screen.rows(targets));

        // About a mile north of the hole the centre distance is blank, the long distance reads 1.0
        // mi, no target shows a distance and the order changes.
        walkTo(45.67, -122.5846);
        assertEquals("", text(gps, R.id.CenterOfGreenTextView));
        assertEquals("1.0 mi", text(gps, R.id.LongDistanceTextView) + " " + text(gps, R.id.MilesTextView));
        assertEquals(Arrays.asList("Front edge", "Back edge", "Greenside bunker", "Bunker right"), Screen.rows(targets));
    }
}
