/*
 * Shows and edits the stored scoring settings. On creation it loads one Settings object plus the
 * lists of scoring types and distance units, fills two scoring-type spinners, a distance spinner
 * and four check boxes from them, and hides the scoring and GPS rows when Core reports a lite app.
 * The save click copies every control back into that same Settings object, shows a working dialog,
 * and saves it on an AsyncTask. When the task finishes, the dialog is cancelled and the activity
 * closes.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Distance;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.ScoringType;
import com.dalnotia.golfshotlibrary.models.Settings;

import java.util.List;

public class ScoreSettingsActivity extends BaseActivity {

	/**
	 * Loaded once in onCreate, changed in place by the save click, then handed to the background
	 * task as its argument.
	 */
	private Settings mSettings;
	private Spinner mPrimaryGolferSpinner;
	private Spinner mSecondaryGolfersSpinner;
	private CheckBox mScoreActiveCheckBox;
	private CheckBox mAutoHandicapCheckBox;
	private Spinner mUnitOfDistanceSpinner;
	private CheckBox mEnableGpsCheckBox;
	private CheckBox mEnablePickedUpCheckBox;
	private Button mSaveButton;
	// Dialogs
	private DialogInterface mWorkingDialog;

	public static Intent createIntent(Context context) {
		return new Intent(context, ScoreSettingsActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_settings);
		// Get variables
		mPrimaryGolferSpinner = (Spinner) findViewById(R.id.PrimaryGolferSpinner);
		mSecondaryGolfersSpinner = (Spinner) findViewById(R.id.SecondaryGolfersSpinner);
		mScoreActiveCheckBox = (CheckBox) findViewById(R.id.ScoreActiveCheckBox);
		mAutoHandicapCheckBox = (CheckBox) findViewById(R.id.AutoHandicapCheckBox);
		mUnitOfDistanceSpinner = (Spinner) findViewById(R.id.UnitOfDistanceSpinner);
		mEnableGpsCheckBox = (CheckBox) findViewById(R.id.EnableGpsCheckBox);
		mEnablePickedUpCheckBox = (CheckBox) findViewById(R.id.EnablePickedUpCheckBox);
		mSaveButton = (Button) findViewById(R.id.SaveButton);
		// Load the settings
		mSettings = Settings.find();
		// Create a list of ScoringTypes
		List<ScoringType> scoringTypeList = ScoringType.findAll();
		// Both spinners share one scoringTypeList but get separate adapters, so each keeps its own
		// selection while its positions index into that same list.
		ArrayAdapter<ScoringType> primaryGolferScoringTypeAdapter = new ArrayAdapter<ScoringType>(this, android.R.layout.simple_spinner_item, scoringTypeList);
		primaryGolferScoringTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPrimaryGolferSpinner.setAdapter(primaryGolferScoringTypeAdapter);
		ArrayAdapter<ScoringType> secondaryGolferScoringTypeAdapter = new ArrayAdapter<ScoringType>(this, android.R.layout.simple_spinner_item, scoringTypeList);
		secondaryGolferScoringTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSecondaryGolfersSpinner.setAdapter(secondaryGolferScoringTypeAdapter);
		// Assign the DB data to the UI
		mAutoHandicapCheckBox.setChecked(mSettings.getUseAutoHandicap());
		mScoreActiveCheckBox.setChecked(mSettings.getUseScoring());
		// indexOfValue turns the stored scoring type into a position in scoringTypeList, so the
		// spinner opens on the saved setting.
		UIHelpers.setAdapterViewSelectionToValue(mPrimaryGolferSpinner,
			ScoringType.indexOfValue(scoringTypeList, mSettings.getPrimaryGolferScoringType()
		));
		UIHelpers.setAdapterViewSelectionToValue(mSecondaryGolfersSpinner,
			ScoringType.indexOfValue(scoringTypeList, mSettings.getSecondaryGolferScoringType()
		));
		// Create a list of Distances
		List<Distance> distanceList = Distance.findAll();
		// The distance spinner is built the same way, from Distance.findAll, and its starting
		// position comes from Distance.indexOfValue on the stored distance type.
		ArrayAdapter<Distance> distanceAdapter = new ArrayAdapter<Distance>(getApplicationContext(), android.R.layout.simple_spinner_item, distanceList);
		distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUnitOfDistanceSpinner.setAdapter(distanceAdapter);
		// Select the current distance unit
		UIHelpers.setAdapterViewSelectionToValue(mUnitOfDistanceSpinner,
				Distance.indexOfValue(distanceList, mSettings.getDistanceType())
		);
		mEnableGpsCheckBox.setChecked(mSettings.getEnableGps());
		mEnablePickedUpCheckBox.setChecked(mSettings.getEnablePickedUp());
		// Add listeners
		mSaveButton.setOnClickListener(onSaveClick);
		// Hide sections that aren't available if the lite version
		if(Core.isLiteApp() == true) {
			// Both the rows and their separator layouts are set to GONE, so they take no space.
			// Their check boxes are still loaded here and still written back on save.
			findViewById(R.id.ScoreActiveLineLayout).setVisibility(View.GONE);
			findViewById(R.id.ScoreActiveLayout).setVisibility(View.GONE);
			findViewById(R.id.EnableGpsLineLayout).setVisibility(View.GONE);
			findViewById(R.id.EnableGpsLayout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a page view every time the screen returns to the foreground, not only when it is
		// first created.
		EventLog.logPageView(getClass());
	}

	// ===========================================================
	// Task Methods
	// ===========================================================

	private void onSavePostExecuted(boolean validation) {
		// Runs on the UI thread from onPostExecute. It cancels the dialog that the save click
		// opened, and that dialog is always set before the task starts.
		mWorkingDialog.cancel();
		finish();
	}
	
	// ===========================================================
	// Event Handlers
	// ===========================================================

	private View.OnClickListener onSaveClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Show the working dialog
			mWorkingDialog = UIHelpers.showWorkingDialog(ScoreSettingsActivity.this);
			// Get the selections
			ScoringType primaryGolferScoringType = (ScoringType) mPrimaryGolferSpinner.getSelectedItem();
			ScoringType secondaryGolferScoringType = (ScoringType) mSecondaryGolfersSpinner.getSelectedItem();
			// Store the changes
			mSettings.setUseAutoHandicap(mAutoHandicapCheckBox.isChecked());
			mSettings.setUseScoring(mScoreActiveCheckBox.isChecked());
			// getSelectedItem returns the ScoringType object at the chosen position, so its id is
			// what gets stored in Settings.
			mSettings.setPrimaryGolferScoringType(primaryGolferScoringType.getId());
			mSettings.setSecondaryGolferScoringType(secondaryGolferScoringType.getId());
			mSettings.setDistanceType(((Distance) mUnitOfDistanceSpinner.getSelectedItem()).getId());
			mSettings.setEnableGps(mEnableGpsCheckBox.isChecked());
			mSettings.setEnablePickedUp(mEnablePickedUpCheckBox.isChecked());
			// Save the settings
			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... args) {
					// Save the settings
					Settings settings = (Settings) args[0];
					// The Settings object comes in as args[0] and is saved off the UI thread with
					// save(false). The task returns false, and that value is passed on to
					// onSavePostExecuted.
					settings.save(false);
					return false;
				}
				@Override
				protected void onPostExecute(Boolean applicationReset) {
					// Close the activity
					onSavePostExecuted(applicationReset);
				}
			};
			// The activity finishes only after onPostExecute, so the working dialog stays up until
			// the background save is done.
			task.execute(mSettings);
		}
		
	};
}
