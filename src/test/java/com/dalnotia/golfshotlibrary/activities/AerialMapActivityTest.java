package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.models.Map;
import com.dalnotia.golfshotlibrary.models.MapInfo;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.EncryptionHelper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.views.DistanceTextView;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The aerial view of a round at Fir Ridge, whose holes draw through the map view. */
@RunWith(RobolectricTestRunner.class)
public class AerialMapActivityTest {


    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /** Ann plays Fir Ridge from the white tees, at hole 2 (a par 5 with layups), on its white tee. */
    @Before
    public void roundAtFirRidge() throws Exception {
        TestUser.withCourses();
        Round.startRound(FIR_RIDGE, "White", null, null, 0, false);
        // Hole indexes count from zero, so index 1 is hole 2, as the hole number assertions show.
        Round.moveToHoleIndex(1);
        // Updates flow only while GPS is started and a screen is resumed, so the fix from standAt
        // reaches the screens opened later.
        GolfshotGPSApplication.getSharedApplication().startGPS();
        TestUser.standAt(45.655474, -122.584779);
    }

    /** The round's GPS screen, as Start in the round's players opens it. */
    private static Activity gps() throws Exception {
        // launchFirstHoleScreen gives the intent that opens the round's current hole on the GPS
        // screen.
        return Screen.start(HoleNavigationHelper.launchFirstHoleScreen(RuntimeEnvironment.getApplication())).get();
    }

    /** Aerial on the GPS screen, until the hole's tiles are drawn. */
    private static Activity aerial() throws Exception {
        Activity gps = gps();
        // Robolectric only records the intent, so the test starts the aerial screen itself from
        // it.
        gps.findViewById(R.id.GpsButton).performClick();
        return drawn(Screen.start(next(gps, AerialMapActivity.class)).get());
    }

    private static Activity drawn(Activity aerial) throws Exception {
        Screen.waitUntil(() -> {
            // Each poll moves the main looper's clock 100 ms, so delayed posts run while
            // background loading finishes.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return aerial.findViewById(R.id.ZoomButton).getVisibility() == View.VISIBLE;
        });
        return aerial;
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // Taking the next started intent also removes it, so a second call gets the following
        // intent or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tiles, and the overlays as what each shows: an icon's drawable, a label's text, "line". */
    private static List<Object> shown(Activity aerial, int id) throws Exception {
        ViewGroup group = aerial.findViewById(id);
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // A tile view carries its Map model as its tag, so a tile is recorded as that model,
            // in child order.
            if (view.getTag() instanceof Map) {
                shown.add(view.getTag());
            } else if (view instanceof ImageView) {
                shown.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
            } else if (view instanceof DistanceTextView) {
                // The label's text is kept in a private field, which is read by reflection.
                Field label = DistanceTextView.class.getDeclaredField("mString");
                label.setAccessible(true);
                shown.add(label.get(view));
            } else if (view != aerial.findViewById(R.id.OverlaysView)) {
                shown.add("line");
            }
        }
        return shown;
    }

    private static File cached(Object tile) {
        // The screen names a cached tile by the SHA-1 hex of the tile's name, under
        // ROUNDMEMORY_PATH.
        return new File(Constants.ROUNDMEMORY_PATH + EncryptionHelper.hash(((Map) tile).getName()));
    }

    @Test
    public void aerialShowsTheHolesTilesTheUserTargetGreenAndLayupsWithDistances() throws Exception {
        Activity aerial = aerial();
        assertEquals("2", text(aerial, R.id.HoleNumberTextView));
        // The distance to the green's centre from the tee fix set in the setup.
        assertEquals("487", text(aerial, R.id.CenterOfGreenTextView));
        List<Object> tiles = shown(aerial, R.id.MapImageView);
        // The expected count comes from Map.findCurrent called with the map view's measured
        // height, so it follows the screen's real layout.
        assertEquals(Map.findCurrent(1, 18, 320, 320, aerial.findViewById(R.id.FullScrollView).getHeight(), 1.0).size(), tiles.size());
        for (Object tile : tiles) {
            // Each drawn tile must also have been written to the cache with some bytes.
            assertTrue(cached(tile).length() > 0);
        }
        // Two layups, lines from the user to the target (half way to the green) and on to the
        // green with their distances, the target and the user.
        List<Object> overlays = shown(aerial, R.id.OverlaysView);
        // Both distance labels read 243 because the target sits half way, which makes the two legs
        // equal.
        assertEquals(List.of(R.drawable.layup_icon, R.drawable.layup_icon, "line", "line", "243", "243",
                R.drawable.location_target_icon, R.drawable.user_location_icon), overlays);
    }

