package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.DigitsKeyListener;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.layout.UIMessagesHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Handicap;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Region;
import com.dalnotia.golfshotlibrary.models.Settings;

import java.util.List;

/**
 * The Activity for creating or editing a user profile.
 */
public class PlayerSettingsActivity extends BaseActivity {

    private TextView mTitleTextView;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mNicknameEditText;
    private EditText mEmailEditText;
    private Spinner  mGenderSpinner;
    private Spinner  mHandicapTypeSpinner;
    private EditText mHandicapEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    private Spinner  mCountrySpinner;
    private EditText mCityEditText;
    private Spinner  mStateSpinner;
    private ViewGroup mStateEditLayout;
    private Button   mSaveButton;
    private TextView mHandicapExplanation;
    
    /**
     * Held so savePostExecuted can cancel the "Working" dialog once the background save finishes.
     */
    private DialogInterface mWorkingDialog;
    /**
     * True from when the working dialog is shown in save() until
     * savePostExecuted cancels it.
     */
    private boolean          mWorkingDialogActive;
    
    private Context mContext;
    
    /**
     * Intent extra key. onCreate reads it with a default of false, so an intent without it opens
     * the screen in edit mode.
     */
    private static final String USE_FOR_REGISTRATION = "com.dalnotia.golfshotlibrary.PlayerSettingsActivity.useForRegistration";
    
    private boolean mUseForRegistration;
    
    /** The player record that is being edited. */
    private Player mPlayer;
    
