/*
 * Lets the user disconnect Twitter, connect or disconnect Facebook, and save whether to share
 * after a round. onResume builds a new Facebook client and restores both sessions from their
 * stores, switching each button to its logout image when a session is found. Facebook login starts
 * with authorize, and its result comes back through onActivityResult into authorizeCallback.
 * Logout runs on AsyncFacebookRunner, and its listener posts back through mHandler. Saving writes
 * the settings on an AsyncTask, then cancels the working dialog and finishes the activity.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.FacebookSessionStore;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.Twitter;

public class SocialNetworkSettingsActivity extends BaseActivity {

	private Button mTwitterButton;
	private Button mFacebookButton;
	private CheckBox mSharingCheckbox;
	private Button mSaveButton;
	
	/**
	 * Set by onSaveClick before the save task starts; onSavePostExecuted cancels it, so that
	 * method depends on the save click having run first.
	 */
	private DialogInterface mWorkingDialog;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from the logout listener run
	 * where views may be changed.
	 */
	private Handler mHandler;
	
	private Settings mSettings;
	
	/**
	 * Rebuilt on every onResume; the click handlers and onActivityResult use whichever instance
	 * was built last.
	 */
	private Facebook mFacebook;
	/**
	 * Null when TwitterSessionStore found no session; the Twitter button acts only when this is
	 * non-null.
	 */
	private Twitter mTwitter;

	public static Intent createIntent(Context context) {
		return new Intent(context, SocialNetworkSettingsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.socialnetwork_settings);
		
		mHandler = new Handler();
		
		mTwitterButton = (Button)findViewById(R.id.TwitterActionButton);
		mFacebookButton = (Button)findViewById(R.id.FacebookActionButton);
		mSharingCheckbox = (CheckBox)findViewById(R.id.ShareAfterRoundCheckBox);
		mSaveButton = (Button)findViewById(R.id.SaveButton);
		
		mSettings = Settings.find();
		// The checkbox shows the stored value, and mSettings only picks up the checkbox state
		// again when Save is clicked.
		mSharingCheckbox.setChecked(mSettings.getShareAfterRound());
			
		mTwitterButton.setOnClickListener(onTwitterClick);
		mFacebookButton.setOnClickListener(onFacebookClick);
		
		mSaveButton.setOnClickListener(onSaveClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		EventLog.logPageView(getClass());
		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		
		// When restore returns true the button shows the logout image; otherwise it keeps the
		// background given by the layout.
		if(FacebookSessionStore.restore(mFacebook, getApplicationContext())) {
			L.t("SocialNetworkSettingsActivity onCreate Facebook session is valid");
			mFacebookButton.setBackgroundResource(R.drawable.facebook_logout);
		} else {
			L.t("SocialNetworkSettingsActivity onCreate Facebook session is not valid");
		}
		
		mTwitter = TwitterSessionStore.restore(getApplicationContext());
		if(mTwitter != null) {
			L.t("SocialNetworkSettingsActivity onCreate Twitter session exists");
			mTwitterButton.setBackgroundResource(R.drawable.twitter_logout);
		} else {
			L.t("SocialNetworkSettingsActivity onCreate Twitter session does not exist");
		}
	}
	
	private View.OnClickListener onTwitterClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mTwitter != null) {
				// clear twitter 		
				TwitterSessionStore.clear(getApplicationContext());
				mTwitterButton.setBackgroundResource(R.drawable.twitter_login);
			}
		}
	};
	
	private View.OnClickListener onFacebookClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mFacebook.isSessionValid()) {
				// clear facebook token
				L.t("SocialNetworkSettingsActivity onFacebookClick logout");
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
				// Logout runs off the UI thread, and LogoutRequestListener receives the outcome.
				asyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
			} else {
				// connect
				mFacebook.authorize(SocialNetworkSettingsActivity.this, new String[] { "offline_access", "publish_stream" }, new Facebook.DialogListener() {
					
					@Override
					public void onCancel() {
						L.t("SocialNetworkSettingsActivity onFacebookClick onCancel");
					}

					@Override
					public void onComplete(Bundle values) {
						L.t("SocialNetworkSettingsActivity onFacebookClick onComplete");

						// Stores the new session so the restore in a later onResume finds it and
						// shows the logout image.
						FacebookSessionStore.save(mFacebook, getApplicationContext());
						mFacebookButton.setBackgroundResource(R.drawable.facebook_logout);
					}

					@Override
					public void onError(DialogError e) {
						L.t("SocialNetworkSettingsActivity onFacebookClick onError");
					}

					@Override
					public void onFacebookError(FacebookError e) {
						L.t("SocialNetworkSettingsActivity onFacebookClick onFacebookError");
					}
				});
			}
		}
	};
	
	private View.OnClickListener onSaveClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			mWorkingDialog = UIHelpers.showWorkingDialog(SocialNetworkSettingsActivity.this);
			// Copied into mSettings before the task starts, so the background save writes the
			// checkbox state seen at click time.
			mSettings.setShareAfterRound(mSharingCheckbox.isChecked());
			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... params) {
					// This is the mSettings instance passed to execute below; it is the only
					// parameter read.
					Settings settings = (Settings)params[0];
					settings.save(false);
					return false;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					// onPostExecute runs on the UI thread, so the dialog can be cancelled and the
					// activity finished from here.
					onSavePostExecuted(result);
				}
			};
			task.execute(mSettings);
		}
	};
	
	private void onSavePostExecuted(boolean result) {
		mWorkingDialog.cancel();
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result of the login activity started by authorize back to the Facebook client,
		// which completes login and calls the DialogListener set in onFacebookClick.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
		
		@Override
		public void onComplete(String response, Object state) {
			// The runner calls back on its own worker thread, so clearing the stored session and
			// changing the button are posted to the UI thread.
			mHandler.post(new Runnable() {
				public void run() {	
					FacebookSessionStore.clear(getApplicationContext());
					mFacebookButton.setBackgroundResource(R.drawable.facebook_login);
				}
			});
		}

		/**
		 * These failure callbacks are empty, so after a failed logout the stored session and the
		 * button image stay unchanged.
		 */
		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
		}
				
		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}
	}
}
