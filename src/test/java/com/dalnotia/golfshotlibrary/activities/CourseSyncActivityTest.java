/*
 * Robolectric test of the course sync screen, which lists countries and, for a country with
 * states, opens a second screen of states with a filter box. The test opens the states of the
 * second country twice, ticking one state and saving in between. It then checks that the tick
 * shows on reopening and that SyncRegion.find returns just that region. The helpers build each row
 * view fresh from the list adapter rather than reading the list's children.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.models.SyncRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseSyncActivityTest {

    @Test
    public void browsingCountriesAndStatesKeepsTheTickedRegions() throws Exception {
        Activity countries = Screen.start(CourseSyncActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // Countries with states come first, each with an arrow instead of a check box.
        assertEquals("Canada", name(row(countries, 0)));
        assertEquals("United States", name(row(countries, 1)));
        assertEquals(View.VISIBLE, row(countries, 1).findViewById(R.id.ArrowTextView).getVisibility());
        assertEquals(View.INVISIBLE, row(countries, 1).findViewById(R.id.CheckBox).getVisibility());
        assertEquals("Australia", name(row(countries, 2)));

        Activity states = openStates(countries);
        // Filtering first makes the wanted state the first row, so position 0 can be read.
        filter(states, "wash");
        assertEquals("Washington", name(row(states, 0)));
        CheckBox washington = row(states, 0).findViewById(R.id.CheckBox);
        assertFalse(washington.isChecked());
        washington.performClick();
        // Save finishes the states screen, while the countries screen stays and is used again
        // below.
        states.findViewById(R.id.SaveButton).performClick();
        assertTrue(states.isFinishing());

        Activity again = openStates(countries);
        filter(again, "oregon");
        assertEquals("Oregon", name(row(again, 0)));
        // Oregon stays unticked while Washington keeps the tick saved before.
        assertFalse(((CheckBox) row(again, 0).findViewById(R.id.CheckBox)).isChecked());
        filter(again, "washington");
        assertTrue(((CheckBox) row(again, 0).findViewById(R.id.CheckBox)).isChecked());

        // The sync asks for what was ticked.
        List<SyncRegion> synced = SyncRegion.find();
        assertEquals(1, synced.size());
        assertEquals("US", synced.get(0).country);
        assertEquals("WA", synced.get(0).state);
    }

    private static Activity openStates(Activity countries) throws Exception {
        // Row 1 is the United States; clicking it starts the states screen, which is taken from
        // the started intent and run.
        row(countries, 1).performClick();
        Intent intent = shadowOf(countries).getNextStartedActivity();
        return Screen.start(intent).get();
    }

    private static void filter(Activity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.FilterEditText)).setText(text);
        ListView list = activity.findViewById(R.id.RegionListView);
        // The filtered rows may not be ready at once, so this waits until the first row's name,
        // lowered, contains the typed text, e.g. "wash" in "washington"; the text must therefore
        // be given in lower case.
        Screen.waitUntil(() -> list.getAdapter().getCount() > 0
                && name(list.getAdapter().getView(0, null, list)).toLowerCase().contains(text));
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.RegionListView);
        // A null convertView makes the adapter inflate a new row, so the check box reflects the
        // adapter's data at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.NameTextView)).getText().toString();
    }
}
