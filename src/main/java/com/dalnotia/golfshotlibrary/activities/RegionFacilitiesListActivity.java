/*
 * Shows the facilities of one region, named by the extras that createIntent writes, and lets the
 * user filter them by name, open a facility, switch to the recent or nearby lists, and mark the
 * region as synced. onCreate reads the extras and wires the views, and onResume reloads the list
 * through bindScreen each time the screen returns. Changing the sync check box asks for
 * confirmation in a dialog. Cancel flips the box back and clears mShowDialog first, so the change
 * that flip causes opens no second dialog. Confirming stores the flag through Region.setSync, and
 * confirming a sync also opens SyncActivity.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.FacilityListItem;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.Region;

import java.util.List;
import java.util.Locale;

/**
 * Displays a list of Facilities for a selected Region.
 */
public class RegionFacilitiesListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Facility, FacilityListItem> {

	/**
	 * Extra keys written by createIntent and read back in onCreate, so both sides must use the
	 * same names.
	 */
	private static final String REGION_ID = "regionId";
	private static final String REGION_NAME = "regionName";
	private static final String REGION_IS_SYNCED = "regionIsSynced";
	private int mRegionId;
	private String mRegionName;
	private boolean mRegionIsSynced;
	private EditText mFilterEditText;
	private ListView mFacilityList;
	private ObjectListAdapter<Facility, FacilityListItem> mAdapter;
	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	private View mSpacerView;
	private CheckBox mSyncCheckBox;
	
