/*
 * Lets the user edit the seven Stableford point values in Settings, from double bogey through
 * condor. onCreate loads the Settings object once and fills each field with its current value. The
 * save listener reads all seven fields back and rejects the whole set if any value is outside 0 to
 * 20. Otherwise it writes all seven to that same object, saves it and closes the screen.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;

public class ModifyStablefordPointsActivity extends BaseActivity {
	private EditText mDoubleBogeyEditText;
	private EditText mBogeyEditText;
	private EditText mParEditText;
	private EditText mBirdieEditText;
	private EditText mEagleEditText;
	private EditText mAlbatrossEditText;
	private EditText mCondorEditText;
	private Button mSaveButton;
	private Settings mSettings;

	/**
	 * Every field is checked before any setter runs, so one bad field leaves all stored points
	 * unchanged. The over-20 test comes first, so text that parses to the large positive sentinel
	 * gets the over-20 message rather than the negative one.
	 */
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int doubleBogey = getIntegerValue(mDoubleBogeyEditText);
			final int bogey = getIntegerValue(mBogeyEditText);
			final int par = getIntegerValue(mParEditText);
			final int birdie = getIntegerValue(mBirdieEditText);
			final int eagle = getIntegerValue(mEagleEditText);
			final int albatross = getIntegerValue(mAlbatrossEditText);
			final int condor = getIntegerValue(mCondorEditText);

			// Make sure none of them is over 20.
			if ((doubleBogey > 20) ||
					(bogey > 20) ||
					(par > 20) ||
					(birdie > 20) ||
					(eagle > 20) ||
					(albatross > 20) ||
					(condor > 20)) {
				Core.displayMessage(R.string.NoValueOver20);
				return;
			}

			// Make sure none of them is negative.
			if ((doubleBogey < 0) ||
					(bogey < 0) ||
					(par < 0) ||
					(birdie < 0) ||
					(eagle < 0) ||
					(albatross < 0) ||
					(condor < 0)) {
				Core.displayMessage(R.string.NoValueLessThanZero);
				return;
			}

			// Reached only when every value is within 0 to 20 inclusive: 0 and 20 pass both
			// checks, while -1 and 21 do not.
			mSettings.SetDoubleBogey(doubleBogey);
			mSettings.SetBogey(bogey);
			mSettings.SetPar(par);
			mSettings.SetBirdie(birdie);
			mSettings.SetEagle(eagle);
			mSettings.SetAlbatross(albatross);
			mSettings.SetCondor(condor);
			// All seven setters run before the single save call, so the points are persisted
			// together before finish() closes the screen.
			mSettings.save(false);

			finish();
		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, ModifyStablefordPointsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_stableford_points);

		mDoubleBogeyEditText = (EditText) findViewById(R.id.DoubleBogeyEditText);
		mBogeyEditText = (EditText) findViewById(R.id.BogeyEditText);
		mParEditText = (EditText) findViewById(R.id.ParEditText);
		mBirdieEditText = (EditText) findViewById(R.id.BirdieEditText);
		mEagleEditText = (EditText) findViewById(R.id.EagleEditText);
		mAlbatrossEditText = (EditText) findViewById(R.id.AlbatrossEditText);
		mCondorEditText = (EditText) findViewById(R.id.CondorEditText);
		mSaveButton = (Button) findViewById(R.id.SaveButton);

		// This one object supplies the initial field values and is also the object the save
		// listener writes back to.
		mSettings = Settings.find();

		mDoubleBogeyEditText.setText(Integer.toString(mSettings.GetDoubleBogey()));
		mBogeyEditText.setText(Integer.toString(mSettings.GetBogey()));
		mParEditText.setText(Integer.toString(mSettings.GetPar()));
		mBirdieEditText.setText(Integer.toString(mSettings.GetBirdie()));
		mEagleEditText.setText(Integer.toString(mSettings.GetEagle()));
		mAlbatrossEditText.setText(Integer.toString(mSettings.GetAlbatross()));
		mCondorEditText.setText(Integer.toString(mSettings.GetCondor()));

		mSaveButton.setOnClickListener(onSaveClicked);
	}

	@Override
	protected void onResume() {
		super.onResume();

		EventLog.logPageView(getClass());
	}

	/**
	 * Returns the field's text as an int, mapping text that parseInt rejects to a sentinel that
	 * the save checks always refuse. For example, "abc" and "99999999999" become Integer.MAX_VALUE
	 * and trigger the over-20 message. "-x" and "-99999999999" begin with a minus sign, so they
	 * become Integer.MIN_VALUE and trigger the negative message.
	 */
	private int getIntegerValue(EditText editText) {
		String value = editText.getText().toString();
		int retval;

		try {
			retval = Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// The length test keeps charAt from failing on empty text, so an empty field counts as
			// over 20.
			if (value.length() > 0 && value.charAt(0) == '-') {
				retval = Integer.MIN_VALUE;
			} else {
				retval = Integer.MAX_VALUE;
			}
		}

		return retval;
	}
}
