/*
 * Robolectric tests drive the player settings and register screens through their views. Helpers
 * type into EditTexts, pick Spinner items by position or by label, press Save, and then read
 * either the alert that Save raised or the stored values shown after the screen is reopened. A
 * save only counts as done once the main looper has run its delayed work and UIHelpers reports no
 * background work, so checks of Player, Settings or the AppServer account come after save() rather
 * than after a bare click. The server and the app's stored data are shared across opens within a
 * test.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsActivityTest {

    /**
     * Runs once before any test in the class; the registration test calls start() again and uses
     * what it returns to reset and query the server.
     */
    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /**
     * Each call starts a new activity from the same intent, so reopening after a save shows what
     * was stored rather than what is still typed in an older instance.
     */
    private Activity open() throws Exception {
        return Screen.start(PlayerSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), false)).get();
    }

    /**
     * Sets the text directly and does not idle the looper, unlike choose.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the selection lets anything reacting to it run before the caller's next step.
     */
    private static void choose(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        Screen.idle();
    }

    /**
     * Compares every item's toString() with the label and selects each match. If nothing matches,
     * the selection is left unchanged and no error is raised, so a wrong label fails only later,
     * at an assertion.
     */
    private static void choose(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                choose(activity, id, i);
            }
        }
    }

    /** Fills the fields with valid values: a male golfer in California. */
    private static void fill(Activity activity, String handicap) {
        type(activity, R.id.FirstNameEditText, "Ann");
        type(activity, R.id.LastNameEditText, "Lee");
        // Clears the nickname so a value from an earlier fill does not carry over; the first test
        // sets it afterwards.
        type(activity, R.id.NicknameEditText, "");
        type(activity, R.id.EmailEditText, "ann@example.com");
        // Position 1 reads back as "Male" in the first test; position 0 is "Not set", which the
        // bad-input test uses to trigger the gender alert.
        choose(activity, R.id.GenderSpinner, 1);
        type(activity, R.id.HandicapEditText, handicap);
        // The country is picked by label before the state, so the state is chosen only after the
        // country's selection has been processed.
        choose(activity, R.id.CountrySpinner, "United States");
        choose(activity, R.id.StateSpinner, "California");
    }

    /** Presses Save, lets the delayed save run and waits for it to end. */
    private static void save(Activity activity) throws Exception {
        activity.findViewById(R.id.SaveButton).performClick();
        // Advances the main looper by 100 ms so the delayed save begins before the wait below
        // checks for background work.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Screen.waitUntil(() -> !UIHelpers.isBackgroundWorking());
    }

    /**
     * Returns null when Screen.latestAlert has none, which the first test treats as Save raising
     * no error.
     */
    private static String alertMessage() {
        AlertDialog alert = Screen.latestAlert();
        return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the positive button if it is visible and otherwise the neutral one, so alerts with
     * either single button can be dismissed; idling afterwards lets the click handler run.
     */
    private static void closeAlert() {
        AlertDialog alert = Screen.latestAlert();
        (alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE
                ? alert.getButton(DialogInterface.BUTTON_POSITIVE) : alert.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
        Screen.idle();
    }

    @Test
    public void editingTheUserKeepsWhatWasTyped() throws Exception {
        Activity activity = open();
        // A screen opened with false is titled "Player settings", and its gender spinner starts at
        // "Not set".
        assertEquals("Player settings", text(activity, R.id.TitleTextView));
        assertEquals("Not set", ((Spinner) activity.findViewById(R.id.GenderSpinner)).getSelectedItem().toString());

        fill(activity, "12.4");
        type(activity, R.id.NicknameEditText, "Annie");
        type(activity, R.id.CityEditText, "Fresno");
        type(activity, R.id.PasswordEditText, "secret");
        type(activity, R.id.PasswordConfirmEditText, "secret");
        save(activity);

        assertNull(alertMessage());
        // Reopening proves the values came from storage; the password field is also filled back
        // from what was saved.
        activity = open();
        assertEquals("Ann", text(activity, R.id.FirstNameEditText));
        assertEquals("Lee", text(activity, R.id.LastNameEditText));
        assertEquals("Annie", text(activity, R.id.NicknameEditText));
        assertEquals("ann@example.com", text(activity, R.id.EmailEditText));
        assertEquals("Male", ((Spinner) activity.findViewById(R.id.GenderSpinner)).getSelectedItem().toString());
        assertEquals("12.4", text(activity, R.id.HandicapEditText));
        assertEquals("secret", text(activity, R.id.PasswordEditText));
        assertEquals("Fresno", text(activity, R.id.CityEditText));
        assertEquals("United States", ((Spinner) activity.findViewById(R.id.CountrySpinner)).getSelectedItem().toString());
        assertEquals("California", ((Spinner) activity.findViewById(R.id.StateSpinner)).getSelectedItem().toString());
        // Once a nickname is set, it becomes the user's display name instead of the first name.
        assertEquals("Annie", Player.findUser().getDisplayName());
    }

    @Test
    public void aBlankHandicapIsDecidedFromTheCountryAndGender() throws Exception {
        Activity activity = open();
        fill(activity, "");
        choose(activity, R.id.GenderSpinner, 2);
        Spinner types = activity.findViewById(R.id.HandicapTypeSpinner);
        assertEquals("Other / not known", types.getSelectedItem().toString());
        // The country changes after the gender, so what gets stored reflects the final country,
        // not the one that fill chose.
        choose(activity, R.id.CountrySpinner, "United Kingdom");
        save(activity);

        assertEquals(1, Settings.find().getHandicapType());
        assertEquals("GB", Settings.find().getCountry());
        // The blank field comes back as 36.0, set from the UK and gender 2 rather than typed.
        assertEquals("36.0", open().<TextView>findViewById(R.id.HandicapEditText).getText().toString());
    }

    @Test
    public void badInputGetsTheScreensMessagesAndSavesNothing() throws Exception {
        Activity activity = open();
        fill(activity, "10");
        type(activity, R.id.EmailEditText, "ann@example");
        activity.findViewById(R.id.SaveButton).performClick();
        assertEquals("Please enter a valid email address.", alertMessage());
        closeAlert();

        // fill runs again to undo the previous case's bad field, so each alert comes from only one
        // fault.
        fill(activity, "10");
        choose(activity, R.id.GenderSpinner, 0);
        activity.findViewById(R.id.SaveButton).performClick();
        assertEquals("Please choose a gender.", alertMessage());
        closeAlert();

        fill(activity, "10");
        type(activity, R.id.PasswordEditText, "one");
        type(activity, R.id.PasswordConfirmEditText, "two");
        activity.findViewById(R.id.SaveButton).performClick();
        assertEquals("The passwords do not match.", alertMessage());
        closeAlert();

        // The email is still empty, so none of the three refused saves reached storage.
        assertEquals("", Player.findUser().getEmail());
    }

    @Test
    public void theHandicapKeepsItsSignAndRange() throws Exception {
        Activity activity = open();
        // "+10.5" lies past the plus limit and "65.5" past the upper limit; both must be refused
        // with the same message.
        for (String outOfRange : new String[]{"+10.5", "65.5"}) {
            fill(activity, outOfRange);
            activity.findViewById(R.id.SaveButton).performClick();
            assertEquals("The handicap must be between +10 and 65.", alertMessage());
            // Its OK ends the work the alert began, so Save works again.
            closeAlert();
            assertFalse(UIHelpers.isBackgroundWorking());
        }
        // Neither refused value was stored, so the handicap is still 0.
        assertEquals(0.0, Player.findUser().getHandicap(), 0);

        // The plus limit itself is accepted: "+10" is stored as positive 10.0 and shown back with
        // its sign as "+10.0".
        fill(activity, "+10");
        save(activity);
        assertEquals(10.0, Player.findUser().getHandicap(), 0);
        assertEquals("+10.0", text(open(), R.id.HandicapEditText));

        // A typed 65 is stored negated as -65.0 and shown as 65.0, so for ordinary handicaps the
        // stored sign is the reverse of the displayed one.
        fill(activity, "65");
        save(activity);
        assertEquals(-65.0, Player.findUser().getHandicap(), 0);
        assertEquals("65.0", text(open(), R.id.HandicapEditText));
    }

    @Test
    public void registeringCreatesTheAccountOpensMainMenuAndSyncsTheHomeRegionsCourses() throws Exception {
        AppServer.start().reset();
        // Starts from the launch screen and follows its Register button, so this screen opens with
        // the "Register" title rather than through createIntent(false).
        Activity welcome = Screen.launch().get();
        welcome.findViewById(R.id.RegisterButton).performClick();
        Activity activity = Screen.start(shadowOf(welcome).getNextStartedActivity()).get();
        assertEquals("Register", text(activity, R.id.TitleTextView));
        // fill leaves both password fields empty. Register refuses that, whereas the
        // settings-screen test for a blank handicap saves without any password.
        fill(activity, "");
        choose(activity, R.id.StateSpinner, "Washington");
        activity.findViewById(R.id.SaveButton).performClick();
        assertEquals("A password is required.", alertMessage());
        closeAlert();
        // Only the first password is typed, so the presence check passes and the confirmation
        // check is reached next.
        type(activity, R.id.PasswordEditText, "secret");
        activity.findViewById(R.id.SaveButton).performClick();
        assertEquals("The passwords do not match.", alertMessage());
        closeAlert();
        type(activity, R.id.PasswordConfirmEditText, "secret");
        save(activity);

        // The server account holds the typed password and the player and settings maps, with
        // Washington stored as "WA". The app's auth token maps back to this same account.
        AppServer.Account account = AppServer.start().account("ann@example.com");
        assertEquals("secret", account.password);
        assertEquals("Ann", account.player.get("firstName"));
        assertEquals("WA", account.settings.get("state"));
        assertEquals(account, AppServer.start().accountOf(Core.getAuthToken()));
        assertTrue(Settings.settingsExist());
        // The latest start comes first: the sync on top of Main menu.
        Intent sync = shadowOf(activity).getNextStartedActivity();
        assertTrue(sync.getBooleanExtra("ONLY_SYNC_COURSES", false));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The sync activity finishes on its own, after which the course table holds two courses.
        assertTrue(TestUser.runSync(sync).isFinishing());
        assertEquals(2, DatabaseUtils.queryNumEntries(DatabaseHelper.getDB(), "course"));
    }
}