    /** The settings record that is being edited. */
    private Settings mSettings;
    
    
    /**
     * Create an intent to launch this activity.
     * 
     * @param context Context to use.
     * @param useForRegistration True if activity is being launched for a registration, false for an edit.
     */
    public static Intent createIntent(Context context, boolean useForRegistration) {
        Intent i = new Intent(context, PlayerSettingsActivity.class);
        i.putExtra(USE_FOR_REGISTRATION, useForRegistration);
        return i;
    }
    
    
    /**
     * Activity Creation handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Setup the view.
        setContentView(R.layout.player_settings);

        // Determine if we are registering or editing.
        mUseForRegistration = getIntent().getBooleanExtra(USE_FOR_REGISTRATION, false);

        // Retrieve controls from the inflated layout.
        mTitleTextView = (TextView)findViewById(R.id.TitleTextView);
        mFirstNameEditText = (EditText)findViewById(R.id.FirstNameEditText);
        mLastNameEditText = (EditText)findViewById(R.id.LastNameEditText);
        mNicknameEditText = (EditText)findViewById(R.id.NicknameEditText);
        mEmailEditText = (EditText)findViewById(R.id.EmailEditText);
        mGenderSpinner = (Spinner)findViewById(R.id.GenderSpinner);
        mHandicapTypeSpinner = (Spinner)findViewById(R.id.HandicapTypeSpinner);
        mHandicapEditText = (EditText)findViewById(R.id.HandicapEditText);
        mPasswordEditText = (EditText)findViewById(R.id.PasswordEditText);
        mPasswordConfirmEditText = (EditText)findViewById(R.id.PasswordConfirmEditText);
        mCountrySpinner = (Spinner)findViewById(R.id.CountrySpinner);
        mStateSpinner = (Spinner)findViewById(R.id.StateSpinner);
        mCityEditText = (EditText)findViewById(R.id.CityEditText);
        mStateEditLayout = (ViewGroup)findViewById(R.id.StateEditLayout);
        mSaveButton = (Button)findViewById(R.id.SaveButton);
        mHandicapExplanation = (TextView)findViewById(R.id.HandicapExplanation);

        
        // Kept so the anonymous listeners below can pass the activity to the message dialogs,
        // since inside them "this" is the listener.
        mContext = this;
        
        // Setup the digits-only handicap control
        mHandicapEditText.setKeyListener(new DigitsKeyListener());
       
        // Default explanation for the handicap field.
        mHandicapExplanation.setText(Core.string(R.string.BetterThanScratch) + " " + Core.string(R.string.AutoGenerate));
        
        // Load up the player and settings records so we have default values.
        mPlayer = Player.findUser();
        mSettings = Settings.find();

        // Populate the gender pickup list.
        List<Gender> genderList = Gender.findAll();
        ArrayAdapter<Gender> spinnerGenderAdapter = new ArrayAdapter<Gender>(getApplicationContext(), android.R.layout.simple_spinner_item, genderList);
        spinnerGenderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenderSpinner.setAdapter(spinnerGenderAdapter);
        UIHelpers.setAdapterViewSelectionToValue(mGenderSpinner, Gender.indexOfValue(genderList, mPlayer.getGender()));
        
        // Populate the handicap type list
        List<Handicap> handicapList = Handicap.findAll();
        ArrayAdapter<Handicap> spinnerHandicapTypeAdapter = new ArrayAdapter<Handicap>(this, android.R.layout.simple_spinner_item, handicapList);
        spinnerHandicapTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHandicapTypeSpinner.setAdapter(spinnerHandicapTypeAdapter);
        UIHelpers.setAdapterViewSelectionToValue(mHandicapTypeSpinner, Handicap.indexOfValue(handicapList, mSettings.getHandicapType()));

        // Populate the country list.
        String country;
        // With no stored country, the country spinner starts on "US".
        if (mSettings.getCountry() == null)
            country = "US"; // default value if none selected yet.
        else
            country = mSettings.getCountry();

        // The level 0 regions are the countries.
        List<Region> countryList = Region.findRegions(0);
        ArrayAdapter<Region> spinnerCountryAdapter = new ArrayAdapter<Region>(this, android.R.layout.simple_spinner_item, countryList);
        spinnerCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(spinnerCountryAdapter);
        // The listener is attached before the initial selection is set, so the state list gets
        // filled for the starting country.
        mCountrySpinner.setOnItemSelectedListener(onCountrySelected);
        UIHelpers.setAdapterViewSelectionToValue(mCountrySpinner, Region.indexOfValue(countryList, country));

        // Set all our field values.
        mFirstNameEditText.setText(mPlayer.getFirstName());
        mLastNameEditText.setText(mPlayer.getLastName());
        mNicknameEditText.setText(mPlayer.getNickname());
        mEmailEditText.setText(mPlayer.getEmail());
        // Both password fields start with the stored password, so an edit that leaves them alone
        // passes the match check in onSave.
        mPasswordEditText.setText(mSettings.getPassword());
        mPasswordConfirmEditText.setText(mSettings.getPassword());
        mCityEditText.setText(mSettings.getCity());
       
        // Setup the event handler for the save button.
        mSaveButton.setOnClickListener(onSave);
        
        // If this is a registration, set the title to "Register".
        // Also clear the handicap field, so the handicap is decided automatically if it is left blank.
        if (mUseForRegistration) {
            mTitleTextView.setText(R.string.Register);
            // A blank handicap makes save() pick one automatically.
            mHandicapEditText.setText("");
        }
        else {
            // if not registering, populate this field with the player's existing value.
            mHandicapEditText.setText(mPlayer.getHandicapText());
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Track the fact that we visited this page.
        EventLog.logPageView(getClass());
    }

    
    /**
     * Shows the working dialog, fills in an automatic handicap type and value where the user gave
     * none, then saves after a short delay.
     */
    private void save() {
        mWorkingDialog = UIHelpers.showWorkingDialog(this);
        mWorkingDialogActive = true;
        
        // Figure out what handicap formula is being used.
        if (mHandicapTypeSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION || 
        	mHandicapTypeSpinner.getSelectedItemPosition() == mHandicapTypeSpinner.getCount()-1)
        	mSettings.automaticallyDecideTheHandicapType();
        
        // Make sure the handicap is set for this user.
        if (mHandicapEditText.getText().toString().trim().length() == 0)
        	mPlayer.automaticallyDecideTheHandicap(mSettings.getHandicapType());
        
        // Save the player and settings records.
        // But wait a short while so our box shows up before the work happens.
        Handler handler = new Handler();
        // The 100 ms delay lets the dialog draw before the save work is queued.
        handler.postDelayed(onFinish, 100);
    }

    
    // Save the player and settings records in the background.
    private Runnable onFinish = new Runnable() {
        public void run() {
            // Arguments must be passed in the order player, then settings. Only the settings save
            // result is reported as success.
            AsyncTask<Object, Integer, Boolean> asyncTask = new AsyncTask<Object, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... args) {
                    // Runs on the background thread, so the 1000 ms block adds about a second to
                    // every save without freezing the UI.
                    Core.block(1000); // This should show our "Working..." dialog longer.
                    Player player = (Player)args[0];
                    Settings settings = (Settings)args[1];
                    player.save();
                	return settings.save();  // save and return.
                }
                
                @Override
                protected void onPostExecute(Boolean success) {
                    // onPostExecute runs on the UI thread, so the dialog and activities can be
                    // touched here.
                    savePostExecuted(success);
                }
            };
            asyncTask.execute(mPlayer, mSettings);        
        }
    };

    
    /**
     * Accepted range is -65 to 10 inclusive. The value comes from the handicap text copied into
     * the player record in onSave.
     */
    private void checkHandicapAndSave() {
    	// Reject handicaps outside the accepted range.
        if (mPlayer.getHandicap() < -65 || mPlayer.getHandicap() > 10)
        	tellUserHandicapIsInvalid();
        else
        	save();
    }
    
    
    private void tellUserHandicapIsInvalid() {
        // Show an alert telling the user that the handicap is invalid.
        AlertDialog.Builder alert = UIHelpers.buildAlert(this);
        alert.setPositiveButton(R.string.Ok, onOkClicked);
        alert.setMessage(R.string.InvalidHandicapMessage);
        alert.setTitle(R.string.InvalidHandicapTitle);
        UIHelpers.showAlert(alert);
    }
    
    
    /**
     * Save the user information and settings.
     */
    private View.OnClickListener onSave = new View.OnClickListener() {
        // Ignores taps while a background operation is running, so a second save can't be queued
        // on top of the first.
        public void onClick(View v) {
            // Disallow users from saving while a background operation is working.
            if (UIHelpers.isBackgroundWorking())
                return;
            
            hideKeyboard();
            Handicap handicap = (Handicap)mHandicapTypeSpinner.getSelectedItem();
            
            Region country = (Region)mCountrySpinner.getSelectedItem();
            Region state = (Region)mStateSpinner.getSelectedItem();

            // Get the password and confirmation password fields from the view.
            String plainPassword = mPasswordEditText.getText().toString();
            String plainConfirmPassword = mPasswordConfirmEditText.getText().toString();
            
            // Copy the field values into the records.
            mPlayer.setFirstName(mFirstNameEditText.getText().toString());
            mPlayer.setLastName(mLastNameEditText.getText().toString());
            mPlayer.setEmail(mEmailEditText.getText().toString());
            mPlayer.setNickname(mNicknameEditText.getText().toString());
            mPlayer.setGender(((Gender)mGenderSpinner.getSelectedItem()).getId());

            mSettings.setHandicapType(handicap.getId());
            mPlayer.setHandicapText(mHandicapEditText.getText().toString().trim());
            
    		mSettings.setPassword(plainPassword);

            // Checks run in order: name/email, required password (registration only), password
            // match, country, state, then gender. Only the first failure is shown.
            if (!mPlayer.isPlayerNameEmailDataValid())
                UIMessagesHelper.showErrorMessageDialog(mContext, mPlayer.nameEmailDataValidationMessage(mContext));
            else if (mUseForRegistration && (plainPassword == null || plainPassword.length() == 0))
                UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.PasswordRequired));
            else if (plainPassword != null && !plainPassword.equals(plainConfirmPassword))
                UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.PasswordsDoNotMatch));
            else if (country == null || country.getCode() == null || country.getCode().length() != 2)
                UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.CountryRequired));
            else {
                // The country is stored before the state check, so a state error still leaves the
                // new country in the settings record.
                mSettings.setCountry(country.getCode());  // save the object's code to the settings record, not the whole object.
                // A state is required only for countries with sub-regions. The blank first entry
                // added in onCountrySelected fails this check.
                if (country.getHasSubRegions() && (state == null || state.getCode() == null || state.getCode().length() != 2))
                    UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.StateRequired));
                else {
                    if (country.getHasSubRegions())
                        mSettings.setState(state.getCode()); // save the object's code to the settings record, not the whole object.
                    else
                        mSettings.setState(""); // no state or province required. Save that value as blank.
                    mSettings.setCity(mCityEditText.getText().toString());

                    // At this point, all info should be good. Do an additional validation where we require the user to choose a gender.
                    if (mPlayer.getGender() == 0)
                        UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.GenderNotSpecified));
                    else
                        checkHandicapAndSave();
                }
            }
        }
    };

    
    /**
     * Update what states appear in the Region pickup when the country changes.
     */
    private AdapterView.OnItemSelectedListener onCountrySelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Reads the spinner directly rather than the callback arguments, which are unused.
            Region country = (Region)mCountrySpinner.getSelectedItem();
            if (country.getHasSubRegions()) {
                mStateEditLayout.setVisibility(View.VISIBLE);
                // A country's states are the regions looked up by that country's id.
                List<Region> stateList = Region.findRegions(country.getId());
                // Add a blank entry as the first item in the list. If they don't make a selection, we will
                // know that they thought about it and purposely left the state/province blank.
                stateList.add(0, new Region(0, "",""));
                ArrayAdapter<Region> spinnerstateAdapter = new ArrayAdapter<Region>(getApplicationContext(), android.R.layout.simple_spinner_item, stateList);
                spinnerstateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mStateSpinner.setAdapter(spinnerstateAdapter);
                // The state list is rebuilt on every country change, and the stored state is
                // reselected if it belongs to the new list.
                UIHelpers.setAdapterViewSelectionToValue(mStateSpinner, Region.indexOfValue(stateList, mSettings.getState()));
            }
            else
                mStateEditLayout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    };


    /** 
     * Handler for when we must report an invalid handicap.
     */
    private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
        // Intentionally empty. Clicking the button closes the alert, which ends the background
        // work that showAlert began, so Save works again.
        public void onClick(DialogInterface dialogInterface, int whatButton) {
            // Let the alert dialog disappear on click.
        }
    };
    
    
    /**
     * On failure the dialog closes and the activity stays open with no further message.
     */
    private void savePostExecuted(boolean success) {
        mWorkingDialog.cancel();
        mWorkingDialogActive = false;

        if (success) {
            // If we are registering, go to the main menu.
            if (mUseForRegistration) {
                // Return to the main menu.
                Intent intent = MainMenuActivity.createIntent(getApplicationContext());
                // CLEAR_TOP removes any activities stacked above an existing main menu instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }  
            
            // finish() sits between the two starts. When registering, the sync activity is started
            // after the main menu, so it ends up on top of it.
            finish(); // kill this activity right away, so the back button doesn't start it up.
            
            // Show the sync process activity if we are registering.
            if (mUseForRegistration) {
                Intent intent = SyncActivity.createIntent(getApplicationContext(), true);
                startActivity(intent);
            
                // Fade for a smooth transition.
                UIHelpers.safeOverridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }
    
    
    /**
     * Helper method to hide the software keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    
}
