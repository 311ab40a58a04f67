package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.GolfshotLicenseChecker;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

/**
 * This class checks the app license and advertises the 
 * benefits of an account.
 * <p/>
 * This class is bypassed if the settings already exist, skipping to the main
 * menu.
 * <p/>
 * The license check is skipped for the lite app.
 * 
 */
public class WelcomeActivity extends BaseActivity implements GolfshotLicenseChecker.GolfshotLicenseCheckerHandler {

	private Button mRegisterButton;
	private Button mLoginButton;
	
	private GolfshotLicenseChecker mChecker;
	
	private TextView mVersionName;
	
	private TextView mWelcomeTextView;

	/**
	 * Handles the creation of the welcome intent. Requires only context.
	 * @param context
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, WelcomeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize view
		setContentView(R.layout.welcome);

		// Get references
		mRegisterButton = (Button)findViewById(R.id.RegisterButton);
		mLoginButton = (Button)findViewById(R.id.LoginButton);
		mVersionName = (TextView)findViewById(R.id.VersionName);
		mWelcomeTextView = (TextView)findViewById(R.id.WelcomeTextView);
		
		// Apply custom font
		TextViewHelper.ChaletText(mWelcomeTextView, 1.50f);
        mWelcomeTextView.setSingleLine(true);
		TextViewHelper.ChaletText(mRegisterButton, 1.50f);
        mRegisterButton.setSingleLine(true);
		TextViewHelper.ChaletText(mLoginButton, 1.50f);

        // Apply listeners
		mRegisterButton.setOnClickListener(onRegisterClicked);
		mLoginButton.setOnClickListener(onLoginClicked);
		mVersionName.setText(Core.getFullVersionDescription());
        // The lite app skips the license check. mChecker then stays null, which is why onDestroy
        // checks for null.
        if (!Core.isLiteApp()) {
            mChecker = new GolfshotLicenseChecker(getApplicationContext(), getPackageName());
            mChecker.checkLicense(this);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Log page view
		EventLog.logPageView(getClass());
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();

		// Stop checking with license server
        if (mChecker != null) {
            mChecker.stopChecking();
        }
	}

	/**
	 * This runs each time the window regains focus, including after returning from register or
	 * login. Once settings have been saved there, the welcome screen is replaced by the main menu.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// If the app still has focus and all the settings were completed
		if (hasFocus && Settings.settingsExist()) {
			// Exit now.
			Intent intent = MainMenuActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
		}
	}
	
	/*
	 * GOLFSHOT LICENSE CHECKER CALLBACK
	 */

	@Override
	public void handleInvalidLicense(int code) {
		// Both invalid-license callbacks show an alert whose OK button ends this activity.
		showLicenseAlert(code);
	}
	
	@Override
	public void handleInvalidLicenseNetworkUnavailable(int code) {
		showNetworkAlert(code);
	}
	
	/*
	 * EVENTS
	 */

    private View.OnClickListener onRegisterClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
		    // new player settings in welcome mode
            Intent intent = PlayerSettingsActivity.createIntent(getApplicationContext(), true);
            startActivity(intent);
        }
    };

	private View.OnClickListener onLoginClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// show login activity
			Intent intent = LoginActivity.createIntent(getApplicationContext());
			startActivity(intent);
		}
	};

	/*
	 * PRIVATE METHODS
	 */
	
	/**
	 * Show an alert if the local library has determined the app is not licensed. 
	 * @param code The error code from the library.
	 */
	private void showLicenseAlert(int code) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Error);
		// The checker's code is appended in parentheses; code 3 gives the message followed by "
		// (3)".
		alert.setMessage(Core.string(R.string.NotLicensed) + " (" + code + ")");
		alert.setPositiveButton(R.string.Ok, onOkClicked);
		alert.show();
	}

	/**
	 * Show an alert if the network is not available. 
	 * @param code The error code from the library.
	 */
	private void showNetworkAlert(int code) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.NetworkNotAvailable);
		alert.setMessage(Core.string(R.string.NetworkConnectionRequired) + " (" + code + ")");
		alert.setPositiveButton(R.string.Ok, onOkClicked);
		alert.show();
	}

    /**
     * OK button click listener. Finishes the activity.
     */
    private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // There is no retry path. Dismissing either alert closes the welcome screen.
            finish();
        }
    };
}
