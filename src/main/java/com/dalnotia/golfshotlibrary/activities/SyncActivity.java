/*
 * Runs a full sync as a chain of steps that Runnables post to one Handler, each step posting the
 * next. First it saves the settings, backs up the database, strips the course tables from the
 * backup, compresses it and uploads it. It then asks the server which courses changed in each sync
 * region and merges the answers into one list sorted by modified date. Last, it walks that list,
 * deleting courses or writing downloaded course data in committed batches of 100, while requests
 * for course data run in batches of 50. The shared flag mCancelled stops the chain once the
 * activity ends.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.GolfCourse;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.SyncRegion;
import com.dalnotia.golfshotlibrary.utility.Base64;
import com.dalnotia.golfshotlibrary.utility.Compression;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.DateUtility;
import com.dalnotia.golfshotlibrary.utility.FileUtility;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.webservices.FindCourseDataService;
import com.dalnotia.golfshotlibrary.webservices.FindModifiedCoursesService;
import com.dalnotia.golfshotlibrary.webservices.UpdateUserAccountDataService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The course-update step polls itself through mHandler while course-data requests complete in
 * WebGet callbacks, so those two chains run side by side. They meet only through the
 * ModifiedCourse entries and the lastFacilityName field.
 */
public class SyncActivity extends BaseActivity {
    
    /**
     * Created while the activity is being constructed, so every step posted here runs on that
     * thread and may update views directly.
     */
    private Handler mHandler = new Handler();
    
    private TextView mSyncMessageTextView;
    /**
     * Shows the current stage, or the facility name of the course last written.
     */
    private TextView mStatusTextView;
    
    private ProgressBar mProgressBar;

    /**
     * Set by finish, by Back and by the final step of the sync. Every web callback and the update
     * loop check it, so a response that arrives after the activity has ended does not start the
     * next stage.
     */
    private boolean mCancelled = false;
    
    /**
     * Regions whose modified-course lists are requested. The downloadedList flag on each region
     * marks that its request has already been issued.
     */
    private List<SyncRegion> syncRegions = new ArrayList<SyncRegion>();

    /**
     * Entries gathered from every region's list, sorted ascending by modified date before any
     * update begins. A UID may appear more than once when regions overlap.
     */
    private ArrayList<ModifiedCourse> modifiedCourseList = new ArrayList<ModifiedCourse>();
    /**
     * Maps each uppercase UID to the index of its last occurrence in the sorted list. It is filled
     * in increasing index order, so later entries overwrite earlier ones.
     */
    private Hashtable<String, Integer> modifiedCourseListTable = new Hashtable<String, Integer>();
    /**
     * Index of the entry the update loop is handling. It does not move while that entry waits for
     * its course data.
     */
    private int modifiedCourseListIndex = 0;
    /**
     * Makes sure the "downloading golf courses" status is set only the first time an entry is
     * handled.
     */
    private boolean modifiedUpdatedInitiated = false;
    
    /**
     * Number of deletes and writes so far. recycleTransactions commits whenever this count is a
     * multiple of TRANSACTION_RECYCLER, so every 100 changes are committed together.
     */
    int transactionCount = 0;
    final int TRANSACTION_RECYCLER = 100;

    /**
     * Modified time, in seconds, of the last entry the update loop moved past.
     */
    long modified = 0;
    
    /**
     * Largest number of course UIDs sent in one course-data request.
     */
    final int BUFFER_COUNT = 50;
    /**
     * Next list index to be considered for a course-data request. Deleted entries move it forward
     * without taking a place in a batch.
     */
    int modifiedBufferingIndex;
    
    /**
     * Set when the update loop sends the first batch request. Every later batch is chained from
     * processUpdateData, so only one batch request is out at a time.
     */
    boolean modifiedBufferingInitiated;
    /**
     * Facility name of the course just written, shown as status. The update loop clears it
     * whenever it has to wait for data.
     */
    String lastFacilityName;
    
    /**
     * Intent extra key. When the extra is true, the settings, backup and upload stages are skipped
     * and only course data is synced.
     */
    static final String ONLY_SYNC_COURSES = "ONLY_SYNC_COURSES";
    boolean mOnlySyncCourses = false;

    /**
     * Create the intent for this class.
     * 
     * @return The Intent value.
     */
    public static Intent createIntent(Context context)
    {
        // Without the extra, getBooleanExtra falls back to false, so this intent starts a full
        // sync.
        return new Intent(context, SyncActivity.class);
    }
    
    /**
     * Create the intent for this class.
     * 
     * @return The Intent value.
     */
    public static Intent createIntent(Context context, boolean onlySyncCourses)
    {
        Intent intent = new Intent(context, SyncActivity.class);
        intent.putExtra(ONLY_SYNC_COURSES, onlySyncCourses);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.sync);
        
        // A missing extra means false, which gives the full sync.
        mOnlySyncCourses = this.getIntent().getBooleanExtra(ONLY_SYNC_COURSES, false);

        mSyncMessageTextView = (TextView)this.findViewById(R.id.SyncMessageTextView);
        mStatusTextView = (TextView)this.findViewById(R.id.StatusTextView);
        
        mProgressBar = (ProgressBar)this.findViewById(R.id.ProgressBar);
        mProgressBar.setProgress(0);
        
        mStatusTextView.setText("");

        String syncMsg = mSyncMessageTextView.getText().toString();
        // Fills the "%@" placeholder in the layout's message text with the platform name.
        syncMsg = syncMsg.replace("%@","Android");
        mSyncMessageTextView.setText(syncMsg);

