/*
 * Lists the regions under one parent id, lets the user tick which regions to sync, and drills into
 * regions that have sub-regions by opening another copy of this screen with that region as the
 * parent. Each checkbox change is written through Region.setSync at once and mirrored into the
 * adapter's item, so the Save button only has to close the screen. Typing in the filter box
 * narrows the list by a case-insensitive name match.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.RegionSyncViewHolder;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Region;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CourseSyncActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Region, RegionSyncViewHolder> {

	private static final String PARENT_ID = "parentId";
	
	private ObjectListAdapter<Region, RegionSyncViewHolder> mAdapter;
	private ListView mRegionList;
	private EditText mFilterEditText;
	private Button mSaveButton;
	private boolean mSyncStateChanged;
	private int mParentId;
	
	/**
	 * The public entry starts from parent id 0; nested screens are created through the private
	 * overload.
	 */
	public static Intent createIntent(Context context) {
		return createIntent(context, 0);
	}
	
	private static Intent createIntent(Context context, int parentId) {
		Intent intent = new Intent(context, CourseSyncActivity.class);
		intent.putExtra(PARENT_ID, parentId);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_sync);
		
		mRegionList = (ListView)findViewById(R.id.RegionListView);
		mFilterEditText = (EditText)findViewById(R.id.FilterEditText);
		mSaveButton = (Button)findViewById(R.id.SaveButton);
		
		// mParentId is still 0 at this point, so a missing extra falls back to 0.
		mParentId = getIntent().getIntExtra(PARENT_ID, mParentId);
		
		mRegionList.setTextFilterEnabled(true);
		mFilterEditText.addTextChangedListener(this);
		mSaveButton.setOnClickListener(onSaveClicked);
		
		List<Region> data = Region.findRegions(mParentId);
		// Sorting relies on Region's natural ordering.
		Collections.sort(data);
		
		mAdapter = new ObjectListAdapter<Region, RegionSyncViewHolder>(this, data, R.layout.course_sync_list_item, this);
		mRegionList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}

	@Override
	public RegionSyncViewHolder bindHolder(View view, Region data, RegionSyncViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			viewHolder = new RegionSyncViewHolder();
			viewHolder.parse(view);
			viewHolder.getCheckBox().setOnCheckedChangeListener(onCheckChanged);
			view.setOnClickListener(onItemClicked);
		}
		
		viewHolder.bind(data);		
		return viewHolder;
	}

	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		public void onClick(View v) {
			RegionSyncViewHolder holder = (RegionSyncViewHolder)v.getTag();
			Region region = holder.getData();
			
			// Only regions with sub-regions react to a row tap; syncing is changed through the
			// checkbox.
			if (region.getHasSubRegions()) {
				Intent intent = CourseSyncActivity.createIntent(getApplicationContext(), region.getId());
				startActivity(intent);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onCheckChanged = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Region region = (Region)buttonView.getTag();
			
			// If the box already matches the stored flag nothing is written, so setChecked calls
			// that only restore the current value cause no store writes.
			if (region.getIsSynced() != isChecked) {
				mSyncStateChanged = true;
				Region.setSync(region.getId(), isChecked);				
			} else
				return;
			
			// Mirrors the change into the adapter's item with the same id; since the flags differ
			// here, !region.getIsSynced() equals isChecked, e.g. an unsynced region being ticked
			// becomes synced.
			for (int i = 0; i < mAdapter.getCount(); i ++) {
				Object item = mAdapter.getItem(i);
				
				if (item instanceof Region) {
					Region r = (Region)item;
					
					if (r.getId() == region.getId()) {
						r.setIsSynced(!region.getIsSynced());
						break;
					}
				}
			}
		}
	};
	
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Nothing is left to save, because each toggle was already stored.
			finish();
		}
	};

	@Override
	public boolean matchesFilter(Region item, CharSequence constraint) {
		// Case-insensitive substring match in the default locale; an empty filter matches every
		// region, and oh matches Ohio.
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text listener is added before the adapter exists in onCreate, hence the null check.
		if (mAdapter != null)
			mAdapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
