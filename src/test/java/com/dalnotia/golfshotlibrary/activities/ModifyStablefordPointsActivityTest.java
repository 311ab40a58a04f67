/*
 * Checks the screen for the seven Stableford point values, from double bogey up to condor. It
 * shows defaults of 0 to 6. Saving values between 0 and 20 finishes the screen and persists them.
 * Any value outside that range keeps it open with a toast and leaves the settings unchanged.
 * FIELDS fixes the order that both enter and points use.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyStablefordPointsActivityTest {

    /**
     * This order matches the values passed to enter and the space-joined text returned by points.
     */
    private static final int[] FIELDS = {R.id.DoubleBogeyEditText, R.id.BogeyEditText, R.id.ParEditText,
            R.id.BirdieEditText, R.id.EagleEditText, R.id.AlbatrossEditText, R.id.CondorEditText};

    private Activity open() throws Exception {
        return Screen.start(ModifyStablefordPointsActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    /**
     * values needs at least seven entries, one per field in FIELDS order; fewer throws an index
     * error. Save is clicked once, after all fields are set.
     */
    private static void enter(Activity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.SaveButton).performClick();
    }

    private static String points(Activity activity) {
        StringBuilder shown = new StringBuilder();
        for (int field : FIELDS) {
            shown.append(((EditText) activity.findViewById(field)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void sevenPointsAreSaved() throws Exception {
        Activity activity = open();
        assertEquals("0 1 2 3 4 5 6", points(activity));

        enter(activity, "1", "2", "3", "5", "8", "13", "20");
        assertTrue(activity.isFinishing());

        // A fresh screen reads the saved values back.
        assertEquals("1 2 3 5 8 13 20", points(open()));
    }

    @Test
    public void pointsStayWithinZeroToTwenty() throws Exception {
        Activity activity = open();
        // 21 in the condor field is over the limit; -1 in the double bogey field below is under
        // it.
        enter(activity, "0", "1", "2", "3", "4", "5", "21");
        assertEquals("No value can be over 20.", ShadowToast.getTextOfLatestToast());
        enter(activity, "-1", "1", "2", "3", "4", "5", "6");
        assertEquals("No value can be less than 0.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Both rejected saves left the defaults in place: condor 6 and double bogey 0.
        assertEquals(6, Settings.find().GetCondor());
        assertEquals(0, Settings.find().GetDoubleBogey());

        // The bounds themselves are accepted: 20 as the upper and 0 as the lower.
        enter(activity, "0", "0", "0", "0", "0", "0", "20");
        assertTrue(activity.isFinishing());
        assertEquals(20, Settings.find().GetCondor());

        // Resetting restores the 0 to 6 defaults, which a reopened screen shows.
        Settings.resetDefaultStablefordPoints();
        assertEquals("0 1 2 3 4 5 6", points(open()));
    }
}
