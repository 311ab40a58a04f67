/*
 * Robolectric tests of the course list for a nearby facility, checking which course names it
 * passes on to the teebox list. Each test picks a facility by its index among those near a fixed
 * point and starts the list for it. It then taps rows by name and answers the alerts that follow.
 * The string built from the next started intent tells what was chosen, or is null while a choice
 * is still pending. The local app server is started once for the class, and the test user with
 * courses is set up again before each test.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        // Runs before every test, so each test begins from the same user with courses.
        TestUser.withCourses();
    }

    /** The course list of the facility at this place among those near Fir Ridge. */
    private static Activity courses(int nearby) throws Exception {
        // As the tests below use them, index 0 is Fir Ridge, 1 the facility with only Orchard
        // Hills, and 2 the one with the River and Meadow nines.
        Facility facility = Facility.findNearby(45.65, -122.59).get(nearby);
        return Screen.start(CourseListActivity.createIntent(RuntimeEnvironment.getApplication(), facility)).get();
    }

    /** Taps the course, then as chosen. */
    private static String tap(Activity courses, String course) {
        // The row is found by its text, so tapping needs the course name as the list shows it.
        Screen.click((ListView) courses.findViewById(R.id.CourseList), course);
        return chosen(courses);
    }

    /** The front and back course names that the teebox list was opened with, or null if it was not. */
    private static String chosen(Activity courses) {
        Intent teeboxes = shadowOf(courses).getNextStartedActivity();
        // Joins the two extras with " / ", and an absent extra becomes the word null, so an
        // 18-hole course reads "Fir Ridge / null".
        return teeboxes == null ? null : teeboxes.getStringExtra("frountCourseName") + " / " + teeboxes.getStringExtra("backCourseName");
    }

    private static void press(int button) {
        // Clicks a button of the newest alert, then idles so the click's effects are done before
        // the next assertion.
        Screen.latestAlert().getButton(button).performClick();
        Screen.idle();
    }

    @Test
    public void anEighteenHoleCourseGoesStraightOnAndTwoNinesArePickedAsFrontAndBack() throws Exception {
        // An 18-hole course opens the teebox list at once, with no back course.
        assertEquals("Fir Ridge / null", tap(courses(0), "Fir Ridge"));

        Activity bend = courses(2);
        assertEquals(Arrays.asList("Meadow | 9 holes | >", "River | 9 holes | >"),
                Screen.rows((ListView) bend.findViewById(R.id.CourseList)));
        // Tapping a nine starts nothing yet; an alert asks how it is to be played.
        assertNull(tap(bend, "River"));
        // 18 holes: with two nines here, the back nine is tapped next.
        press(DialogInterface.BUTTON_POSITIVE);
        // While the back nine is awaited, the first pick shows a tick in its row.
        assertEquals("River | \u2713", Screen.rows((ListView) bend.findViewById(R.id.CourseList)).get(1));
        assertEquals("River / Meadow", tap(bend, "Meadow"));
    }

    @Test
    public void nineHolesAloneGoOnAndTheSameNineTwiceAsksFirst() throws Exception {
        Activity bend = courses(2);
        tap(bend, "River");
        // The neutral button plays the nine alone, so the teebox list opens with no back course.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("River / null", chosen(bend));

        tap(bend, "River");
        press(DialogInterface.BUTTON_POSITIVE);
        // Tapping the same nine again, after choosing 18 holes, opens an alert instead of the
        // teebox list.
        assertNull(tap(bend, "River"));
        // The regex keeps only the alert title from the first recorded message, up to the next
        // comma or closing bracket.
        assertEquals("Same nine", Screen.messages().get(0).replaceAll(".*alertTitle: ([^,\\]]*).*", "$1"));
        // Confirming plays the same nine as both front and back.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("River / River", chosen(bend));

        // The only nine of its facility, played as 18 holes, is played twice.
        Activity orchard = courses(1);
        tap(orchard, "Orchard Hills");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Orchard Hills / Orchard Hills", chosen(orchard));
    }
}
