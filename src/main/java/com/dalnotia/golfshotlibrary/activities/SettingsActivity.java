/*
 * Settings screen. Each settings row opens its own screen through an Intent stored in that row's
 * tag, except the logout row, which asks for confirmation twice before logging out. The sync
 * button saves the settings and the player on a background thread, then opens the sync screen or
 * asks the user to log in again. While UIHelpers reports background work, row clicks and sync
 * clicks are ignored, so nothing else can start while a save is running.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Settings;

  /**
 * The activity for the settings options dialog.
 */
public class SettingsActivity extends BaseActivity {
  
  /**
   * @param context the application context.
   * @return an intent for starting this activity.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, SettingsActivity.class);
  }

  // Layout controls
  private RelativeLayout mLayupsRelativeLayout;
  private RelativeLayout mLogoutRelativeLayout;
  private RelativeLayout mScoreSettingsRelativeLayout;
  private RelativeLayout mPlayerSettingsRelativeLayout;
  private RelativeLayout mCourseSyncRegionsRelativeLayout;
  private RelativeLayout mClubSetRelativeLayout;
  private Button mSyncButton;
  
  // Dialogs
  private ProgressDialog mWorkingDialog;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set content view
    setContentView(R.layout.settings);
    
    // Resolve controls
    mPlayerSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.PlayerSettingsRelativeLayout);
    mLayupsRelativeLayout = (RelativeLayout)findViewById(R.id.LayupsRelativeLayout);
    mLogoutRelativeLayout = (RelativeLayout)findViewById(R.id.LogoutRelativeLayout);
    mScoreSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.ScoreSettingsRelativeLayout);
    mCourseSyncRegionsRelativeLayout = (RelativeLayout)findViewById(R.id.CourseSyncRelativeLayout);
    mClubSetRelativeLayout = (RelativeLayout)findViewById(R.id.ClubSetRelativeLayout);
    mSyncButton = (Button)findViewById(R.id.SyncButton);
    
    // Attach target intents and event handlers
    Context context = getApplicationContext();
    // The Intents are built once here, and onClick reads them back from the tags. The logout row
    // gets no tag because onClick picks it out by identity before it would read a tag.
    mLayupsRelativeLayout.setTag(EditLayupsActivity.createIntent(context));
    mScoreSettingsRelativeLayout.setTag(ScoreSettingsActivity.createIntent(context));
    mPlayerSettingsRelativeLayout.setTag(PlayerSettingsActivity.createIntent(context, false));
    mCourseSyncRegionsRelativeLayout.setTag(CourseSyncActivity.createIntent(context));
    mClubSetRelativeLayout.setTag(EditClubSetActivity.createIntent(context));
    mLayupsRelativeLayout.setOnClickListener(onClick);
    mLogoutRelativeLayout.setOnClickListener(onClick);
    mScoreSettingsRelativeLayout.setOnClickListener(onClick);
    mPlayerSettingsRelativeLayout.setOnClickListener(onClick);
    mCourseSyncRegionsRelativeLayout.setOnClickListener(onClick);
    mClubSetRelativeLayout.setOnClickListener(onClick);
    mSyncButton.setOnClickListener(onSync);
    
    // Rows set to GONE are neither drawn nor clickable, so the layups listener attached above
    // never fires in the lite app.
    if (Core.isLiteApp()) {
      mLayupsRelativeLayout.setVisibility(View.GONE);
    }
    
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, so coming back from a child screen logs another page view.
    EventLog.logPageView(getClass());
  }
  
  /**
   * One listener serves all six rows and tells them apart by the view it is given.
   */
  private View.OnClickListener onClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The flag is set in onSync before its task runs and cleared in onPostExecute, so taps made
      // during a sync do nothing.
      if (!UIHelpers.isBackgroundWorking()) {
        if (v == mLogoutRelativeLayout) {
          AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
          alert.setTitle(R.string.LogoutFromGolfshot);
          alert.setPositiveButton(R.string.Logout, onLogoutClicked);
          alert.setMessage(R.string.ThisActionWillRemoveAllGolfshotUserData);
          alert.setNeutralButton(R.string.Cancel, onCancelClicked);
          alert.show();
        } else {
          // Only rows that were given a tag in onCreate reach this branch.
          Intent intent = (Intent)v.getTag();
          startActivity(intent);
        }         
      }
    }
  };
  
  /** Raised when the User clicks Yes when asked if they really want to logout. */
  private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // This is the second confirmation. Closing the screen afterward keeps the user off settings
      // for the account that was just logged out.
      Core.logout();
      finish();
    }
  };
  
  /** Raised when a user clicks cancel. */
  private DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  };
  
  /** Raised when a user clicks logout. */
  private DialogInterface.OnClickListener onLogoutClicked = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The first dialog leads to this second one, so logging out takes two positive taps. With a
      // null Cancel listener, Cancel only dismisses the dialog.
      AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
      alert.setTitle(R.string.AreYouSure);
      alert.setPositiveButton(R.string.Yes, onYesClicked);
      alert.setNegativeButton(R.string.Cancel, null);
      alert.show();
    }
  };
  
  private DialogInterface.OnClickListener onLoginClicked = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Opened from the re-login prompt that onSync shows when the last login failed.
      Intent intent = LoginActivity.createIntent(getApplicationContext(), true);
      startActivity(intent);
    }
  };
  
  /** Saves the settings and player, then launches the sync screen. */
  private View.OnClickListener onSync = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!UIHelpers.isBackgroundWorking()) {
        // The flag must be set before the task starts so that onClick and further sync taps are
        // blocked for the whole save.
        UIHelpers.beginBackgroundWork();        
        mWorkingDialog = UIHelpers.showWorkingDialog(SettingsActivity.this);
        AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
          
          @Override
          protected Boolean doInBackground(Object... params) {
            // Runs off the UI thread. Only the settings save decides the result, so the sync
            // screen opens even if nothing checks whether the player save worked.
            Settings settings = Settings.find();
            Player player = Player.findUser();
            player.save();
            return settings.save();
          }
          
          @Override
          protected void onPostExecute(Boolean result) {
            // The flag is cleared on every outcome, so the screen becomes usable again after
            // either a failure or a success.
            UIHelpers.endBackgroundWork();
            mWorkingDialog.cancel();
            
            // Launch the sync screen
            if (result) {
              Intent intent = SyncActivity.createIntent(getApplicationContext());
              startActivity(intent);
              // Finishing means that pressing Back from the sync screen skips this screen.
              finish();
            } else if (System.currentTimeMillis() - Core.lastLoginFailed < 250) {
              
              // Notify the user they need to login
              AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
              // This prompt appears only when the save failed and Core.lastLoginFailed was set
              // less than 250 ms before now. For example, a failure stamped at 1000 ms and checked
              // at 1100 ms gives 100 < 250, so the prompt shows. Any other failure shows nothing.
              alert.setTitle(R.string.LoginFailed);
              alert.setMessage(R.string.PleaseReloginToContinue);
              alert.setPositiveButton(R.string.Login, onLoginClicked);
              alert.setNegativeButton(R.string.Cancel, null);
              alert.show();
              
            }
          }
        };
        task.execute();
      }
    }
  };

}
