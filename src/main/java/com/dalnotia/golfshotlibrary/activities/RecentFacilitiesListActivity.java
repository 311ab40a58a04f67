package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.FacilityListItem;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;

import java.util.List;
import java.util.Locale;

/**
 * Show the list of recent Facilities.
 */
public class RecentFacilitiesListActivity extends BaseActivity implements TextWatcher, 
IObjectListAdapterConnector<Facility, FacilityListItem> {
	
    /**
     * Assigned in onCreate. onTextChanged checks it for null before filtering.
     */
    private ObjectListAdapter<Facility, FacilityListItem> mAdapter;
    
    private ListView mFacilityList;
    private EditText mFilterEditText;
    private Button   mRecentButton;
    private Button   mNearbyButton;
    private Button   mBrowseButton;
    
    
	public static Intent createIntent(Context context) {
		return new Intent(context, RecentFacilitiesListActivity.class);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilities_list);
		
        mFacilityList = (ListView)findViewById(R.id.FacilitiesListView);
        mFilterEditText = (EditText)findViewById(R.id.FilterEditText);
        mRecentButton = (Button)findViewById(R.id.RecentButton);
        mNearbyButton = (Button)findViewById(R.id.NearbyButton);
        mBrowseButton = (Button)findViewById(R.id.BrowseButton);
        
        // Make the recent facilities available to the list view.
        List<Facility> data = Facility.findRecent();
        
        // Set up the adapter and text filtering.
        mAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, data, R.layout.facility_item, this);
        mFacilityList.setAdapter(mAdapter);
        // The list's own text filter is enabled, and typing in the filter box also drives the
        // adapter's filter directly.
        mFacilityList.setTextFilterEnabled(true);
        mFilterEditText.addTextChangedListener(this);
        mNearbyButton.setOnClickListener(onNearbyClicked);
        mBrowseButton.setOnClickListener(onBrowseClicked);
         
        // Select the appropriate tab.
        mNearbyButton.setBackgroundResource(R.drawable.scorecard_button);
        mRecentButton.setBackgroundResource(R.drawable.scorecard_button_active);
        mBrowseButton.setBackgroundResource(R.drawable.scorecard_button);
	}
	
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // Track the fact that we visited this page.
        EventLog.logPageView(getClass());
    }

    
    /**
     * Open the course list of the clicked facility.
     */
    private View.OnClickListener onItemClicked = new View.OnClickListener() {
        public void onClick(View v) {
            FacilityListItem holder = (FacilityListItem)v.getTag();
            Intent intent = CourseListActivity.createIntent(getApplicationContext(), holder.getFacility());
            startActivity(intent);
        }
    };
    
    
    /**
     * Switch to the nearby facilities list when the Nearby button is clicked.
     */
    private View.OnClickListener onNearbyClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
            startActivity(intent);
            // The tabs replace one another rather than stacking, so Back does not return to this
            // list.
            finish();
            // Called after startActivity and finish() so the fade applies to this switch.
            UIHelpers.safeOverridePendingTransition(RecentFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };
    
    
    /**
     * Switch to the region list when the Browse button is clicked.
     */
    private View.OnClickListener onBrowseClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = RegionListActivity.createIntent(getApplicationContext(), null);
            startActivity(intent);
            finish();
            // Same switch pattern as the Nearby button: start, finish, then fade.
            UIHelpers.safeOverridePendingTransition(RecentFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };


    /**
     * Create the view holder if needed and bind the data to it.
     */
    @Override
    public FacilityListItem bindHolder(View row, Facility data, FacilityListItem holder, int position) {
        // Create a new view holder if necessary.
        if (holder == null) {
            // Holder setup and the click listener happen only for a fresh row. Recycled rows keep
            // both and are only rebound.
            holder = new FacilityListItem();
            holder.parse(row);
            row.setOnClickListener(onItemClicked);  // make ListView call onItemClicked() when this item is selected.
        }
        // Bind the data to the view holder.
        holder.bind(data);
        row.setTag(data);
        return holder;
    }

    
    /**
     * For use in the listview filter.
     * 
     * @param facility The facility to match with.
     * @param filter The filter text.
     */
    @Override
    public boolean matchesFilter(Facility facility, CharSequence filter) {
        // Case-insensitive substring match, with both sides lowercased in the default locale. An
        // empty filter matches every facility.
        return facility.getName().toLowerCase(Locale.getDefault()).contains(filter.toString().toLowerCase(Locale.getDefault()));
    }

    
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Each edit to the filter box refilters the whole recent list.
        if (mAdapter != null)
            mAdapter.getFilter().filter(text);
    }

    
    @Override
    public void afterTextChanged(Editable s) { }

    
    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) { }
}
