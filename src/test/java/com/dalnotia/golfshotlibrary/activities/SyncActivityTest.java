/*
 * Tests course sync and the sync helpers. Each test begins from a reset server and a new account,
 * records the start time in seconds, and runs one course sync, so every test starts with four
 * courses stored. The tests check which courses the server sent, which rows the database kept, and
 * the last-modified time of each region. Two private helpers reach SyncRegion.refreshLastModified
 * and, by reflection, static methods declared on SyncActivity.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static com.dalnotia.golfshotlibrary.TestUser.RIVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.SyncRegion;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    /**
     * The time before the first sync, in epoch seconds. The times stored later must not be earlier
     * than this.
     */
    private long mStart;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void syncCourses() throws Exception {
        AppServer.start().reset();
        TestUser.register("ann@example.com");
        // Taken before the sync, so the recorded sync date can only be at or after it.
        mStart = System.currentTimeMillis() / 1000;
        assertTrue(TestUser.syncCourses().isFinishing());
    }

    @Test
    public void courseSyncStoresTheCoursesOfTheTickedAndHomeRegionsAndRecordsTheDate() {
        // Oregon ticked and Washington at home: each of the four courses downloaded once.
        assertEquals(4, AppServer.start().coursesServed().size());
        // Opened from the file path as a separate read-only connection, so the counts reflect
        // committed data.
        SQLiteDatabase committed = SQLiteDatabase.openDatabase(Constants.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(4, DatabaseUtils.queryNumEntries(committed, "course"));
        // One course of 18 holes and three of 9 give 45 hole rows.
        assertEquals(18 + 9 + 9 + 9, DatabaseUtils.queryNumEntries(committed, "hole"));
        committed.close();
        assertTrue(Settings.find().GetLastSyncDate() >= mStart);
    }

    @Test
    public void aSecondSyncDownloadsOnlyWhatChangedAndRemovesADeletedCourse() throws Exception {
        AppServer server = AppServer.start();
        // Clearing the served list means only the second sync's downloads are counted.
        server.coursesServed().clear();
        server.markCourseModified(RIVER);
        server.markCourseDeleted(FIR_RIDGE);
        TestUser.syncCourses();

        // Only the modified River is downloaded again. The deleted Fir Ridge is removed locally,
        // which leaves three courses.
        assertEquals(Collections.singletonList(RIVER), server.coursesServed());
        SQLiteDatabase db = DatabaseHelper.getDB();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "course", "id = ?", new String[] { FIR_RIDGE }));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "course"));
        // Oregon's time is refreshed from River's new data, so it is no earlier than the start.
        assertTrue(modified("US", "OR") >= mStart);
    }

    @Test
    public void aHomeCountryWithStatesButNoStateAddsNoRegionToTheSync() throws Exception {
        Settings settings = Settings.find();
        // An empty state in a country with states gives no home region, so Washington is left out.
        settings.setState("");
        settings.save(false);
        AppServer server = AppServer.start();
        server.coursesServed().clear();
        server.markCourseModified(RIVER);
        server.markCourseModified(FIR_RIDGE);
        assertTrue(TestUser.syncCourses().isFinishing());

        // Only ticked Oregon is asked for: Washington's Fir Ridge is not downloaded.
        assertEquals(Collections.singletonList(RIVER), server.coursesServed());
    }

    @Test
    public void refreshLastModifiedGivesTheNewestStoredCourseDateOfTheRegion() {
        // Each region's value is the newest time among its stored courses. An empty state covers
        // the whole country, so it matches Washington's newer time, and a region with no stored
        // course gives 0.
        assertEquals(Instant.parse("2024-02-10T09:45:00Z").getEpochSecond(), modified("US", "OR"), 0);
        assertEquals(Instant.parse("2024-03-01T12:00:00Z").getEpochSecond(), modified("US", "WA"), 0);
        assertEquals(Instant.parse("2024-03-01T12:00:00Z").getEpochSecond(), modified("US", ""), 0);
        assertEquals(0, modified("CA", "BC"), 0);
    }

    @Test
    public void aDeleteInATransactionCommitsAndRemovesTheCourseFromEveryTable() throws Exception {
        // Ending with no transaction open does nothing.
        call("nativeEndTransaction");
        call("nativeBeginTransaction");
        call("nativeDeleteCourse", FIR_RIDGE.toLowerCase());
        call("nativeEndTransaction");

        SQLiteDatabase committed = SQLiteDatabase.openDatabase(Constants.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(committed, "course", "id = ?", new String[] { FIR_RIDGE }));
        // Every table must lose this course's rows but keep other courses' rows, which shows the
        // delete is per course and not a wipe.
        for (String table : new String[] { "teebox", "hole", "hole_tee", "target", "hole_tile" }) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(committed, table, "course_id = ?", new String[] { FIR_RIDGE }));
            assertTrue(table, DatabaseUtils.queryNumEntries(committed, table) > 0);
        }
        committed.close();
    }

    private static double modified(String country, String state) {
        // Only the country and state are set; refreshLastModified fills in modified from the
        // stored courses.
        SyncRegion region = new SyncRegion();
        region.country = country;
        region.state = state;
        region.refreshLastModified();
        return region.modified;
    }

    private static void call(String name, String... args) throws Exception {
        // With no arguments the method is looked up without parameter types; otherwise it is
        // looked up with exactly one String parameter.
        Method method = SyncActivity.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
        method.setAccessible(true);
        // A null receiver works because the methods are static. The array is passed as the whole
        // argument list.
        method.invoke(null, (Object[]) args);
    }
}
