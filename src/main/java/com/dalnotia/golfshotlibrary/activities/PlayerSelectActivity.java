/*
 * An Android screen for editing one player's names, email, gender and handicap. It also picks a
 * front teebox, plus a back teebox when more than one course is in use, then saves the player and
 * adds them to the current round. createIntent packs a player id and email into the intent, and
 * onCreate reads them back, loads the player and fills the widgets. Tapping save copies the
 * widgets into mPlayer and validates them. It then checks the handicap and may ask about a missing
 * one, and finally saves on a background task before opening the round's player list.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.DigitsKeyListener;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.layout.UIMessagesHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Teebox;

import java.util.List;

public class PlayerSelectActivity extends BaseActivity {

    /**
     * Intent extra keys shared by createIntent, which writes them, and onCreate, which reads them.
     */
    private static final String PLAYER_ID = "com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.playerId"; //$NON-NLS-1$
    private static final String PLAYER_EMAIL = "com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.playerEmail"; //$NON-NLS-1$

    /**
     * The player being edited, loaded in onCreate and written from the form on save; the
     * background save task reads it too.
     */
    private Player mPlayer;

    /**
     * Set from Round.getCoursesInUse in onCreate; a value of 1 hides the back teebox widgets, and
     * a value above 1 makes a back teebox selection required on save.
     */
    private int mCoursesInUse;

    private Spinner mFrontTeeboxSpinner;
    private Spinner mBackTeeboxSpinner;

    private TextView mFrontTeeboxTextView;
    private TextView mBackTeeboxTextView;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mNicknameEditText;
    private EditText mEmailEditText;

    private Spinner mGenderSpinner;
    private ArrayAdapter<Teebox> mFrontTeeboxAdapter;
    private ArrayAdapter<Teebox> mBackTeeboxAdapter;

    private EditText mHandicapEditText;
    private Button mSaveButton;

    private DialogInterface mWorkingDialog;

    /**
     * A null player gives a null id extra and no email extra. A player with an empty id is swapped
     * for the system player found by its device id.
     */
    public static Intent createIntent(Context context, Player player) {
        String playerId = null;
        if (player != null) {
            if (player.getId().equals("")) { //$NON-NLS-1$
                // This is a device contact that has not been imported into the system yet.
                String playerEmail = player.getEmail();

                // Make sure they don't already exist in the system.
                player = Player.findSystemPlayerForDeviceContact(context, player.getDeviceId());

                // Preserve the email they entered in the UI.
                if ((player.getEmail() == null || player.getEmail().trim().length() == 0)
                        && playerEmail != null && playerEmail.trim().length() > 0) {
                    player.setEmail(playerEmail);
                }
            }
            // Read after any swap, so the intent carries the system player's id rather than the
            // empty one.
            playerId = player.getId();
        }
        Intent intent = new Intent(context, PlayerSelectActivity.class);
        intent.putExtra(PLAYER_ID, playerId);
        if (player != null) {
            intent.putExtra(PLAYER_EMAIL, player.getEmail());
        }
        return intent;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_select);

        mFrontTeeboxSpinner = (Spinner) findViewById(R.id.FrontTeeboxSpinner);
        mBackTeeboxSpinner = (Spinner) findViewById(R.id.BackTeeboxSpinner);
        mFrontTeeboxTextView = (TextView) findViewById(R.id.FrontTeeboxTextView);
        mBackTeeboxTextView = (TextView) findViewById(R.id.BackTeeboxTextView);
        mFirstNameEditText = (EditText) findViewById(R.id.FirstNameEditText);
        mLastNameEditText = (EditText) findViewById(R.id.LastNameEditText);
        mNicknameEditText = (EditText) findViewById(R.id.NicknameEditText);
        mEmailEditText = (EditText) findViewById(R.id.EmailEditText);
        mGenderSpinner = (Spinner) findViewById(R.id.GenderSpinner);
        mHandicapEditText = (EditText) findViewById(R.id.HandicapEditText);
        mSaveButton = (Button) findViewById(R.id.SaveButton);

        mHandicapEditText.setKeyListener(new DigitsKeyListener());

        final Bundle bundle = getIntent().getExtras();
        final String playerId = bundle.getString(PLAYER_ID);
        final String playerEmail = bundle.getString(PLAYER_EMAIL);

        // The email extra then overwrites the loaded player's email, even when the extra is null.
        mPlayer = Player.findById(playerId);
        mPlayer.setEmail(playerEmail);

        mCoursesInUse = Round.getCoursesInUse();
        // When only one course is in use, the back nine teeboxes are hidden.
        mFrontTeeboxAdapter = new ArrayAdapter<Teebox>(getApplicationContext(),
                android.R.layout.simple_spinner_item, Teebox.findCurrent(0));
        // Specify the layout to use when the list of choices appears
        mFrontTeeboxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFrontTeeboxSpinner.setAdapter(mFrontTeeboxAdapter);
        // With a single course, the front spinner is relabelled as the only teebox and the back
        // widgets are hidden. The first name field is re-anchored directly below the front
        // spinner, matching its left and right edges. In this case mBackTeeboxAdapter stays null.
        if (mCoursesInUse == 1) {
            mFrontTeeboxTextView.setText(R.string.Teebox);
            mFrontTeeboxSpinner.setContentDescription(Core.string(R.string.Teebox));
            mFrontTeeboxSpinner.setPromptId(R.string.Teebox);
            mBackTeeboxSpinner.setVisibility(View.GONE);
            mBackTeeboxTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.FrontTeeboxSpinner);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.FrontTeeboxSpinner);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.FrontTeeboxSpinner);

            mFirstNameEditText.setLayoutParams(params);
        } else {
            // The back teebox list comes from Teebox.findCurrent(1), while the front one came from
            // findCurrent(0).
            mBackTeeboxAdapter = new ArrayAdapter<Teebox>(getApplicationContext(),
                    android.R.layout.simple_spinner_item, Teebox.findCurrent(1));
            // Specify the layout to use when the list of choices appears
            mBackTeeboxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            mBackTeeboxSpinner.setAdapter(mBackTeeboxAdapter);
        }

        List<Gender> genders = Gender.findAll();
        ArrayAdapter<Gender> genderAdapter = new ArrayAdapter<Gender>(getApplicationContext(),
                android.R.layout.simple_spinner_item, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenderSpinner.setAdapter(genderAdapter);
        // Preselects the gender entry whose index matches the player's stored gender.
        UIHelpers.setAdapterViewSelectionToValue(mGenderSpinner, Gender.indexOfValue(genders,
                mPlayer.getGender()));
        mFirstNameEditText.setText(mPlayer.getFirstName());
        mLastNameEditText.setText(mPlayer.getLastName());
        mNicknameEditText.setText(mPlayer.getNickname());
        mEmailEditText.setText(mPlayer.getEmail());

        // The handicap is shown only for a player loaded by id who has handicap use turned on;
        // otherwise the field starts empty.
        if (playerId != null && mPlayer.getUseHandicap()) {
            mHandicapEditText.setText(mPlayer.getHandicapText());
        }

        mSaveButton.setOnClickListener(onSave);

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLog.logPageView(getClass());
    }

    /**
     * All fields are copied into mPlayer before any check, so a rejected save still leaves mPlayer
     * changed in memory, though not saved. The checks run in order (front teebox, back teebox when
     * more than one course, then name and email) and stop at the first failure with an error
     * dialog.
     */
    private View.OnClickListener onSave = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            mPlayer.setFirstName(mFirstNameEditText.getText().toString());
            mPlayer.setLastName(mLastNameEditText.getText().toString());
            mPlayer.setEmail(mEmailEditText.getText().toString());
            mPlayer.setNickname(mNicknameEditText.getText().toString());
            mPlayer.setGender(((Gender)mGenderSpinner.getSelectedItem()).getId());
            mPlayer.setHandicapText(mHandicapEditText.getText().toString());

            Context context = mFirstNameEditText.getContext();

            // check front / back selections.
            Teebox frontTeebox = (Teebox) mFrontTeeboxSpinner.getSelectedItem();
            if (frontTeebox == null) {
                UIMessagesHelper.showErrorMessageDialog(context, R.string.FrontTeeboxRequired);
                return;
            }

            if (mCoursesInUse > 1) {
                Teebox backTeebox = (Teebox) mBackTeeboxSpinner.getSelectedItem();
                if (backTeebox == null) {
                    UIMessagesHelper.showErrorMessageDialog(context, R.string.BackTeeboxRequired);
                    return;
                }
            }

            // check player name and email validation.
            if (!mPlayer.isPlayerNameEmailDataValid()) {
                UIMessagesHelper.showErrorMessageDialog(context,
                        mPlayer.nameEmailDataValidationMessage(context));
                return;
            }

            // Only reached once every check above has passed; the handicap checks follow there.
            checkSaveAndStartRoundPlayerListActivity();
        }
    };

    /**
     * Shows a working dialog, then runs the save off the UI thread. onPostExecute runs on the UI
     * thread afterwards to leave the screen and close the dialog.
     */
    protected void saveAndStartRoundPlayerListActivity() {
        mWorkingDialog = UIHelpers.showWorkingDialog(PlayerSelectActivity.this);
        AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>(){

            @Override
            protected Boolean doInBackground(Object... params) {
                // The player is saved first, and its id is read only afterwards for
                // Round.addPlayer.
                mPlayer.save();
                String frontTeebox = ((Teebox)mFrontTeeboxSpinner.getSelectedItem()).getName();
                // Stays null with a single course, so the round gets only a front teebox name.
                String backTeebox = null;
                if (mCoursesInUse > 1) {
                    backTeebox = ((Teebox)mBackTeeboxSpinner.getSelectedItem()).getName();
                }
                Round.addPlayer(mPlayer.getId(), frontTeebox, backTeebox);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Intent intent = RoundPlayerListActivity.createIntent(getApplicationContext());
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                // RoundPlayerListActivity, including this screen, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mWorkingDialog.cancel();
            }};
        task.execute();
    }

    /**
     * "Yes" means start the round without a handicap: handicap use is turned off for this player
     * before saving.
     */
    private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            mPlayer.setUseHandicap(false);
            saveAndStartRoundPlayerListActivity();
        }

    };

    /**
     * "No" only closes the dialog, leaving the user on the form to enter gender or handicap.
     */
    private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }

    };

    /**
     * The current user's handicap setting decides whether a missing handicap matters for this
     * player.
     */
    protected void checkSaveAndStartRoundPlayerListActivity() {
        Player user = Player.findUser();
        boolean useHandicap = user.getUseHandicap();
        // Based on the raw text: a field of only spaces counts as no handicap.
        boolean playerHasHandicap = mHandicapEditText.getText().toString().trim().length() > 0;

        // check to see if handicap is invalid.
        if (mPlayer.getHandicap() < -65.0 || mPlayer.getHandicap() > 10.0) {
            tellUserHandicapIsInvalid();
            return;
        }
        // Check to see if we need to ask the user if they want to use the handicap information for this player.
        if (!useHandicap || (mPlayer.isGenderSet() && playerHasHandicap)) {
            // Just Save Player
            if (mPlayer.isGenderSet() && playerHasHandicap) {
                // Turned on even when the user doesn't use handicaps, as long as gender and
                // handicap text are both present.
                mPlayer.setUseHandicap(true);
            }
            saveAndStartRoundPlayerListActivity();
            return;
        }
        // Show Dialog Box
        askUserIfStartRoundWithoutHandicap();
    }

    /**
     * Nothing is saved unless the user answers yes through onYesClicked.
     */
    protected void askUserIfStartRoundWithoutHandicap() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PlayerSelectActivity.this);
        alert.setPositiveButton(R.string.Yes, onYesClicked);
        alert.setNegativeButton(R.string.No, onNoClicked);
        alert.setMessage(R.string.GenderHandicapRequired);
        alert.setTitle(R.string.HandicapMissing);
        alert.show();
    }

    private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }

    };

    /**
     * The OK button does nothing, so the user stays on the form to correct the handicap.
     */
    private void tellUserHandicapIsInvalid() {
        AlertDialog.Builder alert = UIHelpers.buildAlert(this);
        alert.setPositiveButton(R.string.Ok, onOkClicked);
        alert.setMessage(R.string.InvalidHandicapMessage);
        alert.setTitle(R.string.InvalidHandicapTitle);
        UIHelpers.showAlert(alert);
    }
}
