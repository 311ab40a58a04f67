/*
 * Robolectric test of the club set editor, which lists clubs with check boxes and on saving stores
 * which are ticked. The test flips two ticks, saves and waits for the screen to finish. It then
 * reopens the editor to check that the ticks were kept and that Club.findActive agrees with them.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.models.Club;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditClubSetActivityTest {

    private Activity open() throws Exception {
        return Screen.start(EditClubSetActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    /** The row of the club named so, as the list shows it. */
    private static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.ClubsListView);
        // Scans every adapter position and compares the row's text with the exact name; when
        // nothing matches, the test fails with the name as the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.Text)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    private static CheckBox tick(Activity activity, String name) {
        return row(activity, name).findViewById(R.id.CheckBox);
    }

    @Test
    public void ticksAreKeptAndOnlyActiveClubsAreOffered() throws Exception {
        Activity activity = open();
        assertTrue(tick(activity, "Driver").isChecked());
        assertFalse(tick(activity, "Lob Wedge").isChecked());

        // Unticks Driver and ticks Lob Wedge.
        tick(activity, "Driver").performClick();
        tick(activity, "Lob Wedge").performClick();
        activity.findViewById(R.id.SaveButton).performClick();
        // The screen finishes once saving is done, so the test waits for that before reopening.
        Screen.waitUntil(activity::isFinishing);

        activity = open();
        assertFalse(tick(activity, "Driver").isChecked());
        assertTrue(tick(activity, "Lob Wedge").isChecked());
        List<String> active = new ArrayList<String>();
        for (Club club : Club.findActive()) {
            active.add(club.getFullName());
        }
        assertFalse(active.contains("Driver"));
        assertTrue(active.contains("Lob Wedge"));
        // After the swap the active list is the full list less four, so exactly four clubs are
        // inactive.
        assertEquals(Club.findAll(false).size() - 4, active.size());
    }
}
