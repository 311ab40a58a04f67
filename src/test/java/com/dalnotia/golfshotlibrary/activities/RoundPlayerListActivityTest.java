/*
 * Robolectric tests for a round's golfer list and the screens reached from it: a player list
 * offering saved golfers and device contacts, and a player select screen whose Save adds a golfer
 * to the round. Before each test, the user gets courses, handicap use is switched on, and a round
 * is started at Fir Ridge with "White", so the user is golfer 1. Navigation follows each
 * activity's started intent and starts it in turn. Checks read the list's TextViews and the
 * round_player table.
 */
package com.dalnotia.golfshotlibrary.activities;

import static com.dalnotia.golfshotlibrary.TestUser.FIR_RIDGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.TestUser;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPlayer;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundPlayerListActivityTest {

    /** The device's contacts, as the contacts provider answers: Bob Stone with his email. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query builds a new in-memory database (null path), so the result never depends
            // on earlier calls; the uri is ignored.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            // The columns mirror the contacts data rows. For a structured name, data1 to data3 are
            // the display, given and family names; for an email, data1 is the address.
            db.execSQL("create table data (contact_id, mimetype, data1, data2, data3)");
            // Both rows share contact id 7, so the name and the email belong to one person; the
            // MIME types are bound as arguments.
            db.execSQL("insert into data values ('7', ?, 'Bob Stone', 'Bob', 'Stone'), ('7', ?, 'bob@example.com', null, null)",
                    new Object[] { StructuredName.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE });
            // The caller's projection, selection and order are applied to this table as given, so
            // callers may ask only for these five columns.
            return db.query("data", projection, selection, args, null, null, order);
        }

        /**
         * Only queries are served; the write and type methods return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void roundAtFirRidge() throws Exception {
        // The user's handicap flag is saved before startRound, so the round is begun with it
        // already on.
        TestUser.withCourses();
        Player user = Player.findUser();
        user.setUseHandicap(true);
        user.save();
        Round.startRound(FIR_RIDGE, "White", null, null, 0, true);
    }

    private static Activity open() throws Exception {
        return Screen.start(RoundPlayerListActivity.createIntent(RuntimeEnvironment.getApplication())).get();
    }

    /**
     * Takes the activity's next started intent off its queue and starts it, so a second call on
     * the same activity does not return the same screen.
     */
    private static Activity next(Activity activity) throws Exception {
        return Screen.start(shadowOf(activity).getNextStartedActivity()).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Saves the player; an alert with this title (if any) is answered Yes. The round's players then. */
    private static Activity save(Activity select, String alert) throws Exception {
        // Clicking and idling first ensures that any confirmation alert is open before it is
        // answered.
        select.findViewById(R.id.SaveButton).performClick();
        Screen.idle();
        if (alert != null) {
            answer(alert, DialogInterface.BUTTON_POSITIVE);
        }
        // Peeking waits for the select screen to start the next activity, which marks the save as
        // done, and leaves the intent in place for next to take.
        Screen.waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        return next(select);
    }

    /**
     * Keeps the text after "alertTitle: " up to a comma or closing bracket in the first message;
     * for example, "...alertTitle: Remove golfer, ..." gives "Remove golfer". A wrong title fails
     * the assert before any button is clicked.
     */
    private static void answer(String title, int button) {
        assertEquals(title, Screen.messages().get(0).replaceAll(".*alertTitle: ([^,\\]]*).*", "$1"));
        Screen.latestAlert().getButton(button).performClick();
        Screen.idle();
    }

    /**
     * Joins the front teebox, the use_handicap flag and the handicap of the row at this position,
     * for example "Blue 1 -8.0". The user is at position 0.
     */
    private static String roundPlayer(int index) {
        return DatabaseUtils.stringForQuery(DatabaseHelper.getDB(), "select front_teebox || ' ' || use_handicap || ' ' || handicap"
                + " from round_player where position = ?", new String[] { Integer.toString(index) });
    }

    @Test
    public void aNewGolferTypedInIsCheckedThenAdded() throws Exception {
        Activity round = open();
        // The user fills slot 1; empty slots show a numbered placeholder.
        assertEquals("Ann Lee", text(round, R.id.Player1TextView));
        assertEquals("Golfer 2", text(round, R.id.Player2TextView));
        round.findViewById(R.id.Player2Button).performClick();
        Activity players = next(round);
        players.findViewById(R.id.AddPlayerButton).performClick();
        Activity select = next(players);
        // One course: one teebox, the back one hidden.
        assertEquals(View.GONE, select.findViewById(R.id.BackTeeboxSpinner).getVisibility());
        ((Spinner) select.findViewById(R.id.FrontTeeboxSpinner)).setSelection(2);
        type(select, R.id.FirstNameEditText, "Cal");
        type(select, R.id.EmailEditText, "cal@example.com");
        // 70 is out of range, so the first Save stops at an alert, and answering it leaves the
        // screen open for a new value.
        type(select, R.id.HandicapEditText, "70");
        select.findViewById(R.id.SaveButton).performClick();
        answer("Invalid handicap", DialogInterface.BUTTON_POSITIVE);
        type(select, R.id.HandicapEditText, "12");

        // The user plays with handicaps; Cal's gender is not set.
        round = save(select, "Handicap missing");
        assertEquals("Cal", text(round, R.id.Player2TextView));
        // The typed 12 is stored negated as -12.0, the same sign reversal that the player settings
        // screen uses.
        assertEquals("Forward 0 -12.0", roundPlayer(1));
    }

    @Test
    public void aRecentGolferAndAContactAreAdded() throws Exception {
        // findById(null) gives a new player. Saving Dee with a gender and a handicap makes her
        // selectable from the player list by name.
        Player dee = Player.findById(null);
        dee.setFirstName("Dee");
        dee.setEmail("dee@example.com");
        dee.setGender(2);
        dee.setHandicapText("20");
        dee.setUseHandicap(true);
        dee.save();
        // Registers the stub under the contacts authority, so the list's contact mode reads Bob
        // Stone from it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        Activity round = open();
        round.findViewById(R.id.Player2Button).performClick();
        Activity players = next(round);
        Screen.click(players.findViewById(R.id.ContactsListView), "Dee");
        Activity select = next(players);
        // Dee's saved 20 loads as 20.0. She has a gender, so unlike Cal no alert follows Save.
        assertEquals("20.0", text(select, R.id.HandicapEditText));
        round = save(select, null);
        assertEquals("Dee", text(round, R.id.Player2TextView));

        round.findViewById(R.id.Player3Button).performClick();
        players = next(round);
        // Switches the same list view to the device contacts.
        players.findViewById(R.id.ContactsButton).performClick();
        Screen.click(players.findViewById(R.id.ContactsListView), "Bob Stone");
        select = next(players);
        assertEquals("bob@example.com", text(select, R.id.EmailEditText));
        ((Spinner) select.findViewById(R.id.GenderSpinner)).setSelection(1);
        type(select, R.id.HandicapEditText, "8");
        round = save(select, null);
        assertEquals("Bob Stone", text(round, R.id.Player3TextView));
        // Bob is the third golfer, at position 2. His row shows Blue, which this test never
        // picked, handicaps on, and 8 stored as -8.0.
        assertEquals("Blue 1 -8.0", roundPlayer(2));
    }

    @Test
    public void aGolferIsRemovedAfterConfirmingAndStartOpensTheFirstHole() throws Exception {
        // Adds Bob and then Cal through the model on Blue, so they fill slots 2 and 3 without
        // going through the select screens.
        for (String name : new String[] { "Bob", "Cal" }) {
            Player player = Player.findById(null);
            player.setFirstName(name);
            player.save();
            Round.addPlayer(player.getId(), "Blue", null);
        }
        Activity round = open();
        round.findViewById(R.id.Player2Button).performClick();
        // Tapping an occupied slot asks to remove the golfer; "No" keeps Bob in place.
        answer("Remove golfer", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Bob", text(round, R.id.Player2TextView));
        round.findViewById(R.id.Player2Button).performClick();
        answer("Remove golfer", DialogInterface.BUTTON_POSITIVE);
        // The removal completes later, so the test waits for Cal to move up into slot 2.
        Screen.waitUntil(() -> text(round, R.id.Player2TextView).equals("Cal"));
        assertEquals("Golfer 3", text(round, R.id.Player3TextView));
        // Indexes run 0..n-1 in list order; only the user cannot be removed.
        List<RoundPlayer> players = RoundPlayer.findAll();
        assertEquals("0 Ann Lee false, 1 Cal true", players.get(0).getIndex() + " " + players.get(0).getName() + " "
                + players.get(0).getCanBeRemoved() + ", " + players.get(1).getIndex() + " " + players.get(1).getName() + " "
                + players.get(1).getCanBeRemoved());
        assertEquals(2, players.size());

        // Start opens the GPS screen for play.
        round.findViewById(R.id.StartRoundButton).performClick();
        assertEquals(GpsActivity.class.getName(), shadowOf(round).getNextStartedActivity().getComponent().getClassName());
    }
}
