package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundOverview;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

  /**
 * The activity for the scorecard options dialog.
 */
public class ScorecardOptionsActivity extends BaseActivity {

  /**
   * @param context the application context.
   * @param log the scorecard preview.
   * @return the intent to start this activity.
   */
  public static Intent createIntent(Context context, RoundOverview log) {
    Intent intent = new Intent(context, ScorecardOptionsActivity.class);
    intent.putExtra(ID, log.getId());
    intent.putExtra(FACILITY_NAME, log.getFacilityName());
    // The date travels as text in DATE_FORMAT's pattern, and onCreate turns it back into a Date,
    // so the time of day is dropped and the pattern and that parse must stay in step.
    intent.putExtra(ROUND_DATE, DATE_FORMAT.format(log.getDate()));
    return intent;
  }
  
  // Formatters
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
  
  // Keys for extras
  private static final String ID = "id";
  private static final String FACILITY_NAME = "facilityName";
  private static final String ROUND_DATE = "roundDate";
  
  // Buttons
  private Button mChangeRoundDateButton;
  private Button mDeleteRoundButton;
  private Button mEditScoreButton;
  private Button mViewScorecardButton;
  
  // Controls
  private TextView mFacilityNameTextView;
  private TextView mDateTextView;
  
  // Dialogs
  private DialogInterface mWorkingDialog;
  
  // Data
  private Date mRoundDate;
  private String mId;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      
    // Set content view
    setContentView(R.layout.scorecard_options);
      
    // Resolve controls
    mFacilityNameTextView = (TextView)findViewById(R.id.FacilityNameTextView);
    mDateTextView = (TextView)findViewById(R.id.DateTextView);
    mViewScorecardButton = (Button)findViewById(R.id.ViewScorecardButton);
    mChangeRoundDateButton = (Button)findViewById(R.id.ChangeRoundDateButton);
    mEditScoreButton = (Button)findViewById(R.id.EditScoreButton);
    mDeleteRoundButton = (Button)findViewById(R.id.DeleteButton);
    
    // Unpack extras
    mId = getIntent().getStringExtra(ID);
    mFacilityNameTextView.setText(getIntent().getStringExtra(FACILITY_NAME));
    String dateString = getIntent().getStringExtra(ROUND_DATE);
    // Rebuilds the round date from the text made by createIntent; only the calendar day survives,
    // since the extra holds no time of day.
    mRoundDate = new Date(dateString);
    
    // Update UI
    mDateTextView.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(mRoundDate));
    
    // Hook up event handlers
    mViewScorecardButton.setOnClickListener(onViewScorecardClicked);
    mChangeRoundDateButton.setOnClickListener(onChangeRoundDateClicked);
    mEditScoreButton.setOnClickListener(onEditScoreClicked);
    mDeleteRoundButton.setOnClickListener(onDeleteRoundClicked);
    
  }

@Override
  protected void onResume() {
    super.onResume();
    EventLog.logPageView(getClass());
  }

  /** Raised when the 'View Scorecard' button is clicked. */
  private View.OnClickListener onViewScorecardClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = ScorecardActivity.createIntent(getApplicationContext(), mId);
      startActivity(intent);
    }
  };
    
  /** Raised when the edit round date button is clicked. */
  private View.OnClickListener onChangeRoundDateClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {  
      Calendar calendar = Calendar.getInstance();
      // Seeded from mRoundDate so the picker opens on the round's current day; Calendar.MONTH is
      // zero-based, as DatePickerDialog expects.
      calendar.setTime(mRoundDate);
      DatePickerDialog dialog = new DatePickerDialog(v.getContext(), onDateSet, 
                                                     calendar.get(Calendar.YEAR), 
                                                     calendar.get(Calendar.MONTH), 
                                                     calendar.get(Calendar.DAY_OF_MONTH));
      dialog.show();
    }
  };
  
  /** Raised when the edit score button is clicked. */
  private View.OnClickListener onEditScoreClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Editing is refused while any round is active; the user gets a message instead of the hole
      // screen.
      if (Round.isRoundActive()) {
        notifyOfRoundInProgress();
      } else {
        Round.loadById(mId);
        Intent intent = HoleNavigationHelper.launchFirstHoleScreen(getApplicationContext());
        // A null intent means no hole screen can be shown, and the click then does nothing after
        // the round is loaded.
        if (intent != null) {
          // The main menu is restarted with CLEAR_TOP first so Back from the hole screen lands on
          // the menu; this screen finishes before the hole screen starts on top.
          Intent mainIntent = MainMenuActivity.createIntent(getApplicationContext());
          mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(mainIntent);
          finish();
          startActivity(intent);
        }
      }
    }
  };
  
  /** Raised when the delete button is clicked. */
  private View.OnClickListener onDeleteRoundClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      confirmDelete();
    }
  };
  
  /** Raised when delete is confirmed. */
  private DialogInterface.OnClickListener onDeleteConfirmed = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The working dialog stays up until onPostExecute cancels it after the delete has run.
      mWorkingDialog = UIHelpers.showWorkingDialog(ScorecardOptionsActivity.this);      
      AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
        @Override
        protected Boolean doInBackground(Object... params) {
          // Runs off the UI thread; the result is always true and onPostExecute does not check it.
          Round.deleteById(mId);
          return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
          mWorkingDialog.cancel();
          finish();
          BackgroundServices.getInstance().startAll();
        }
      };
      task.execute();
    }
  };
  
  /** Raised when no action is taken. */
  private DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
    // Dialog buttons dismiss the dialog by themselves, so this listener has nothing to do; it
    // serves both Cancel and the in-progress notice.
    @Override
    public void onClick(DialogInterface dialog, int which) {}
  };
  
  /** Raised when the date is set by the user. */
  private DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      mWorkingDialog = UIHelpers.showWorkingDialog(ScorecardOptionsActivity.this);
      AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
        @Override
        protected Boolean doInBackground(Object... params) {
          // Arguments arrive boxed in the order given to execute: year, zero-based month, day of
          // month.
          int year = (Integer)params[0];
          int month = (Integer)params[1];
          int day = (Integer)params[2];
          
          // java.util.Date counts years from 1900 and months from 0, e.g. 2014 becomes 114 and
          // June stays 5; the time of day is kept. The day goes to the 1st first, so a 31st does
          // not roll the new month over.
          mRoundDate.setDate(1);
          mRoundDate.setYear(year - 1900);
          mRoundDate.setMonth(month);
          mRoundDate.setDate(day);
                        
          // Round.changeRoundDate takes the month (one-based, so the picker's 5 for June is passed
          // as 6), the day and the year.
          Round.changeRoundDate(mId, month + 1, day, year);
          return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
          SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy");
          mDateTextView.setText(format.format(mRoundDate));
          mWorkingDialog.cancel();
          finish();
          BackgroundServices.getInstance().startAll();   
        }
      };
                
      task.execute(year, monthOfYear, dayOfMonth);
    }
  };
  
  /** Displays the confirm delete dialog. */
  private void confirmDelete() {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.DeleteRound);
    alert.setPositiveButton(R.string.Ok, onDeleteConfirmed);
    alert.setNegativeButton(R.string.Cancel, onCancel);
    alert.show();
  }
  
  /** Notifies the user that they are not able to edit a round because one is in progress. */
  private void notifyOfRoundInProgress() {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.RoundInProgressTitle);
    alert.setMessage(R.string.RoundInProgressMessage);
    alert.setPositiveButton(R.string.Ok, onCancel);
    alert.show();
  }
  
}
