/*
 * Covers the facility lists reached from the nearby screen. These are the nearby list, sorted by
 * distance in the user's unit and narrowed by a filter; a search that is cancelled and rerun; the
 * offer to browse when nothing is near; the recent list; browsing regions to a state whose sync
 * box pulls in its facilities; and the batch calls behind the nearby list. Each test resets the
 * server and registers one account. Positions are set with TestUser.standAt, and results are read
 * as row texts through Screen.rows.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.ORCHARD_HILLS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Nearby, and the other tabs of the facility lists: Recent and Browse. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFacilitiesListActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        AppServer.start().reset();
        TestUser.register("ann@example.com");
    }

    private static Activity open() throws Exception {
        Activity nearby = Screen.start(NearbyFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // While the search runs, the first row reads as a finding message. Waiting for it to
        // change means the results, or their absence, are on screen.
        Screen.waitUntil(() -> !Screen.rows(list(nearby)).get(0).startsWith("Finding"));
        return nearby;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.FacilitiesListView);
    }

    /**
     * Fails unless the click started the named class. It then starts that intent so the flow can
     * go on.
     */
    private static Activity next(Activity activity, Class<?> screen) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Screen.start(intent).get();
    }

    @Test
    public void nearbyFacilitiesComeNearestFirstInTheUsersUnitAndTheFilterNarrowsThem() throws Exception {
        TestUser.syncCourses();
        TestUser.standAt(45.65, -122.59);
        Activity nearby = open();
        // Each row shows distance, name and city, nearest first, in miles by default.
        assertEquals(Arrays.asList("0.3 mi | Fir Ridge Golf Club | Vancouver", "1.9 mi | Orchard Hills Golf Course | Vancouver",
                "6.3 mi | Columbia Bend Golf Links | Portland"), Screen.rows(list(nearby)));

        Settings settings = Settings.find();
        // Distance type 1 switches a reopened list to kilometres, as the 0.6 km row checks.
        settings.setDistanceType(1);
        settings.save(false);
        nearby = open();
        assertEquals("0.6 km | Fir Ridge Golf Club | Vancouver", Screen.rows(list(nearby)).get(0));
        ((EditText) nearby.findViewById(R.id.FilterEditText)).setText("bend");
        Screen.idle();
        assertEquals(Arrays.asList("10.1 km | Columbia Bend Golf Links | Portland"), Screen.rows(list(nearby)));
        Screen.click(list(nearby), "Columbia Bend");
        assertEquals("Portland, OR", ((TextView) next(nearby, CourseListActivity.class).findViewById(R.id.LocationTextView)).getText());
    }

    @Test
    public void aSearchLeftBeforeItsFirstResultsRunsAgainOnReturn() throws Exception {
        TestUser.syncCourses();
        TestUser.standAt(45.65, -122.59);
        // The search is held until the screen is left, which cancels it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<? extends Activity> screen = Screen.start(NearbyFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication()));
        screen.pause();
        Screen.idle();
        // The override is cleared before resuming, so the search that resume starts again can run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.resume();
        // Three rows headed by the nearest course show that the rerun completed.
        Screen.waitUntil(() -> list(screen.get()).getAdapter() != null && Screen.rows(list(screen.get())).size() == 3
                && Screen.rows(list(screen.get())).get(0).contains("Fir Ridge"));
    }

    @Test
    public void farFromAnyCourseItOffersToBrowse() throws Exception {
        TestUser.syncCourses();
        Activity nearby = Screen.start(NearbyFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // No position is known yet, so the finding row stays until standAt supplies one.
        assertEquals("Finding nearby facilities\nPlease wait...", Screen.rows(list(nearby)).get(0));
        TestUser.standAt(45.65, -122.59);
        Screen.waitUntil(() -> Screen.rows(list(nearby)).size() == 3);
        ((EditText) nearby.findViewById(R.id.FilterEditText)).setText("bend");
        Screen.idle();
        // Moved far away with the filter still typed: the new, empty result shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestUser.standAt(40.0, -100.0);
        Screen.waitUntil(() -> Screen.latestAlert() != null);
        assertEquals("[]", Screen.rows(list(nearby)).toString());
        // Pulls the alert title out of the recorded message text: the part after alertTitle: up to
        // the next comma or bracket.
        assertEquals("No nearby courses", Screen.messages().get(0).replaceAll(".*alertTitle: ([^,\\]]*).*", "$1"));
        // Accepting the alert opens region browsing, which next checks below.
        Screen.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        next(nearby, RegionListActivity.class);
    }

    @Test
    public void recentListsTheFacilitiesOfEarlierRounds() throws Exception {
        TestUser.syncCourses();
        // The round started here gives the recent list its only row. The far position leaves
        // nearby with no result.
        com.dalnotia.golfshotlibrary.models.Round.startRound(ORCHARD_HILLS, "White", null, null, 0, false);
        TestUser.standAt(40.0, -100.0);
        Activity nearby = Screen.start(NearbyFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        nearby.findViewById(R.id.RecentButton).performClick();
        Activity recent = next(nearby, RecentFacilitiesListActivity.class);
        assertEquals(Arrays.asList("Orchard Hills Golf Course | Vancouver"), Screen.rows(list(recent)));
        Screen.click(list(recent), "Orchard Hills");
        next(recent, CourseListActivity.class);
    }

    @Test
    public void browsingToAStateListsItsFacilitiesAndTickingItsBoxSyncsIt() throws Exception {
        // No courses are synced in this test, so the Oregon list starts empty.
        Activity nearby = Screen.start(NearbyFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        nearby.findViewById(R.id.BrowseButton).performClick();
        Activity countries = next(nearby, RegionListActivity.class);
        Screen.click(list(countries), "United States");
        Activity states = next(countries, RegionListActivity.class);
        Screen.click(list(states), "Oregon");
        Activity oregon = next(states, RegionFacilitiesListActivity.class);
        assertEquals(0, list(oregon).getAdapter().getCount());

        TextView sync = oregon.findViewById(R.id.SyncCheckBox);
        assertEquals("Keep Oregon in sync", sync.getText());
        sync.performClick();
        // Confirming the sync alert starts a sync screen. runSync runs it, and reopening the state
        // list then shows the synced facility.
        Screen.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        TestUser.runSync(shadowOf(oregon).getNextStartedActivity());
        oregon = Screen.start(oregon.getIntent()).get();
        assertEquals(Arrays.asList("Columbia Bend Golf Links | Portland"), Screen.rows(list(oregon)));
    }

    @Test
    public void nearbyBatchesComeNearestFirstWithEachFacilityOnceUntilTheyRunOut() throws Exception {
        TestUser.syncCourses();
        // The first call gives the two nearest, the next the remaining one, and then an empty
        // list. After endFindNearby, and from a point far from every course, only empty lists come
        // back.
        Facility.startFindNearby(45.65, -122.59);
        assertEquals(Arrays.asList("Fir Ridge Golf Club", "Orchard Hills Golf Course"), nextBatch());
        assertEquals(Arrays.asList("Columbia Bend Golf Links"), nextBatch());
        assertEquals(Arrays.asList(), nextBatch());
        Facility.endFindNearby();
        assertEquals(Arrays.asList(), nextBatch());
        Facility.startFindNearby(40.0, -100.0);
        assertEquals(Arrays.asList(), nextBatch());
    }

    private static List<String> nextBatch() {
        List<String> names = new ArrayList<String>();
        // The true flag and the km unit are passed as they stand. Only names are kept, so order is
        // checked without the distances.
        for (Facility facility : Facility.getNextNearbyResults(true, "km")) {
            names.add(facility.getName());
        }
        return names;
    }
}