    @Test
    public void zoomDoublesTheTilesAndOverlaysAndZoomsBackOut() throws Exception {
        Activity aerial = aerial();
        View zoom = aerial.findViewById(R.id.ZoomButton);
        View tile = ((ViewGroup) aerial.findViewById(R.id.MapImageView)).getChildAt(0);
        // A tile is 320 wide at the first zoom; one click doubles it to 640, along with the
        // overlays, and a second click restores it.
        assertEquals(320, tile.getLayoutParams().width);
        zoom.performClick();
        Screen.idle();
        assertEquals(640, tile.getLayoutParams().width);
        assertEquals(640, aerial.findViewById(R.id.OverlaysView).getLayoutParams().width);
        assertEquals(R.drawable.zoom_out_icon, shadowOf(zoom.getBackground()).getCreatedFromResId());
        zoom.performClick();
        Screen.idle();
        assertEquals(320, tile.getLayoutParams().width);
        assertEquals(R.drawable.zoom_in_icon, shadowOf(zoom.getBackground()).getCreatedFromResId());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the coordinates are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aLongPressPicksUpTheTargetTheDistancesFollowTheDragAndThenADragScrolls() throws Exception {
        Activity aerial = aerial();
        View map = aerial.findViewById(R.id.FullScrollView);
        touch(map, MotionEvent.ACTION_DOWN, 160, 150);
        // Holding the finger still for a full second makes a long press, which picks up the
        // target.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While the target is held, the moves drag it rather than scroll the map.
        touch(map, MotionEvent.ACTION_MOVE, 100, 40);
        touch(map, MotionEvent.ACTION_MOVE, 100, 60);
        touch(map, MotionEvent.ACTION_UP, 100, 60);
        Screen.idle();
        // The target stands 60 dp above the finger, on the map as scrolled.
        MapInfo info = MapInfo.findCurrent(18, 320, 320, 1.0, 45.655474, -122.584779, 100 + map.getScrollX(), 60 + map.getScrollY() - 60);
        assertEquals(Integer.toString((int) info.getDistanceUserToTarget()), text(aerial, R.id.CenterOfGreenTextView));
        assertTrue(shown(aerial, R.id.OverlaysView).contains(Integer.toString((int) info.getDistanceGreenToTarget())));

        // Once let go, a drag scrolls the map.
        int scrollY = map.getScrollY();
        // A 100 px upward drag scrolls 100 either way. If the frame takes the down itself, each 50
        // px move scrolls 50. If a child holds the touch, the first move past the slop is
        // intercepted and the next move scrolls the full 100 from the down point.
        touch(map, MotionEvent.ACTION_DOWN, 160, 200);
        touch(map, MotionEvent.ACTION_MOVE, 160, 150);
        touch(map, MotionEvent.ACTION_MOVE, 160, 100);
        touch(map, MotionEvent.ACTION_UP, 160, 100);
        assertEquals(scrollY + 100, map.getScrollY());
    }

    @Test
    public void nextAndPreviousMoveBetweenHolesAsOnGps() throws Exception {
        Settings settings = Settings.find();
        // Scoring is turned off before the screen opens, and Next is then checked to go straight
        // to the next hole's aerial screen.
        settings.setUseScoring(false);
        settings.save(false);
        Activity aerial = aerial();
        aerial.findViewById(R.id.NextButton).performClick();
        // Next finishes this screen and records a new aerial screen for hole 3.
        assertTrue(aerial.isFinishing());
        Activity hole3 = drawn(Screen.start(next(aerial, AerialMapActivity.class)).get());
        assertEquals("3", text(hole3, R.id.HoleNumberTextView));
        hole3.findViewById(R.id.PreviousButton).performClick();
        assertEquals("2", text(Screen.start(next(hole3, AerialMapActivity.class)).get(), R.id.HoleNumberTextView));
    }

    @Test
    public void nextFromAerialToAHoleWithoutAerialDataLeavesTheClosedViewQuiet() throws Exception {
        Settings settings = Settings.find();
        settings.setUseScoring(false);
        settings.save(false);
        // Index 16 is hole 17, so Next leads to hole 18; a GPS screen is expected there instead of
        // an aerial one.
        Round.moveToHoleIndex(16);
        ActivityController<? extends Activity> aerial = Screen.start(AerialMapActivity.createIntent(RuntimeEnvironment.getApplication()));
        drawn(aerial.get()).findViewById(R.id.NextButton).performClick();
        // The aerial screen is destroyed while its posted redraws are still waiting in the looper.
        aerial.pause().stop().destroy();
        Activity hole18 = Screen.start(next(aerial.get(), GpsActivity.class)).get();
        // The closed view's pending redraws pass without drawing a hole that has no aerial data.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("18", text(hole18, R.id.HoleNumberTextView));
    }

    @Test
    public void aShotIsMeasuredFromTheTapToWhereTheGolferWalks() throws Exception {
        Activity aerial = aerial();
        // A tap on the hole frame starts tracking a shot from the current fix.
        aerial.findViewById(R.id.HoleFrameLayout).performClick();
        assertEquals(View.VISIBLE, aerial.findViewById(R.id.ShotTrackRelativeLayout).getVisibility());
        // The clock moves one second first, because updates are asked for at most every 1000 ms
        // and the next fix would otherwise not be delivered.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestUser.standAt(45.655400, -122.587);
        // The distance from the tee fix to the new fix.
        assertEquals("188", text(aerial, R.id.ShotDistanceTextView));

        aerial.findViewById(R.id.DoneButton).performClick();
        Screen.idle();
        // Done reports the last shot in an alert and hides the tracking panel.
        assertEquals("[Dialog: [alertTitle: Shot distance, message: Last shot: 188, button1: OK]]", Screen.messages().toString());
        assertEquals(View.GONE, aerial.findViewById(R.id.ShotTrackRelativeLayout).getVisibility());
    }

    /** A tile written over with other bytes, so that its reuse shows. */
    private static byte[] overwrite(File tile) throws Exception {
        ByteArrayOutputStream marker = new ByteArrayOutputStream();
        // A small PNG whose bytes the test can look for later.
        Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, marker);
        Files.write(tile.toPath(), marker.toByteArray());
        return marker.toByteArray();
    }

