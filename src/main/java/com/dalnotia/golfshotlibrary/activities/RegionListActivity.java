/*
 * Lists the regions under a parent region taken from the intent, sorted and filterable by name.
 * Tapping a region that has sub-regions opens this screen again one level down, and tapping any
 * other region opens its facilities list. With no parent extra, parent code 0 is used. The Recent
 * and Nearby buttons replace this screen with a fade transition.
 */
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
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.SimpleListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Region;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Displays a list of Regions to choose from.
 */
public class RegionListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Region, SimpleListItemViewHolder> {

	/**
	 * The region's id is stored under this key. When the key is absent, onCreate reads 0.
	 */
	private static final String PARENT_REGION_CODE = "parentRegionCode";
	private ListView                        mRegionListView;
	private EditText                        mFilterEditText;
	private ObjectListAdapter<Region, SimpleListItemViewHolder> mAdapter;
	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	
	public static Intent createIntent(Context context, Region region) {
		Intent intent = new Intent(context, RegionListActivity.class);
		// With a null region no extra is added, so the new screen lists the regions for parent
		// code 0.
		if (null != region) {
			intent.putExtra(PARENT_REGION_CODE, region.getId());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.facilities_list);
		
		int parentRegionCode = getIntent().getIntExtra(PARENT_REGION_CODE, 0);
		
		mFilterEditText = (EditText)findViewById(R.id.FilterEditText);
		mRegionListView = (ListView)findViewById(R.id.FacilitiesListView);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mNearbyButton = (Button)findViewById(R.id.NearbyButton);
		mBrowseButton = (Button)findViewById(R.id.BrowseButton);
		
		List<Region> regions = Region.findRegions(parentRegionCode);
		// Sorts in Region's natural order. The list returned by findRegions must not be null.
		Collections.sort(regions);
		// Unlike the facilities screen, the list is loaded once here and not reloaded on resume.
		mAdapter = new ObjectListAdapter<Region, SimpleListItemViewHolder>(this, regions, R.layout.simple_list_item, this);
		mRegionListView.setAdapter(mAdapter);
		mRegionListView.setTextFilterEnabled(true);
		// Set button backgrounds.
		mNearbyButton.setBackgroundResource(R.drawable.scorecard_button);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button_active);
		mFilterEditText.addTextChangedListener(this);
		
		mRecentButton.setOnClickListener(onRecentClicked);
		mNearbyButton.setOnClickListener(onNearbyClicked);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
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
		// Ignores text changes until the adapter exists.
		if(null != mAdapter) {
			mAdapter.getFilter().filter(s);
		}
	}

	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			SimpleListItemViewHolder wrapper = (SimpleListItemViewHolder)view.getTag();
			// The Region is read from the text view's tag, which bindHolder sets on each bind.
			Region region = (Region)wrapper.getTextView().getTag();
			// Regions with sub-regions drill down another level, and the others end at their
			// facility list.
			if (region.getHasSubRegions()) {
				Intent intent = RegionListActivity.createIntent(getApplicationContext(), region);
				startActivity(intent);
			}
			else {
				Intent intent = RegionFacilitiesListActivity.createIntent(getApplicationContext(), region);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener onRecentClicked = new View.OnClickListener() {   
    	@Override
		public void onClick(View arg0) {
        	Intent intent = RecentFacilitiesListActivity.createIntent(getApplicationContext());
	    	startActivity(intent);
	    	finish();
			// Applies a fade in place of the default transition. It is called after startActivity
			// and finish so that it affects this switch.
			UIHelpers.safeOverridePendingTransition(RegionListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        }
	};
	
	private View.OnClickListener onNearbyClicked = new View.OnClickListener() {   
    	@Override
		public void onClick(View arg0) {
        	Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
	    	startActivity(intent);
	    	finish();
			UIHelpers.safeOverridePendingTransition(RegionListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        }
	};

	///////////////////////////////////////////////////////////////////
	// IObjectListAdapterConnector bindings and overrides
	///////////////////////////////////////////////////////////////////
	
	@Override
	public SimpleListItemViewHolder bindHolder(View view, Region data, SimpleListItemViewHolder viewHolder, int position) {
		// The text view lookup and the click listener are set up only when a row view is first
		// used.
		if (viewHolder == null) {
			viewHolder = new SimpleListItemViewHolder();
			viewHolder.setTextView((TextView)view.findViewById(R.id.Text));
			view.setOnClickListener(onItemClicked);
		}
		TextView textView = viewHolder.getTextView();
		textView.setText(data.getName());
		// The tag is updated on every bind, so a recycled row always points at the region it
		// currently shows.
		textView.setTag(data);
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Region item, CharSequence constraint) {
		// Case-insensitive substring match on the region name in the default locale. For example,
		// "new" matches "New York".
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}
	
}
