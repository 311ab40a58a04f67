/*
 * Exercises the login screen against the app server, with one account registered and the device
 * logged out before each test. Helpers fill both fields and click login, read the latest alert's
 * message, and name each next started activity by its simple class name. The tests cover an
 * empty-field alert, a wrong-password toast, and a good login that starts a sync and then the main
 * menu. They also cover repair mode with a different or the same stored account, and the
 * forgot-password request.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundOverview;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /** Ann's account on the stand-in, and a device that has logged out of it. */
    @Before
    public void registerAndLogOut() {
        // Resetting first lets every test register the same email without carrying state over from
        // earlier tests.
        AppServer.start().reset();
        TestUser.register("ann@example.com");
        Core.logout();
    }

    private static Activity open(boolean forAccountRepair) throws Exception {
        return Screen.start(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), forAccountRepair)).get();
    }

    /**
     * The looper is idled after the click, but the server reply may still be pending, so callers
     * wait on its visible effect.
     */
    private static void logIn(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.EmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
        Screen.idle();
    }

    private static String alertMessage() {
        return ((TextView) Screen.latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** An alert other than the working dialog. */
    private static boolean alertShows() {
        return Screen.latestAlert() != null && !(Screen.latestAlert() instanceof ProgressDialog);
    }

    private static String next(Activity activity) {
        // The greedy pattern strips everything up to the last dot, so .activities.LoginActivity
        // becomes LoginActivity. Each call consumes one started intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void aKnownAccountIsRestoredAndOpensMainMenuWithACourseSync() throws Exception {
        Activity login = open(false);
        // An empty email gives an alert at once. It is dismissed so the later alert checks see a
        // fresh one.
        logIn(login, "", "secret");
        assertEquals("Please enter your email address and password.", alertMessage());
        Screen.latestAlert().dismiss();

        logIn(login, "ann@example.com", "wrong");
        // A wrong password's failure arrives later as a toast, hence the wait.
        Screen.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());

        logIn(login, "ann@example.com", "secret");
        // Finishing marks a successful login. By then the account's display name and settings
        // state are stored locally.
        Screen.waitUntil(login::isFinishing);
        assertEquals("Ann Lee", Player.findUser().getDisplayName());
        assertEquals("WA", Settings.find().getState());
        assertTrue(Settings.settingsExist());
        // Two intents are started, in order: the sync screen first, then the main menu.
        assertEquals(Arrays.asList("SyncActivity", "MainMenuActivity"), Arrays.asList(next(login), next(login)));
    }

    @Test
    public void inRepairModeAnotherAccountAsksBeforeReplacingTheLocalData() throws Exception {
        // Registering the second account makes it the device's user, as the prefilled email and
        // the user check below show. The round saved next belongs to it.
        TestUser.register("bob@example.com");
        // Bob's round with his golfer, saved.
        TestUser.syncCourses();
        TestUser.startRound(0, null, "12");
        PlayerScore.setScore(0, 4);
        Round.completeCurrent();
        Activity login = open(true);
        // Repair mode prefills the email of the user stored on the device.
        assertEquals("bob@example.com", ((EditText) login.findViewById(R.id.EmailEditText)).getText().toString());
        logIn(login, "ann@example.com", "secret");
        Screen.waitUntil(LoginActivityTest::alertShows);
        assertEquals("This is not the account stored on this device. Continuing replaces the data on this device"
                + " with the data of this account.", alertMessage());
        // While the alert is open, the local user is unchanged.
        assertEquals("bob@example.com", Player.findUser().getEmail());

        // Confirming replaces the local data: the user becomes the new account, no recent players
        // remain, and the scorecard list is empty.
        Screen.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitUntil(login::isFinishing);
        assertEquals("ann@example.com", Player.findUser().getEmail());
        assertEquals(0, Player.findRecent().size());
        assertEquals("[No scorecards]", Screen.rows(ScorecardListActivityTest.rounds(ScorecardListActivityTest.open())).toString());
    }

    @Test
    public void inRepairModeTheSameAccountKeepsItsRounds() throws Exception {
        Activity login = open(false);
        logIn(login, "ann@example.com", "secret");
        Screen.waitUntil(login::isFinishing);
        TestUser.syncCourses();
        TestUser.saveRound(TestUser.FIR_RIDGE, "White", 5);

        // Logging in again in repair mode with the same account finishes without an alert and
        // keeps the one saved round.
        login = open(true);
        logIn(login, "ann@example.com", "secret");
        Screen.waitUntil(login::isFinishing);
        assertEquals(1, RoundOverview.find().size());
    }

    @Test
    public void forgotPasswordRecordsTheRequestAndSaysTheEmailWasSent() throws Exception {
        Activity login = open(false);
        login.findViewById(R.id.ForgotPasswordButton).performClick();
        // With no email, forgot password only alerts. The server records a request only once an
        // email is entered.
        assertEquals("Please enter your email address.", alertMessage());
        Screen.latestAlert().dismiss();

        ((EditText) login.findViewById(R.id.EmailEditText)).setText("ann@example.com");
        login.findViewById(R.id.ForgotPasswordButton).performClick();
        Screen.waitUntil(LoginActivityTest::alertShows);
        assertEquals("An email with your password has been sent.", alertMessage());
        assertEquals(Arrays.asList("ann@example.com"), AppServer.start().passwordRequests());
    }
}