    @Test
    public void tilesAreCachedByTheirHashAndReusedUntilReloadAerialImagesDrawsThemAgain() throws Exception {
        Activity aerial = aerial();
        File tile = cached(shown(aerial, R.id.MapImageView).get(0));
        byte[] marker = overwrite(tile);
        // Reopening the hole with the file already present must read the cache instead of loading
        // again, so the marker bytes survive.
        aerial = drawn(Screen.start(AerialMapActivity.createIntent(aerial)).get());
        assertArrayEquals(marker, Files.readAllBytes(tile.toPath()));
        // Meanwhile the other holes' tiles are drawn and cached.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        Menu menu = new RoboMenu(aerial);
        assertTrue(aerial.onCreateOptionsMenu(menu));
        ((RoboMenuItem) menu.getItem(menu.size() - 1)).click();
        AlertDialog reload = Screen.latestAlert();
        assertEquals("Reload aerial images", shadowOf(reload).getTitle());
        reload.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
        // Confirming the reload empties the cache folder.
        assertEquals(0, new File(Constants.ROUNDMEMORY_PATH).list().length);
        assertEquals("Reloading all aerial images", ShadowToast.getTextOfLatestToast());
        assertTrue(aerial.isFinishing());
        drawn(Screen.start(next(aerial, AerialMapActivity.class)).get());
        // The hole's tile was loaded again and replaced the marker.
        assertFalse(Arrays.equals(marker, Files.readAllBytes(tile.toPath())));
    }

    @Test
    public void aPauseWhileTilesLoadDoesNotStopThem() throws Exception {
        ActivityController<?> controller = Screen.start(AerialMapActivity.createIntent(RuntimeEnvironment.getApplication()));
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        // The pause and resume come while tiles are loading; drawn then times out unless loading
        // carries on.
        controller.pause().resume();
        drawn(controller.get());
    }

    @Test
    public void aHoleWithoutAerialDataKeepsTheUserOnGpsWithItsMessage() throws Exception {
        // Index 17 is hole 18, which has no aerial data.
        Round.moveToHoleIndex(17);
        Activity gps = gps();
        gps.findViewById(R.id.GpsButton).performClick();
        // No screen is started; the GPS screen stays open and shows a toast.
        assertNull(shadowOf(gps).getNextStartedActivity());
        assertFalse(gps.isFinishing());
        assertEquals("This hole has no aerial view.", ShadowToast.getTextOfLatestToast());
    }
}
