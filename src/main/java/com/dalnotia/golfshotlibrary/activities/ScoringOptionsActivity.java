package com.dalnotia.golfshotlibrary.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.ScoringSystem;
import com.dalnotia.golfshotlibrary.models.Settings;

import java.util.List;

  /**
 * Dialog that presents scoring options to the user.
 */
public class ScoringOptionsActivity extends BaseActivity {
  
  /**
   * @param context the application context.
   * @param facilityName the name of the facility.
   * @param courseName the name of the course.
   * @param frontCourseId the id of the course they will start on.
   * @param frontTeeboxName the name of the teebox they will start on.
   * @param backCourseId the id of the back course they will play after turn.
   * @param backTeeboxName the name of the teebox they will start on following turn.
   * @return an intent for launching this activity.
   */
  public static Intent createIntent(Context context, 
                                    String facilityName, 
                                    String courseName, 
                                    String frontCourseId, 
                                    String frontTeeboxName,
                                    String backCourseId,
                                    String backTeeboxName) {
    Intent intent = new Intent(context, ScoringOptionsActivity.class);
    intent.putExtra(FACILITY_NAME, facilityName);
    intent.putExtra(COURSE_NAME, courseName);
    intent.putExtra(FRONT_COURSE_ID, frontCourseId);
    intent.putExtra(FRONT_TEEBOX_NAME, frontTeeboxName);
    intent.putExtra(BACK_COURSE_ID, backCourseId);
    intent.putExtra(BACK_TEEBOX_NAME, backTeeboxName);
    return intent;
  }

  // Intent keys
  private static final String FACILITY_NAME = "facilityName";
  private static final String COURSE_NAME = "courseName";
  private static final String FRONT_COURSE_ID = "frontCourseId";
  private static final String FRONT_TEEBOX_NAME = "frontTeeboxName";
  private static final String BACK_COURSE_ID = "backCourseId";
  private static final String BACK_TEEBOX_NAME = "backTeeboxName";
  
  // Controls
  private TextView mFacilityNameTextView;
  private TextView mCourseNameTextView;
  private CheckBox mHandicapCheckbox;
  private Spinner mScoringSystemSpinner;
  private Button mStartRoundButton;
  private Button mModifyPointsButton;
 
  // Dialogs
  private ProgressDialog mWorkingDialog;
  
  // Data
  private String mFacilityName;
  private String mCourseName;
  private boolean mInitialBindingComplete;
  private Settings mSettings;
  private Player mPlayer;
  
  // Course/Teebox selection mapping
  private String mFrontCourseId;
  private String mFrontTeeboxName;
  private String mBackCourseId;
  private String mBackTeeboxName;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      
    // Set content view
    setContentView(R.layout.scoring_options);
    
    // Obtain settings
    mSettings = Settings.find();
    
    // Resolve controls
    mFacilityNameTextView = (TextView)findViewById(R.id.FacilityNameTextView);
    mCourseNameTextView = (TextView)findViewById(R.id.CourseNameTextView);
    mHandicapCheckbox = (CheckBox)findViewById(R.id.HandicapCheckbox);
    mScoringSystemSpinner = (Spinner)findViewById(R.id.ScoringSystemSpinner);
    mStartRoundButton = (Button)findViewById(R.id.StartRoundButton);
    mModifyPointsButton = (Button)findViewById(R.id.ModifyPointsButton);
    
    // Unpack extras
    mFacilityName = getIntent().getStringExtra(FACILITY_NAME);
    mCourseName = getIntent().getStringExtra(COURSE_NAME);
    mFrontCourseId = getIntent().getStringExtra(FRONT_COURSE_ID);
    mFrontTeeboxName = getIntent().getStringExtra(FRONT_TEEBOX_NAME);
    mBackCourseId = getIntent().getStringExtra(BACK_COURSE_ID);
    mBackTeeboxName = getIntent().getStringExtra(BACK_TEEBOX_NAME);
    mFacilityNameTextView.setText(mFacilityName);
    mCourseNameTextView.setText(mCourseName);
    
