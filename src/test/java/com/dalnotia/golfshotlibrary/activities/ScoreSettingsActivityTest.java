/*
 * A Robolectric test opens the score settings screen, checks its default choices, changes each
 * spinner and check box, saves, and reopens the screen to confirm the choices were kept.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreSettingsActivityTest {

    /**
     * Each call starts a new activity, so the second open shows the stored settings rather than
     * the edited views.
     */
    private Activity open() throws Exception {
        return Screen.start(ScoreSettingsActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static CheckBox box(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theChosenScoreSettingsAreKept() throws Exception {
        Activity activity = open();
        assertEquals("Full stats", spinner(activity, R.id.PrimaryGolferSpinner).getSelectedItem().toString());
        assertEquals("Strokes and putts", spinner(activity, R.id.SecondaryGolfersSpinner).getSelectedItem().toString());
        assertEquals("Yards / miles", spinner(activity, R.id.UnitOfDistanceSpinner).getSelectedItem().toString());

        // Positions map to labels: primary 1 is "Strokes and putts", secondary 2 is "Strokes
        // only", and units 1 is "Meters / kilometers".
        spinner(activity, R.id.PrimaryGolferSpinner).setSelection(1);
        spinner(activity, R.id.SecondaryGolfersSpinner).setSelection(2);
        spinner(activity, R.id.UnitOfDistanceSpinner).setSelection(1);
        // Three boxes are cleared and one is set, so both states are checked after the reload.
        box(activity, R.id.ScoreActiveCheckBox).setChecked(false);
        box(activity, R.id.EnableGpsCheckBox).setChecked(false);
        box(activity, R.id.EnablePickedUpCheckBox).setChecked(false);
        box(activity, R.id.AutoHandicapCheckBox).setChecked(true);
        activity.findViewById(R.id.SaveButton).performClick();
        // Save ends by finishing the activity; waiting for that makes sure the settings are stored
        // before the screen is reopened.
        Screen.waitUntil(activity::isFinishing);

        activity = open();
        assertEquals("Strokes and putts", spinner(activity, R.id.PrimaryGolferSpinner).getSelectedItem().toString());
        assertEquals("Strokes only", spinner(activity, R.id.SecondaryGolfersSpinner).getSelectedItem().toString());
        assertEquals("Meters / kilometers", spinner(activity, R.id.UnitOfDistanceSpinner).getSelectedItem().toString());
        assertFalse(box(activity, R.id.ScoreActiveCheckBox).isChecked());
        assertFalse(box(activity, R.id.EnableGpsCheckBox).isChecked());
        assertFalse(box(activity, R.id.EnablePickedUpCheckBox).isChecked());
        assertTrue(box(activity, R.id.AutoHandicapCheckBox).isChecked());
    }
}
