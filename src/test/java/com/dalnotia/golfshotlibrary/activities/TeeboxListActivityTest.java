/*
 * Tests the teebox list for a facility whose two nines are played as front and back. The front
 * list shows each teebox with its yardage, and picking one opens the same list for the back nine.
 * Picking there opens the scoring options, which carry both teebox names. Yardages follow the
 * user's distance unit, and once a round starts, each side's current teeboxes come from that
 * side's course.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Teebox;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeeboxListActivityTest {

    /**
     * The facility's nines: index 1 is River and index 0 is Meadow, as the titles below show.
     */
    private List<CourseOverview> mNines;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void golfer() throws Exception {
        TestUser.withCourses();
        mNines = CourseOverview.findByFacility("Columbia Bend Golf Links", "US", "OR", "Portland");
    }

    private static Activity open(Intent intent, String title) throws Exception {
        Activity teeboxes = Screen.start(intent).get();
        // Every list that is opened has its title checked first.
        assertEquals(title, ((TextView) teeboxes.findViewById(R.id.CourseNameTextView)).getText());
        return teeboxes;
    }

    private static ListView list(Activity teeboxes) {
        return teeboxes.findViewById(R.id.TeeboxList);
    }

    @Test
    public void aFrontAndABackTeeboxArePickedWithYardagesInTheUsersUnit() throws Exception {
        Intent intent = TeeboxListActivity.createIntent(RuntimeEnvironment.getApplication(), "Columbia Bend Golf Links",
                mNines.get(1), mNines.get(0));
        Activity front = open(intent, "Front Nine (River)");
        assertEquals(Arrays.asList("Gold | 3,260 y", "White | 3,033 y", "Red | 2,700 y"), Screen.rows(list(front)));
        Screen.click(list(front), "Gold");
        Activity back = open(shadowOf(front).getNextStartedActivity(), "Back Nine (Meadow)");
        Screen.click(list(back), "White");
        Activity options = Screen.start(shadowOf(back).getNextStartedActivity()).get();
        assertEquals("River / Meadow", ((TextView) options.findViewById(R.id.CourseNameTextView)).getText());
        assertEquals("Gold", options.getIntent().getStringExtra("frontTeeboxName"));
        assertEquals("White", options.getIntent().getStringExtra("backTeeboxName"));

        Settings settings = Settings.find();
        // Unit 1 switches to metres: 3,260 × 0.9144 ≈ 2,980.9, shown as 2,980 m.
        settings.setDistanceType(1);
        settings.save(false);
        assertEquals("Gold | 2,980 m", Screen.rows(list(open(intent, "Front Nine (River)"))).get(0));
    }

    @Test
    public void theRoundsTeeboxesAreThoseOfItsFrontOrBackCourse() {
        // River with Gold in front, Meadow with White behind.
        Round.startRound(mNines.get(1).getId(), "Gold", mNines.get(0).getId(), "White", 0, false);
        // Index 0 gives the front course's teeboxes and index 1 the back course's.
        assertEquals(Arrays.asList(3260, 3033, 2700), yardages(Teebox.findCurrent(0)));
        assertEquals(Arrays.asList(3020, 2799, 2476), yardages(Teebox.findCurrent(1)));
    }

    private static List<Integer> yardages(List<Teebox> teeboxes) {
        Integer[] yardages = new Integer[teeboxes.size()];
        for (int i = 0; i < yardages.length; i++) {
            yardages[i] = teeboxes.get(i).getYardage();
        }
        return Arrays.asList(yardages);
    }
}