    // Fetch player
    mPlayer = Player.findUser();
    // The checkbox starts from the player's stored preference; startRound writes the checked state
    // back to the player.
    mHandicapCheckbox.setChecked(mPlayer.getUseHandicap());
    
    // Wire up event handlers
    mStartRoundButton.setOnClickListener(onStartRoundClicked);
    mModifyPointsButton.setOnClickListener(onModifyPointsClicked);
    
    // Wire up scoring system
    mInitialBindingComplete = false;
    List<ScoringSystem> systems = ScoringSystem.findAll();
    ArrayAdapter<ScoringSystem> adapter = new ArrayAdapter<ScoringSystem>(getApplicationContext(), android.R.layout.simple_spinner_item, systems);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mScoringSystemSpinner.setAdapter(adapter);
    // The stored scoring system type is used directly as a spinner position, so it relies on
    // ScoringSystem.findAll returning systems in a fixed order.
    mScoringSystemSpinner.setSelection(mSettings.getScoringSystemType());
    mScoringSystemSpinner.setOnItemSelectedListener(onScoringSystemChanged);
    
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    EventLog.logPageView(getClass());
  }
  
  /** Raised when the Start Round button is clicked. */
  private View.OnClickListener onStartRoundClicked = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      startRound();
    }
  };
  
  /** Raised when the Modify Points button is clicked. */
  private View.OnClickListener onModifyPointsClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = ModifyStablefordPointsActivity.createIntent(getApplicationContext());
      startActivity(intent);
    }
  };
  
  /** Raised when the selected scoring system changes. */
  private AdapterView.OnItemSelectedListener onScoringSystemChanged = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // The first callback comes from binding, not from the user; only later selections are
      // persisted.
      if (mInitialBindingComplete) {
        mSettings.setScoringSystemType(position);
        mSettings.save(false);
      }
      
      // Position 1 in findAll's order is treated as Stableford; only then is the points editor
      // offered.
      boolean isStablefordSystem = position == 1;
      mModifyPointsButton.setVisibility(isStablefordSystem ? View.VISIBLE : View.GONE);
      
      mInitialBindingComplete = true;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
  };

  /** Starts the round. */
  private void startRound() {
    mWorkingDialog = UIHelpers.showWorkingDialog(ScoringOptionsActivity.this);
    AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
      
      @Override
      protected Boolean doInBackground(Object... params) {
        
        // Update the player
        boolean handicap = (Boolean)params[0];
        int scoringSystemId = (Integer)params[1];
        mPlayer.setUseHandicap(handicap);
        mPlayer.save();
        
        // Begin the round
        Round.startRound(mFrontCourseId, mFrontTeeboxName, mBackCourseId, mBackTeeboxName, scoringSystemId, handicap);
        
        // Log the round start event
        EventLog.logRoundStartEvent(mFrontCourseId, mBackCourseId, Round.getCurrentRoundId());
        
        return true;
      }
      
      @Override
      protected void onPostExecute(Boolean result) {
        mWorkingDialog.cancel();
        
        // The MainMenu is the base activity for accessing most activities.
        // This causes us to always return to the menu and easily get to the
        // scorecard.
        Intent intent = MainMenuActivity.createIntent(getApplicationContext());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        
        // Launch Current Round
        intent = RoundPlayerListActivity.createIntent(getApplicationContext());
        // Started after the menu so it sits on top of it and Back returns to the menu; CLEAR_TOP
        // drops anything above an existing copy in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
        // Checked once the round has started; an unmapped course still gets a round, with only
        // this message shown.
        if (!Round.currentHoleHasGps()) {
          Core.displayMessage(Core.string(R.string.GPSNotAvailable) + "\n\n" + Core.string(R.string.CourseHasNotBeenMapped));
        }        
      }
    };
    
    // Control values are read here on the UI thread and handed to the task, which touches no
    // views.
    boolean handicap = mHandicapCheckbox.isChecked();
    // Needs a non-empty scoring system list, since getSelectedItem returns null when the adapter
    // has no items.
    ScoringSystem system = (ScoringSystem)mScoringSystemSpinner.getSelectedItem();
    task.execute(handicap, system.getId());
  }
  
  
}