	/**
	 * Packs the region's id, sync flag and name into the intent. onCreate falls back to 0, false
	 * and null for any extra that is missing.
	 */
	public static Intent createIntent(Context context, Region region) {
		Intent intent = new Intent(context, RegionFacilitiesListActivity.class);
		intent.putExtra(REGION_ID, region.getId());
		intent.putExtra(REGION_IS_SYNCED, region.getIsSynced());
		intent.putExtra(REGION_NAME, region.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.facilities_list);
		
		mRegionId = getIntent().getIntExtra(REGION_ID, 0);
		mRegionIsSynced = getIntent().getBooleanExtra(REGION_IS_SYNCED, false);
		// The name must be present, because the check box label is built from it below.
		mRegionName = getIntent().getStringExtra(REGION_NAME);
		mSyncCheckBox = (CheckBox)findViewById(R.id.SyncCheckBox);
		mFilterEditText = (EditText)findViewById(R.id.FilterEditText);
		mFacilityList = (ListView)findViewById(R.id.FacilitiesListView);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mNearbyButton = (Button)findViewById(R.id.NearbyButton);
		mBrowseButton = (Button)findViewById(R.id.BrowseButton);
        mSpacerView = findViewById(R.id.SpacingView);
		
		mFilterEditText.addTextChangedListener(this);
		// The filter box and spacer stay hidden until bindScreen finds at least one facility.
		mFilterEditText.setVisibility(View.GONE);
        mSpacerView.setVisibility(View.GONE);
		
		// Bind the check box for synchronizing this region.
		String syncText = Core.string(R.string.SyncRegionCheckbox);
		// Puts the region name into the "{name}" placeholder of the localized label.
		syncText = syncText.replace("{name}", mRegionName);
		mSyncCheckBox.setVisibility(View.VISIBLE);
		// The box is checked before the listener is attached, so setting the starting state opens
		// no sync dialog.
		mSyncCheckBox.setChecked(mRegionIsSynced);
		mSyncCheckBox.setOnCheckedChangeListener(onCheckedChanged);
		mSyncCheckBox.setText(syncText);
		
		mRecentButton.setOnClickListener(onRecentClicked);
		mNearbyButton.setOnClickListener(onNearbyClicked);
		
		// Set button backgrounds.
		mNearbyButton.setBackgroundResource(R.drawable.scorecard_button);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
		// Browse is shown as the active tab on this screen.
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button_active);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
		// Reloading on every resume picks up changes made elsewhere, for example after returning
		// from SyncActivity.
		bindScreen();
	}

	/**
	 * When false, the next check change counts as a revert made by the code and opens no dialog.
	 * onCheckedChanged sets it back to true afterwards.
	 */
	private boolean mShowDialog = true;
	
	/**
	 * Binds the data to the screen
	 */
	private void bindScreen() {
		
		// A null list and an empty list both hide the filter box.
		List<Facility> list = Facility.findByRegionId(mRegionId);
		
		if (list != null && list.size() > 0) {
			mFilterEditText.setVisibility(View.VISIBLE);
            mSpacerView.setVisibility(View.VISIBLE);
		} else {
			mFilterEditText.setVisibility(View.GONE);
            mSpacerView.setVisibility(View.GONE);
		}
		
		// A new adapter is built on each bind, so any filter on the old adapter is lost and has to
		// be applied again.
		mAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, list, R.layout.facility_item, this);
		mFacilityList.setAdapter(mAdapter);
		mFacilityList.setTextFilterEnabled(true);
		// The text still in the filter box filters the new list.
		mAdapter.getFilter().filter(mFilterEditText.getText());
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Do nothing.
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Do nothing.
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text changes can arrive before onResume has built the adapter, so they are ignored until
		// it exists.
		if(null != mAdapter) {
			mAdapter.getFilter().filter(s);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener onCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
			
			if (mShowDialog) {
				if (isChecked) {
					showSyncDialog();
				}
				else {
					showUnsyncDialog();
				}
			}
			
			// Resetting here makes a single suppressed change skip only one dialog.
			mShowDialog = true;
			
		}
		
	};
	
	/**
	 * Displays a dialog box to ask if the user wants to download a region.
	 */
	private void showSyncDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(R.string.SyncAlertCaption);
		alert.setMessage(R.string.SyncAlertBody);
		alert.setPositiveButton(R.string.Ok, onSyncOkClicked);
		alert.setNegativeButton(R.string.Cancel, onSyncCancelClicked);
		alert.show();

	}
	
	private DialogInterface.OnClickListener onSyncOkClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Saves the sync flag before opening the sync screen.
			Region.setSync(mRegionId, true);
			showSyncActivity();
		}
		
	};
	
	private DialogInterface.OnClickListener onSyncCancelClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Clearing the flag before reverting keeps the revert from opening a dialog. Example:
			// the user checks the box and presses Cancel. The flag becomes false and the box is
			// unchecked, so onCheckedChanged sees false and skips showUnsyncDialog. It then sets
			// the flag back to true.
			mShowDialog = false;
			mSyncCheckBox.setChecked(!mSyncCheckBox.isChecked());
		}
		
	};
	
	/**
	 * Displays a dialog box to ask if the user wants to remove a synchronized region.
	 */
	private void showUnsyncDialog() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(R.string.SyncAlertCaption);
		alert.setMessage(R.string.UnsyncAlertBody);
		alert.setPositiveButton(R.string.Ok, onUnsyncOkClicked);
		alert.setNegativeButton(R.string.Cancel, onUnsyncCancelClicked);
		alert.show();
		
	}
	
	private DialogInterface.OnClickListener onUnsyncOkClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Removing sync only clears the flag and opens no other screen.
			Region.setSync(mRegionId, false);
		}
		
	};
	
	private DialogInterface.OnClickListener onUnsyncCancelClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			mShowDialog = false;
			mSyncCheckBox.setChecked(!mSyncCheckBox.isChecked());
		}
		
	};
	
	/**
	 * Opens the {@link SyncActivity}.
	 */
	private void showSyncActivity() {
		Intent intent = SyncActivity.createIntent(getApplicationContext(), true);
		startActivity(intent);
	}

	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Opens the course list for the facility in the tapped row.
			FacilityListItem listItem = (FacilityListItem)view.getTag();
			Intent intent = CourseListActivity.createIntent(getApplicationContext(), listItem.getFacility());
			startActivity(intent);
		}
	};
	
	/**
	 * Recent and Nearby replace this screen: finish() keeps it out of the back stack.
	 */
	private View.OnClickListener onRecentClicked = new View.OnClickListener() {   
    	@Override
		public void onClick(View arg0) {
        	Intent intent = RecentFacilitiesListActivity.createIntent(getApplicationContext());
	    	startActivity(intent);
	    	finish();
        }
	};
	
	private View.OnClickListener onNearbyClicked = new View.OnClickListener() {   
    	@Override
		public void onClick(View arg0) {
        	Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
	    	startActivity(intent);
	    	finish();
        }
	};
	
	///////////////////////////////////////////////////////////////////
	// IObjectListAdapterConnector bindings and overrides
	///////////////////////////////////////////////////////////////////
	
	@Override
	public FacilityListItem bindHolder(View view, Facility data, FacilityListItem viewHolder, int position) {
		// The holder is created and the click listener attached only the first time a row view is
		// used. Recycled views keep both and are only rebound.
		if (viewHolder == null) {
			viewHolder = new FacilityListItem();
			viewHolder.parse(view);
			view.setOnClickListener(onItemClicked);
		}
		viewHolder.bind(data);
		view.setTag(data);
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Facility item, CharSequence constraint) {
		// Case-insensitive substring match in the default locale. For example, "pine" matches
		// "Pine Valley", and an empty constraint matches every facility.
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}
	
}
