/*
 * Robolectric tests of the layup editor, whose rows each pair a distance field with a club
 * spinner. Each test edits rows, presses Save and waits for the screen to finish. It then opens a
 * new screen to check what was stored. Rows are the list's laid-out children, so they are the
 * views the user edits, not fresh copies from the adapter.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditLayupsActivityTest {

    private Activity open() throws Exception {
        return Screen.start(EditLayupsActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.LayupsListView);
        // getChildAt counts visible children, so the position equals the adapter position only
        // while the list is at its top.
        return list.getChildAt(position);
    }

    private static EditText distance(Activity activity, int position) {
        return row(activity, position).findViewById(R.id.DistanceEditText);
    }

    private static Spinner club(Activity activity, int position) {
        return row(activity, position).findViewById(R.id.ClubSpinner);
    }

    @Test
    public void distancesAndClubsAreKept() throws Exception {
        Activity activity = open();
        // Row 0 starts at 100 with Pitching Wedge.
        assertEquals("100", distance(activity, 0).getText().toString());
        assertEquals("Pitching Wedge", club(activity, 0).getSelectedItem().toString());

        EditText field = distance(activity, 0);
        field.requestFocus();
        field.setText("110");
        // Focus leaves the field before the spinners change, as when the user moves on from it.
        field.clearFocus();
        // Spinner position 0 is the blank choice, read back later as an empty string, and position
        // 1 is Driver.
        club(activity, 0).setSelection(0);
        club(activity, 2).setSelection(1);
        // Idling lets the selection changes be delivered before Save is pressed.
        Screen.idle();
        activity.findViewById(R.id.SaveButton).performClick();
        Screen.waitUntil(activity::isFinishing);

        activity = open();
        assertEquals("110", distance(activity, 0).getText().toString());
        assertEquals("", club(activity, 0).getSelectedItem().toString());
        assertEquals("Driver", club(activity, 2).getSelectedItem().toString());
    }

    @Test
    public void aDistanceTypedAndSavedStraightAwayIsKept() throws Exception {
        Activity activity = open();
        EditText field = distance(activity, 1);
        // The list lays itself out as the focus first moves into it, which takes the focus back; the
        // second request keeps it, as a tap on the field does.
        field.requestFocus();
        Screen.idle();
        field.requestFocus();
        field.setText("140");
        // Saving while the field still holds focus checks that a distance is kept without first
        // leaving the field.
        activity.findViewById(R.id.SaveButton).performClick();
        Screen.waitUntil(activity::isFinishing);

        assertEquals("140", distance(open(), 1).getText().toString());
    }
}
