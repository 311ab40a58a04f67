package com.dalnotia.golfshotlibrary;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dalnotia.golfshotlibrary.activities.SyncActivity;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Region;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.server.AppServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Test helper: a registered, logged-in user with the server stand-in's courses stored (start the
 * stand-in first, AppServer.start()).
 */
public class TestUser {

    /** Ids of the made-up courses in stubs/server/courses/. */
    public static final String FIR_RIDGE = "7C1E5A92-3B4D-4F60-9A2E-51D8C0B7E314";
    public static final String RIVER = "2F8B6D14-C5E7-4A93-B0D2-8E61F4A9C537";
    public static final String ORCHARD_HILLS = "E6B20C48-9D73-4E1F-A5C6-3B8F71D2E094";

    /** Registers Ann Lee (password "secret", home Vancouver, WA) on the stand-in through the Player and Settings save that the registration screen runs; the token is kept. */
    public static void register(String email) {
        Player player = Player.findUser();
        player.setFirstName("Ann");
        player.setLastName("Lee");
        player.setEmail(email);
        player.setGender(1);
        player.save();
        Settings settings = Settings.find();
        settings.setPassword("secret");
        settings.setCity("Vancouver");
        settings.setCountry("US");
        settings.setState("WA");
        assertTrue("registration refused", settings.save());
    }

    /** Runs the courses-only sync screen as login and registration start it, with Oregon ticked beside the home region (so all the stand-in's courses), until it finishes. */
    public static Activity syncCourses() throws Exception {
        for (Region state : Region.findRegions(1)) {
            if (state.getCode().equals("OR")) {
                Region.setSync(state.getId(), true);
            }
        }
        return runSync(SyncActivity.createIntent(RuntimeEnvironment.getApplication(), true));
    }

    /** Runs the sync screen of this intent, its clock going on, until it finishes or alerts. */
    public static Activity runSync(android.content.Intent intent) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        Activity sync = Screen.start(intent).get();
        Screen.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return sync.isFinishing() || Screen.latestAlert() != null && Screen.latestAlert() != before;
        });
        return sync;
    }

    /** On a fresh stand-in: Ann registered (ann@example.com) with all of the stand-in's courses stored. */
    public static void withCourses() throws Exception {
        AppServer.start().reset();
        register("ann@example.com");
        syncCourses();
    }

    /** Stands the device here: the platform's GPS gives this fix, now and as its last known one (a listener gets at most one a second of the clock). */
    public static void standAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Screen.idle();
    }

    /** Starts a round at Fir Ridge (18 holes) from the White tees, as Scoring options and the round's players do: Ann with this handicap (as typed; null: playing without one) and, for each other handicap given, a golfer named after it ("Golfer 12") using it. */
    public static void startRound(int scoringSystem, String handicap, String... others) {
        Player user = Player.findUser();
        user.setHandicapText(handicap);
        user.save();
        Round.startRound(FIR_RIDGE, "White", null, null, scoringSystem, handicap != null);
        for (String text : others) {
            Player player = Player.findById(null);
            player.setFirstName("Golfer " + text);
            player.setHandicapText(text);
            player.setUseHandicap(true);
            player.save();
            Round.addPlayer(player.getId(), "White", null);
        }
    }

    /** Saves a round as the scorecard's Save does: Ann alone, without a handicap, at this course from this teebox, with these strokes on the first hole; its id. */
    public static String saveRound(String courseId, String teebox, int strokes) {
        Round.startRound(courseId, teebox, null, null, 0, false);
        String id = Round.getCurrentRoundId();
        PlayerScore.setScore(0, strokes);
        Round.completeCurrent();
        return id;
    }
}