        // Full sync path. The first step is posted rather than called, so it runs only after
        // onCreate has returned.
        if (mOnlySyncCourses == false) {
            
            mStatusTextView.setText(R.string.SavingSettings);
    
            mHandler.postDelayed(this.updateSettings, 100);
            
        } else {
            
            mStatusTextView.setText(
                    Core.string(R.string.DownloadingCourseList) + 
                    "...\n" + 
                    Core.string(R.string.ThisMayTakeAFewMinutes));
            
            // Course-only path: it starts straight at the region requests.
            mHandler.postDelayed(this.initiateFindModifiedCoursesRequest, 0);            
        }
   }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	
    	EventLog.logPageView(this.getClass());
    }
    
    /*
     * Instead of trying to cancel through all the sync stages, we
     * just persist wherever we are at. We don't lose much if anything this way.
     * 
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish()
    {
        // The flag is set before committing, so callbacks that are still pending see the cancel
        // and stop. Courses already written in the open transaction are kept.
        mCancelled = true;
        
        completeDBTransaction();
        
        super.finish();
    }
    
    /*
     * Allow the back button to cancel the sync operation.
     * 
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first Back press sets the cancel flag and commits; the default Back handling
        // then runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mHandler.removeMessages(0);
            
            mCancelled = true;
            
            completeDBTransaction();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /*
     * Flush any remaining data and write modified course data to
     * the database.
     * 
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // Commits once more. Ending when no transaction is open does nothing, so repeating this
        // after finish is harmless.
        completeDBTransaction();
        
        super.onDestroy();    
    }
    
    /*
     * Update the settings object with the current date.
     */
    private void markSettingsAsSynced()
    {
        Settings settings = Settings.find();
        // The last sync date is stored in whole seconds. For example, 1,000,000,000,500 ms becomes
        // 1,000,000,000.
        settings.SetLastSyncDate((int)(new Date().getTime() / 1000));
        settings.save(false);
    }
    
    /*
     * End the pending database transaction.
     */
    private void completeDBTransaction()
    {
        // The database has a single shared transaction: recycleTransactions opens it, and this and
        // the final step close it.
        nativeEndTransaction();
    }
    
    /*
     * Save the settings object.
     */
    private Runnable updateSettings = new Runnable() {        
        public void run() {
            
            L.i("updateSettings");

            AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>()
            { 
                // The settings are saved off the UI thread. onPostExecute then runs on the UI
                // thread, where it can show a dialog or post the next step.
                protected Boolean doInBackground(Object... args)
                {
                    Settings settings = Settings.find();
                
                    return settings.save(true);
                }
                
                protected void onPostExecute(Boolean result)
                {
                    // A failed save ends the sync through a dialog whose button finishes the
                    // activity. A successful save moves on to the backup.
                    if(result == false){                
                        // The ServiceHelper is built with no response, only so that its dialog
                        // helper can be used.
                        ServiceHelper serviceHelper = new ServiceHelper((String) null, null);
                        serviceHelper.displayDialog(SyncActivity.this, Core.string(R.string.CannotSaveSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncActivity.this.finish();
                                UIHelpers.safeOverridePendingTransition(SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });                        
                    } else {                
                        mStatusTextView.setText(R.string.PreparingBackup);                    
                        mHandler.postDelayed(copyUserBackup, 100);                    
                    }
                }
            };

            task.execute();
        }
    };
    
    /*
     * Copy the current user's database to a temp/copy position.
     */
    private Runnable copyUserBackup = new Runnable() {  
        public void run() {
            
            L.i("copyUserBackup");
            
            // The ".copy" path is shared by the backup, shrink and compress steps. The compress
            // step deletes it.
            String transferDBPath = Constants.DB_PATH + ".copy";
            
            // Writes the whole live database into the copy, so the later deletes never touch the
            // user's live data.
            nativeBackupDatabase(transferDBPath);
            
            mHandler.postDelayed(shrinkUserDatabase, 100);           
        }
    };
    
    /*
     * Remove any garbage items from the user's database.
     */
    private Runnable shrinkUserDatabase = new Runnable() {  
        public void run() {
            
            L.i("shrinkUserDatabase");
            
            String transactionDBPath = Constants.DB_PATH + ".copy";
            
            // Removes every course table row from the copy, leaving only the user's own data to
            // upload.
            nativeShrinkUserDatabase(transactionDBPath);

            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(transactionDBPath, null);
            Cursor cursor = db.rawQuery("PRAGMA journal_mode=DELETE", null);
            cursor.close();
            
            // VACUUM rebuilds the file without the pages the deletes freed, so the copy shrinks
            // before it is compressed.
            db.execSQL("vacuum");
            db.close();
            
            mHandler.postDelayed(compressUserDatabase, 100);                
        }
    };
    
    /*
     * Compress the user's database.
     */
    private Runnable compressUserDatabase = new Runnable() {  
        public void run() {
            
            L.i("compressUserDatabase");

            String transactionDBPath = Constants.DB_PATH + ".copy";
            String compressedDBPath = Constants.DB_PATH + ".gz";

            // The whole copy is read into memory and deflated in one pass. The uncompressed copy
            // is then deleted, leaving only the ".gz" file.
            byte[] data = FileUtility.readBinaryFile(transactionDBPath);

            byte[] gzdata = Compression.deflate(data);

            FileUtility.writeBinaryFile(compressedDBPath, gzdata);
            
            File f = new File(transactionDBPath);
            f.delete();
            
            mStatusTextView.setText(R.string.PerformingBackup);
            mHandler.postDelayed(sendUserBackup, 100);                
        }
    };
    
    /*
     * Perform a backup of the user's data.
     */
    private Runnable sendUserBackup = new Runnable() {  
        public void run() {
            
            L.i("sendUserBackup");
            
            String compressedDBPath = Constants.DB_PATH + ".gz";

            UpdateUserAccountDataService updateUserAccountDataService = new UpdateUserAccountDataService();
            
            updateUserAccountDataService.userAgent = Core.getUserAgent();
            updateUserAccountDataService.authToken = Core.getAuthToken();
            updateUserAccountDataService.deviceId = Core.getDeviceID();
            // The compressed bytes are loaded into the request before the file is deleted, so from
            // here on the upload exists only in memory.
            updateUserAccountDataService.data = FileUtility.readBinaryFile(compressedDBPath);
            
            File f = new File(compressedDBPath);
            f.delete();

            String message = updateUserAccountDataService.generateMessage();            
            
            new WebGet(SyncActivity.this).soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {

                public void onComplete(byte[] response, StatusLine statusLine, Header[] headers,
                        Exception ex, Object state) {
                    
                    // A response that arrives after a cancel is dropped, so a finished activity
                    // starts no course download.
                    if (mCancelled) {
                        return;
                    }
                    
                    ServiceHelper serviceHelper = new ServiceHelper(response, ex);
                    
                    // After a successful upload the chain moves on to the course lists. A failure
                    // shows the service's dialog, and its button ends the activity.
                    if (serviceHelper.isSuccess()) {
                        
                        mStatusTextView.setText(Core.string(R.string.DownloadingCourseList) + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
                        
                        mHandler.postDelayed(initiateFindModifiedCoursesRequest, 0);                        
                        
                    } else {
                        serviceHelper.displayDialog(SyncActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncActivity.this.finish();                                
                                UIHelpers.safeOverridePendingTransition(SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                    }
                }           
            });            
        }        
    };
    
    /*
     * Kick off a find modified course request, which is unique to each country/state combo.
     */
    private Runnable initiateFindModifiedCoursesRequest = new Runnable() {  
        public void run() {
            
            L.i("initiateFindModifiedCoursesRequest");

            // The list and its index table start empty each time this step runs, so running it
            // again does not add duplicate entries from a previous pass.
            modifiedCourseList = new ArrayList<ModifiedCourse>();
            modifiedCourseListTable = new Hashtable<String, Integer>();
            
            syncRegions = SyncRegion.find();            
            
            Settings settings = Settings.find();
            
            // Add in the default country and state from settings when performing a sync
            // of the golf course data. Add the default settings if absent.
            
            String defaultCountry = settings.getCountry();
            
            // Only a two-letter country from settings can add a region. Its code is uppercased
            // before it is compared.
            if (defaultCountry != null && defaultCountry.length() == 2) {
                
                SyncRegion fromSettings = new SyncRegion();
                
                defaultCountry = defaultCountry.toUpperCase();
                
                // US and CA also need a two-letter state. Other countries use an empty state,
                // which means the whole country.
                if (defaultCountry.equals("US") || defaultCountry.equals("CA")) {
                    
                    String defaultState = settings.getState();
                
                    if (defaultState != null && defaultState.length() == 2) {
                        defaultState = defaultState.toUpperCase();                         
                        fromSettings.country = defaultCountry;
                        fromSettings.state = defaultState;
                    }
                    
                } else {
                    fromSettings.country = defaultCountry;
                    fromSettings.state = "";                    
                }
                
                boolean alreadyExists = false;
                
                // Compares case-insensitively on both country and state, so the settings region is
                // not added again when a stored region already matches it.
                for(int i = 0; i < syncRegions.size(); i++) {
                    
                    SyncRegion r = syncRegions.get(i);
                    
                    if (r.country.equalsIgnoreCase(fromSettings.country) &&
                            r.state.equalsIgnoreCase(fromSettings.state)) {
                        
                        alreadyExists = true;
                        break;
                    }
                }
                
                // A US or CA country without a two-letter state gives no region.
                if (alreadyExists == false && fromSettings.country != null) {
                    syncRegions.add(fromSettings);
                }                    
            }
            
            for(int i = 0; i < syncRegions.size(); i++) {
                
                SyncRegion r = syncRegions.get(i);
                
                // Brings each region's modified value up to date. nextFindCourseRequest reads that
                // value as seconds.
                r.refreshLastModified();
            }
            
            // The first region request is posted; each response posts the next.
            mHandler.postDelayed(nextFindCourseRequest, 0);                        
        }
    };
    
    /*
     * Kick off the next find modified course request.
     */
    private Runnable nextFindCourseRequest = new Runnable() {  
        public void run() {
            
            L.i("nextFindCourseRequest");
            
            // Picks the first region not yet requested and flags it before its request is sent, so
            // each region is asked for exactly once.
            SyncRegion nextSyncRegion = null;
            
            for(int i = 0; i < syncRegions.size(); i++) {
                
                SyncRegion r = syncRegions.get(i);
                
                if (r.downloadedList == false) {
                    r.downloadedList = true;
                    nextSyncRegion = r;
                    break;
                }
            }
            
            // With every region answered, the merged list is sorted by modified date and indexed.
            // For example, entries A@9, B@3 and A@5 sort to B, A@5, A@9, and the table ends as
            // B→0, A→2.
            if (nextSyncRegion == null) {
                
                L.i("nextFindCourseRequest (nextSyncRegion == null)");
                
                Collections.sort(modifiedCourseList, new Comparator<ModifiedCourse>() {

                    @Override
                    public int compare( ModifiedCourse object1, ModifiedCourse object2) {
                        return object1.modifiedDate.compareTo(object2.modifiedDate);
                    }
                });
                
                int count = modifiedCourseList.size();
                
                for(int i = 0; i < count; i++) {
                
                    ModifiedCourse c = modifiedCourseList.get(i);
                    
                    modifiedCourseListTable.put(c.golfCourseUID, i);
                }
                
                mHandler.postDelayed(initiateCourseUpdates, 0);                        
                                
                return;
            }
            
            final String country = nextSyncRegion.country;
            final String state = nextSyncRegion.state;
                                    
            FindModifiedCoursesService findModifiedCoursesService = new FindModifiedCoursesService();
            
            findModifiedCoursesService.authToken = Core.getAuthToken();
            findModifiedCoursesService.deviceId = Core.getDeviceID();
            findModifiedCoursesService.userAgent = Core.getUserAgent();
                                    
            // The region's modified seconds become milliseconds for the Date. For example, 1500
            // becomes 1,500,000 ms. The server is asked for changes since that time.
            Date modifiedDate = new Date((long)(nextSyncRegion.modified * 1000));
            
            findModifiedCoursesService.modifiedDate = modifiedDate;
                        
            findModifiedCoursesService.country = nextSyncRegion.country;
            findModifiedCoursesService.state = nextSyncRegion.state;

            L.i(findModifiedCoursesService.country + "/" + findModifiedCoursesService.state);
            
            String message = findModifiedCoursesService.generateMessage();
            
            L.i(">>>" + message);
            
            new WebGet(SyncActivity.this).soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {

                public void onComplete(byte[] response, StatusLine statusLine, Header[] headers,
                        Exception ex, Object state) {
                    
                    if (mCancelled) {
                        return;
                    }
                    
                    ServiceHelper serviceHelper = new ServiceHelper(response, ex);

                    if (serviceHelper.isSuccess()) {                        
                        
                        // Entries from this region are appended to the shared list, and then the
                        // next region is requested. A failure ends the activity through the
                        // dialog.
                        processUpdateList(serviceHelper.getSoapMessage());
                        
                        mHandler.postDelayed(nextFindCourseRequest, 0);                        
                        
                    } else {
                        serviceHelper.displayDialog(SyncActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncActivity.this.finish();                                
                                UIHelpers.safeOverridePendingTransition(SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                    }
                }           
            });
        }        
    };
    
    /*
     * Iterate through the golf course list and determine whether we need to 
     * perform and update or delete the golf course.
     */
    private Runnable initiateCourseUpdates = new Runnable() {  
        
        public void run() {
                    
            // A sync that ended (a failed download's dialog, Back) polls no more.
            if (mCancelled) {
                return;
            }

            L.i("initiateCourseUpdates (modifiedCourseListIndex == " + modifiedCourseListIndex + ")");

            final int listCount = modifiedCourseList.size();
            
            // Past the last entry: the work is committed now, and after 100 ms the sync is
            // recorded, committed again and the activity finished, unless it was cancelled in the
            // meantime.
            if (modifiedCourseListIndex >= listCount) {

                mStatusTextView.setText(
                        Core.string(R.string.FinishingUp) + 
                        "...\n" + 
                        Core.string(R.string.ThisMayTakeAFewMinutes));
                    
                completeDBTransaction();
                                
                mHandler.postDelayed(new Runnable() {
                    
                public void run() {
                        
                if (!mCancelled)
                {
                    markSettingsAsSynced();
                        
                    completeDBTransaction();
                        
                    // Setting the flag before finish makes any callback still in flight return
                    // without acting.
                    mCancelled = true;
                        
                    SyncActivity.this.finish();
                    }
                }
            }, 100);                    
            
            return;
            
            } else {

                if (modifiedUpdatedInitiated == false) {

                    modifiedUpdatedInitiated = true;
                    mStatusTextView.setText(
                            Core.string(R.string.DownloadingGolfCourses) + 
                            "...\n" + 
                            Core.string(R.string.ThisMayTakeAFewMinutes));                    
                }
                
                // Each pass handles one entry. It either moves past it, or waits and reposts
                // itself with the index unchanged.
                ModifiedCourse c = modifiedCourseList.get(modifiedCourseListIndex);
                
                boolean isDeleted = c.isDeleted;                

                Date modifiedDate = c.modifiedDate;

                boolean proceedToNextCourse = false;
                
                // deleting a course
                
                if (isDeleted) { 
                    
                    String golfCourseUID = c.golfCourseUID;
                    
                    recycleTransactions();
                    
                    nativeDeleteCourse(golfCourseUID);
                    
                    transactionCount++;
                    
                    proceedToNextCourse = true;
                    
                } else {
                
                    // A UID listed again later is left to its later, newer entry, which is the
                    // one processUpdateData marks ready.
                    if (modifiedCourseListTable.get(c.golfCourseUID) != modifiedCourseListIndex) {

                        proceedToNextCourse = true;

                    } else if (c.updateReady == true) {

                        L.i("initiateCourseUpdates (updateGolfCourseInDatabase)");
                        
                        boolean result = updateGolfCourseInDatabase(c);
                        
                        if (result == false) {
                            
                            displayFailedMessage();
                            
                            return;
                            
                        } else {
                            
                            proceedToNextCourse = true;
                            
                        }                    
                    }                    
                }
                
                // Moving on records this entry's modified time and handles the next entry straight
                // away.
                if (proceedToNextCourse)
                {
                    modified = modifiedDate.getTime() / 1000;
                    modifiedCourseListIndex++;
                    
                    mHandler.postDelayed(initiateCourseUpdates, 0);
                }
                else
                {
                    // The first time an entry has to wait, batch requests start from index 0. Each
                    // response then asks for the next batch.
                    if (modifiedBufferingInitiated == false) {                                                
                        modifiedBufferingIndex = 0;                        
                        initiateModifiedBuffering();
                        modifiedBufferingInitiated = true;
                    }
                    
                    // While waiting, the loop polls every 500 ms, and the cleared name makes the
                    // generic status text show.
                    lastFacilityName = null;                    
                    mHandler.postDelayed(initiateCourseUpdates, 500);
                }
                
                // Right after a write, lastFacilityName holds that course's facility, so the
                // status names it.
                if (lastFacilityName != null) {
                    
                    mStatusTextView.setText(
                            lastFacilityName + 
                            "...\n" + 
                            Core.string(R.string.ThisMayTakeAFewMinutes));
                    
                }
                else {
                
                    mStatusTextView.setText(
                            Core.string(R.string.DownloadingGolfCourses) + 
                            "...\n" + 
                            Core.string(R.string.ThisMayTakeAFewMinutes));
                }
                
                // Progress is handled entries as a percent of the list. For example, 25 of 200
                // gives 12.5, which becomes 12.
                mProgressBar.setProgress((int)(((float)modifiedCourseListIndex / (float)listCount) * 100.0));
            }
        }
    };
    
    /**
     * Writes one downloaded course, using the header fields from the parsed course. Returns false
     * if anything throws: an unreadable document, a bad number or a failed insert.
     */
    private boolean updateGolfCourseInDatabase(ModifiedCourse target) {
                
        boolean status = true;

        GolfCourse c = target.course;
               
        // Recorded before the write, so the status shows this facility on the loop's pass.
        lastFacilityName = c.getFacilityName();

        recycleTransactions();

        try {
                            
            L.i("writing " + target.data.length + " bytes");
            
            // Modified time in fractional seconds. For example, 1500 ms gives 1.5.
            double modifiedDate = target.modifiedDate.getTime() / (double)1000;
            
            nativeUpdateCourseData(
                    c.getCourseId(), 
                    c.getLat(), 
                    c.getLon(), 
                    c.getHoleCount(), 
                    c.getFacilityName(), 
                    c.getCourseName(),
                    c.getCity(), 
                    c.getState(),
                    c.getCountry(), 
                    modifiedDate,
                    target.data);
            
            // The raw data and the parsed course are dropped once written, so entries that have
            // been handled hold no course data in memory.
            target.data = null;
            target.course = null;

            // Counted only on success, so a failed write does not move the commit batching
            // forward.
            transactionCount++;
            
        } catch (Exception ex) {
            
            ex.printStackTrace();
            
            status = false;
        }
        
        return status;
    }
    
    /**
     * Alert for a failed course write. Its button ends the activity the same way the service error
     * dialogs do.
     */
    private void displayFailedMessage() {
        
       AlertDialog ad = new AlertDialog.Builder(SyncActivity.this).create();
       
       ad.setTitle(getString(R.string.SyncFailed));
       ad.setMessage(getString(R.string.ThereMayNotBeEnoughDiskSpace));
       
       ad.setButton("OK", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {               
                   SyncActivity.this.finish();
                   UIHelpers.safeOverridePendingTransition(SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
               }       
       });
       ad.show();
       
       return;
    }   
    
    /*
     * Buffer data for the modified list of golf course items.
     */
    private void initiateModifiedBuffering() {
        
        L.i("initiateModifiedBuffering");

        List<String> buffer = new ArrayList<String>();            
        
        while ((modifiedBufferingIndex < modifiedCourseList.size()) && (buffer.size() < BUFFER_COUNT)) {

            ModifiedCourse c = modifiedCourseList.get(modifiedBufferingIndex);
            
            if (!c.isDeleted) {
                buffer.add(c.golfCourseUID);
            }
            
            modifiedBufferingIndex++;
        }
        
        // An empty batch means the list has been fully requested. No request is sent, and the
        // batch chain ends here.
        if (buffer.size() > 0) {
            
            FindCourseDataService findCourseDataService = new FindCourseDataService();            

            findCourseDataService.userAgent = Core.getUserAgent();
            findCourseDataService.authToken = Core.getAuthToken();
            findCourseDataService.deviceId = Core.getDeviceID();

            String[] sa = new String[buffer.size()];            
            buffer.toArray(sa);
            
            findCourseDataService.golfCourseIDList = sa;
                                    
            String message = findCourseDataService.generateMessage();
            
            new WebGet(SyncActivity.this).soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {

                public void onComplete(byte[] response, StatusLine statusLine, Header[] headers,
                        Exception ex, Object state) {
                    
                    if (mCancelled) {
                        return;
                    }
                    
                    ServiceHelper serviceHelper = new ServiceHelper(response, ex);
                
                    if (serviceHelper.isSuccess()) {                        
                        
                        // The raw response bytes are scanned directly, not the SOAP message text.
                        // processUpdateData then requests the next batch.
                        processUpdateData(response);
                        
                    } else {
                        serviceHelper.displayDialog(SyncActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncActivity.this.finish();
                                UIHelpers.safeOverridePendingTransition(SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                    }
                }           
            });
        }
    }
    
    /**
     * Scans the raw response for course records. It takes each record's UID and data spans, and
     * marks the matching list entry ready with its decoded bytes and parsed course. When the scan
     * ends, it requests the next batch.
     */
    private void processUpdateData(byte[] data) {

        // Byte sequences for the tags named in the comments below. They are matched one byte at a
        // time. TAG_A begins every tag sequence and also marks where a value ends.
        byte TAG_A = (byte)0x3C; 
        byte TAG_B = (byte)0x43; 
        byte TAG_C = (byte)0x6F; 
        byte TAG_D = (byte)0x75; 
        byte TAG_E = (byte)0x72;
        byte TAG_F = (byte)0x73;
        byte TAG_G = (byte)0x65;
        byte TAG_H = (byte)0x44; 
        byte TAG_I = (byte)0x61;
        byte TAG_J = (byte)0x74;
        byte TAG_K = (byte)0x61;
        byte TAG_L = (byte)0x3E;
        
        byte TAG_BB = (byte)0x55; 
        byte TAG_CC = (byte)0x6E; 
        byte TAG_DD = (byte)0x69; 
        byte TAG_EE = (byte)0x71;
        byte TAG_FF = (byte)0x75;
        byte TAG_GG = (byte)0x65;
        byte TAG_HH = (byte)0x49; 
        byte TAG_II = (byte)0x44;
        byte TAG_JJ = (byte)0x3E;

        byte TAG_KK = (byte)0x44; 
        byte TAG_LL = (byte)0x61; 
        byte TAG_MM = (byte)0x74; 
        byte TAG_NN = (byte)0x61;
        byte TAG_OO = (byte)0x3E;

        byte TAG_PP = (byte)0x2F; 
        byte TAG_QQ = (byte)0x43; 
        byte TAG_RR = (byte)0x6F; 
        byte TAG_SS = (byte)0x75; 
        byte TAG_TT = (byte)0x72;
        byte TAG_UU = (byte)0x73;
        byte TAG_VV = (byte)0x65;
        byte TAG_WW = (byte)0x44; 
        byte TAG_XX = (byte)0x61;
        byte TAG_YY = (byte)0x74;
        byte TAG_ZZ = (byte)0x61;
        byte TAG_AAA = (byte)0x3E;

        // The zero byte is the end marker appended to the buffer, and every scanning loop stops at
        // it.
        byte TAG_BBB = (byte)0x0; 

        // The copy starts at offset 0, so a position in buffer is the same position in data, and
        // the Strings below can be cut from data.
        byte[] buffer = new byte[data.length + 1];        
        
        System.arraycopy(data, 0, buffer, 0, data.length);
        buffer[buffer.length - 1] = 0;
        
        int p = 0;                
        
        while (buffer[p] != TAG_BBB) {

            // Hit the <CourseData> tag

            if (buffer[p] == TAG_A &&
                    buffer[p + 1] == TAG_B &&
                    buffer[p + 2] == TAG_C &&
                    buffer[p + 3] == TAG_D &&
                    buffer[p + 4] == TAG_E &&
                    buffer[p + 5] == TAG_F &&
                    buffer[p + 6] == TAG_G &&
                    buffer[p + 7] == TAG_H &&
                    buffer[p + 8] == TAG_I &&
                    buffer[p + 9] == TAG_J &&
                    buffer[p + 10] == TAG_K &&
                    buffer[p + 11] == TAG_L) {
                
                p += 12;
                
                // Find the <UniqueID> projection

                int UniqueID_ptrStart = 0;
                int UniqueID_ptrEnd = 0;

                // Find the <Data> projection

                int Data_ptrStart = 0;
                int Data_ptrEnd = 0;
                
                while (buffer[p] != TAG_BBB) {
                    
                    // At a tag start, the following bytes are checked for the UniqueID opening,
                    // the Data opening or the CourseData closing. Any other tag is skipped.
                    if (buffer[p] == TAG_A) {
                        
                        p++;
                        
                        if (buffer[p] == TAG_BB &&
                                buffer[p + 1] == TAG_CC &&
                                buffer[p + 2] == TAG_DD &&
                                buffer[p + 3] == TAG_EE &&
                                buffer[p + 4] == TAG_FF &&
                                buffer[p + 5] == TAG_GG &&
                                buffer[p + 6] == TAG_HH &&
                                buffer[p + 7] == TAG_II &&
                                buffer[p + 8] == TAG_JJ) {
                            
                            p += 9;
                            
                            UniqueID_ptrStart = p;
                            UniqueID_ptrEnd = 0;
                            
                            // The value runs up to the next tag start. The loop then continues
                            // from that byte, so the next tag is checked.
                            while (buffer[p] != TAG_BBB) {
                                
                                if (buffer[p] == TAG_A) {
                                    UniqueID_ptrEnd = p;
                                    break;                                    
                                }
                                
                                p++;
                            }
                            
                            continue;
                            
                        } else
                        if (buffer[p] == TAG_KK &&
                                buffer[p + 1] == TAG_LL &&
                                buffer[p + 2] == TAG_MM &&
                                buffer[p + 3] == TAG_NN &&
                                buffer[p + 4] == TAG_OO) {
                            
                            p += 5;
                            
                            Data_ptrStart = p;
                            Data_ptrEnd = 0;
                            
                            while (buffer[p] != TAG_BBB) {
                                
                                if (buffer[p] == TAG_A) {
                                    Data_ptrEnd = p;
                                    break;                                    
                                }

                                p++;
                            }
                            
                            continue;
                            
                        } else

                        if (buffer[p] == TAG_PP &&
                            buffer[p + 1] == TAG_QQ &&
                            buffer[p + 2] == TAG_RR &&
                            buffer[p + 3] == TAG_SS &&
                            buffer[p + 4] == TAG_TT &&
                            buffer[p + 5] == TAG_UU &&
                            buffer[p + 6] == TAG_VV &&
                            buffer[p + 7] == TAG_WW &&
                            buffer[p + 8] == TAG_XX &&
                            buffer[p + 9] == TAG_YY &&
                            buffer[p + 10] == TAG_ZZ &&
                            buffer[p + 11] == TAG_AAA) {
                            
                            p += 12;

                            // Both spans must be found and non-empty. Otherwise the record is
                            // skipped.
                            if (UniqueID_ptrStart != 0 && UniqueID_ptrEnd > UniqueID_ptrStart &&
                                    Data_ptrStart != 0 && Data_ptrEnd > Data_ptrStart) {
                                
                                String golfCourseUID = new String(data, UniqueID_ptrStart, UniqueID_ptrEnd - UniqueID_ptrStart);
                                golfCourseUID = golfCourseUID.toUpperCase();

                                String base64Data = new String(data, Data_ptrStart, Data_ptrEnd - Data_ptrStart);
                                
                                // The UID is uppercased to match the table's keys. The table gives
                                // the last occurrence of the UID, so only that newest entry is
                                // marked ready, and UIDs not in the list are ignored.
                                Integer index = modifiedCourseListTable.get(golfCourseUID.toUpperCase());
                                
                                if (index != null) {
                                
                                    // The Base64 text is decoded, and the bytes are parsed here
                                    // into the course whose header fields the write uses. The same
                                    // bytes are kept for storage.
                                    byte[] gzdata = Base64.decode(base64Data);
                                    
                                    GolfCourse c = new GolfCourse(gzdata, true);
                                    
                                    ModifiedCourse target = modifiedCourseList.get(index);
                                    target.updateReady = true;
                                    target.data = gzdata;
                                    target.course = c;                                    
                                }                                
                                
                            } // Parsed <UniqueID> and <Data>
                            
                            // The record is done. Leaving the inner loop lets the outer loop
                            // search on from the end of the closing tag for the next record.
                            break;
                        }
                        
                        // Not a tag of interest. p is already past its start byte, so the scan
                        // goes on from there.
                        continue;
                    }
                    
                    p++;
                } // <CourseData> was found
                
                continue;
                
            } // Search for <CourseData>

            p++;
        }
        
        // Each batch response requests the next batch, which keeps exactly one request in flight
        // until the list is fully requested.
        initiateModifiedBuffering();
    }
    
    private void recycleTransactions() {
        
        // A count of 0 also matches, so the first change opens the transaction. Commits then come
        // at counts 100, 200 and so on.
        if (transactionCount % TRANSACTION_RECYCLER == 0) {
            nativeEndTransaction();
            nativeBeginTransaction();
        }
    }

    /**
     * One entry of the merged modified-course list. updateReady, course and data are filled in by
     * processUpdateData and cleared again after the write.
     */
    class ModifiedCourse {
        public String golfCourseUID;
        public Date modifiedDate;
        public boolean isDeleted;

        public boolean updateReady;
        
        public GolfCourse course;
        
        protected byte[] data;
    }
    
    /**
     * Cuts the response text at each "<Course>" and reads the UID, the modified timestamp and an
     * optional deleted flag from each piece. Valid entries are appended to modifiedCourseList.
     */
    private void processUpdateList(String data) {
                
        /*
         * <CourseList>
         *   <Course>
         *     <UniqueID>B86D43B4-0A2A-4E80-BF7E-C5773FEB52B2</UniqueID>
         *     <ModifiedTS>2010-01-07T23:55:50.5</ModifiedTS>
         *   </Course>
         * </CourseList>
         */
        
        // Parse the course information
        
        L.i("processUpdateList");

        // The first piece is the text before the first course. It holds no UniqueID, so the check
        // below skips it.
        String[] components = data.split("<Course>");
        
        for(int i = 0; i < components.length; i++) {
            
            String component = components[i];
            
            // UniqueID
            
            int p = 0;
                        
            int UniqueIDStartIndex = component.indexOf("<UniqueID>", p);
            // A piece missing either UniqueID or ModifiedTS, or with an unclosed tag, adds no
            // entry.
            if (UniqueIDStartIndex == -1) {
                continue;
            }
            
            UniqueIDStartIndex += "<UniqueID>".length();
            
            int UniqueIDEndIndex = component.indexOf("</UniqueID>", UniqueIDStartIndex);
            if (UniqueIDEndIndex == -1) {
                continue;
            }

            String golfCourseUID = component.substring(UniqueIDStartIndex, UniqueIDEndIndex);
            // UIDs are uppercased here and in processUpdateData, so the two parsers agree on the
            // table keys.
            golfCourseUID = golfCourseUID.toUpperCase();
            
            // ModifiedTS
            
            p = 0;
            
            int ModifiedTSStartIndex = component.indexOf("<ModifiedTS>", p);
            if (ModifiedTSStartIndex == -1) {
                continue;
            }
            
            ModifiedTSStartIndex += "<ModifiedTS>".length();
            
            int ModifiedTSEndIndex = component.indexOf("</ModifiedTS>", ModifiedTSStartIndex);
            if (ModifiedTSEndIndex == -1) {
                continue;
            }
            
            String modifiedDateString = component.substring(ModifiedTSStartIndex, ModifiedTSEndIndex);            
            Date modifiedDate = DateUtility.soapDate(modifiedDateString);
            
            ModifiedCourse c = new ModifiedCourse();
            c.golfCourseUID = golfCourseUID;
            c.modifiedDate = modifiedDate;
            
            // IsDeleted (may be omitted)
            
            p = 0;
            
            String isDeletedString = null;
            
            int IsDeletedStartIndex = component.indexOf("<IsDeleted>", p);
            
            if (IsDeletedStartIndex != -1) {

                IsDeletedStartIndex += "<IsDeleted>".length();
                int IsDeletedEndIndex = component.indexOf("</IsDeleted>", IsDeletedStartIndex);
    
                if (IsDeletedEndIndex != -1) {                    
                    isDeletedString = component.substring(IsDeletedStartIndex, IsDeletedEndIndex);
                }
            }
            
            // Only the text "true", in any case, marks a deletion. An absent or other value means
            // the course is to be updated.
            if (isDeletedString != null && isDeletedString.toLowerCase().equalsIgnoreCase("true")) {                
                c.isDeleted = true;
            } else {                
                c.isDeleted = false;
            }            
            
            // Entries are appended even when their UID is already listed. The index table later
            // settles which entry is handled.
            modifiedCourseList.add(c);
        }

        L.i("processUpdateList : done, " + modifiedCourseList.size() + " items");
    }
    
    private static void nativeBeginTransaction() {
        Core.beginDatabaseTransaction();
    }

    /**
     * Commits the open transaction; does nothing when none is open.
     */
    private static void nativeEndTransaction() {
        Core.endDatabaseTransaction();
    }

    /**
     * Removes the course row and every row keyed to it in the five child tables. An unknown id
     * deletes nothing.
     */
    private static void nativeDeleteCourse(String golfCourseUID) {
        SQLiteDatabase db = DatabaseHelper.getDB();
        String[] id = new String[] { golfCourseUID };
        db.delete("course", "id = ?", id);
        for (String table : new String[] { "teebox", "hole", "hole_tee", "target", "hole_tile" }) {
            db.delete(table, "course_id = ?", id);
        }
    }

    /**
     * Stores a course in place of any with the same id: the header as given, with the document
     * (gzipped), and the document's teeboxes, holes, tees, targets and aerial tiles (see
     * GolfCourse.readDocument). Throws, storing nothing, when the document cannot be read.
     */
    private static void nativeUpdateCourseData(
            String courseId, 
            double lat, 
            double lon, 
            int holeCount, 
            String facilityName, 
            String courseName, 
            String city, 
            String state, 
            String country, 
            double modifiedDate, 
            byte[] data) {
        // The document is read whole before anything is written, so bad data leaves the stored
        // courses and the open transaction as they were.
        List<String> tables = new ArrayList<String>();
        List<ContentValues> rows = new ArrayList<ContentValues>();
        Element document;
        try {
            document = GolfCourse.readDocument(data);
        } catch (Exception ex) {
            throw new IllegalArgumentException("Not a course document: " + courseId, ex);
        }
        NodeList teeboxes = document.getElementsByTagName("teebox");
        for (int i = 0; i < teeboxes.getLength(); i++) {
            Element teebox = (Element) teeboxes.item(i);
            // Teebox rows are keyed by their order in the document, starting at 0.
            ContentValues values = row(tables, rows, "teebox", courseId, "position", i);
            values.put("name", teebox.getAttribute("name"));
            values.put("color", teebox.getAttribute("color"));
            values.put("yardage", Integer.parseInt(teebox.getAttribute("yardage")));
        }
        NodeList holes = document.getElementsByTagName("hole");
        for (int i = 0; i < holes.getLength(); i++) {
            Element hole = (Element) holes.item(i);
            // Hole rows are keyed by the number attribute. A missing or non-numeric value throws
            // before anything is written.
            int number = Integer.parseInt(hole.getAttribute("number"));
            ContentValues values = row(tables, rows, "hole", courseId, "number", number);
            values.put("par", Integer.parseInt(hole.getAttribute("par")));
            values.put("handicap", Integer.parseInt(hole.getAttribute("handicap")));
            NodeList map = hole.getElementsByTagName("map");
            // Only the first map under a hole supplies the aerial source and bearing. A hole
            // without a map leaves both columns unset.
            if (map.getLength() > 0) {
                values.put("aerial_source", ((Element) map.item(0)).getAttribute("source"));
                values.put("bearing", Double.parseDouble(((Element) map.item(0)).getAttribute("bearing")));
            }
            NodeList tees = hole.getElementsByTagName("tee");
            for (int j = 0; j < tees.getLength(); j++) {
                Element tee = (Element) tees.item(j);
                values = row(tables, rows, "hole_tee", courseId, "hole_number", number);
                values.put("teebox", tee.getAttribute("teebox"));
                values.put("yardage", Integer.parseInt(tee.getAttribute("yardage")));
                // Tee positions are optional, and are stored only when a latitude attribute is
                // present.
                if (tee.hasAttribute("latitude")) {
                    putPosition(values, tee);
                }
            }
            NodeList targets = hole.getElementsByTagName("target");
            for (int j = 0; j < targets.getLength(); j++) {
                Element target = (Element) targets.item(j);
                values = row(tables, rows, "target", courseId, "hole_number", number);
                // Targets and tiles are numbered by their order within their hole, starting at 0.
                values.put("position", j);
                values.put("type", Integer.parseInt(target.getAttribute("type")));
                values.put("name", target.getAttribute("name"));
                putPosition(values, target);
            }
            NodeList tiles = hole.getElementsByTagName("tile");
            for (int j = 0; j < tiles.getLength(); j++) {
                values = row(tables, rows, "hole_tile", courseId, "hole_number", number);
                values.put("position", j);
                putPosition(values, (Element) tiles.item(j));
            }
        }

        // The old course and its child rows are removed first, so the inserts below replace the
        // course rather than add to it.
        nativeDeleteCourse(courseId);
        ContentValues course = new ContentValues();
        course.put("id", courseId);
        course.put("latitude", lat);
        course.put("longitude", lon);
        course.put("hole_count", holeCount);
        course.put("facility_name", facilityName);
        course.put("course_name", courseName);
        course.put("city", city);
        course.put("state", state);
        course.put("country", country);
        course.put("modified", modifiedDate);
        course.put("data", data);
        SQLiteDatabase db = DatabaseHelper.getDB();
        // insertOrThrow throws on a failed insert, and updateGolfCourseInDatabase turns that into
        // a failed write.
        db.insertOrThrow("course", null, course);
        for (int i = 0; i < rows.size(); i++) {
            db.insertOrThrow(tables.get(i), null, rows.get(i));
        }
    }

    /**
     * A new row of a course's table, added to those to insert.
     */
    private static ContentValues row(List<String> tables, List<ContentValues> rows, String table, String courseId, String key, int value) {
        // Each row starts with the course id and its key column, and is appended to both lists, so
        // the two lists stay aligned.
        ContentValues values = new ContentValues();
        values.put("course_id", courseId);
        values.put(key, value);
        tables.add(table);
        rows.add(values);
        return values;
    }

    private static void putPosition(ContentValues values, Element element) {
        // Both coordinates are required. A missing attribute fails the parse, and the whole course
        // fails with it.
        values.put("latitude", Double.parseDouble(element.getAttribute("latitude")));
        values.put("longitude", Double.parseDouble(element.getAttribute("longitude")));
    }
    
    /**
     * Writes a copy of the database, whole in one file, to path.
     */
    private static void nativeBackupDatabase(String path) {
        // Any earlier file at path is removed first, because SQLite's VACUUM INTO needs a target
        // that does not exist or is empty.
        new File(path).delete();
        DatabaseHelper.getDB().execSQL("vacuum into ?", new Object[] { path });
    }
    
    private static void nativeVacuumUserDatabase(String path) {
        // Opens an existing database at path only, then rebuilds that file in place.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("vacuum");
        db.close();
    }
    
    /**
     * Leaves only the user's data in the database at path: the course data, which a course sync
     * downloads again, is removed.
     */
    private static void nativeShrinkUserDatabase(String path) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        for (String table : new String[] { "course", "teebox", "hole", "hole_tee", "target", "hole_tile" }) {
            // Passing a null where-clause deletes every row in each course table.
            db.delete(table, null, null);
        }
        db.close();
    }
}
