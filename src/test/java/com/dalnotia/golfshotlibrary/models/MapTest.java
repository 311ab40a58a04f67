/*
 * Checks the map tiles and map info for rounds on the served courses. Map.findCurrent splits a
 * hole into tiles stacked down one column. Each tile's centre is passed back to
 * MapInfo.findCurrent, which must place the user's point in the middle of that tile. The last
 * tile's distance to the green is compared with a ground measurement, and in a two-course round
 * hole index 9 must map to the back course's first hole.
 */
package com.dalnotia.golfshotlibrary.models;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static com.dalnotia.golfshotlibrary.TestUser.RIVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {


    @BeforeClass
    public static void startServer() {
        // Starts the local server that supplies the course data, once for the whole class.
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        // The golfer and their courses are set up again before each test.
        TestUser.withCourses();
    }

    /**
     * Ground distance in metres from Android's Location.distanceBetween, used as the reference
     * that the map code is measured against.
     */
    private static float meters(double latitude, double longitude, double toLatitude, double toLongitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, toLatitude, toLongitude, result);
        return result[0];
    }

    @Test
    public void tilesMeetInOneColumnAndAPointAtATileCentreLandsOnIt() {
        Round.startRound(FIR_RIDGE, "White", null, null, 0, false);
        // Hole index 0 at zoom 18 with 320-by-320 tiles.
        List<Map> maps = Map.findCurrent(0, 18, 320, 320, 300, 1.0);
        assertTrue(maps.size() > 2);
        for (int i = 0; i < maps.size(); i++) {
            Map tile = maps.get(i);
            assertEquals(0, tile.getX());
            // Tile i starts 320 * i pixels down, so tile 2 starts at y 640; every tile has x 0 and
            // the hole's bearing of 93.
            assertEquals(320 * i, tile.getY());
            assertEquals(18, tile.getZoom());
            assertEquals(93.0, tile.getBearing(), 0);
            if (i > 0) {
                // Adjacent tiles' centres lie one tile, 320 px at zoom 18's scale, apart (on a
                // round Earth: within 0.5% of the ground).
                Map previous = maps.get(i - 1);
                // The expected gap is 320 pixels times the metres per pixel at zoom 18 for the
                // tile's latitude; the tolerance of tileMeters / 200 is 0.5%.
                double tileMeters = 320 * new Position(tile.getLatitude(), 0).metersPerPixelForZoom(18);
                assertEquals(tileMeters, meters(previous.getLatitude(), previous.getLongitude(), tile.getLatitude(), tile.getLongitude()), tileMeters / 200);
            }
            MapInfo info = MapInfo.findCurrent(18, 320, 320, 1.0, tile.getLatitude(), tile.getLongitude(), -1, -1);
            // The user's point is the third entry from the end of the map points, and it must have
            // type 1.
            MapPoint user = info.getMapPoints().get(info.getMapPoints().size() - 3);
            assertEquals(1, user.getType());
            // The tile's centre must land in the middle of tile i, at pixel (160, 320 * i + 160),
            // for example (160, 480) when i is 1.
            assertEquals(160, user.getX());
            assertEquals(320 * i + 160, user.getY());
        }

        // The green's distance in yards, as the ground measures it.
        Map last = maps.get(maps.size() - 1);
        MapInfo info = MapInfo.findCurrent(18, 320, 320, 1.0, last.getLatitude(), last.getLongitude(), -1, -1);
        // Dividing by 0.9144 turns metres into yards, and the tolerance is again 0.5%.
        double yards = meters(last.getLatitude(), last.getLongitude(), 45.654830, -122.584587) / 0.9144;
        assertEquals(yards, info.getDistanceToGreen(), yards / 200);
        // A hole index past the front nine's holes is the back course's.
        Round.startRound(RIVER, "White", "A4D39E7B-61F2-4C85-8B1A-D7E2C9053F68", "White", 0, false);
        // Index 9 of a round with River in front must show the same first tile as index 0 of a
        // round on the back course alone.
        List<Map> back = Map.findCurrent(9, 18, 320, 320, 300, 1.0);
        Round.startRound("A4D39E7B-61F2-4C85-8B1A-D7E2C9053F68", "White", null, null, 0, false);
        assertEquals(Map.findCurrent(0, 18, 320, 320, 300, 1.0).get(0).getName(), back.get(0).getName());
    }
}
