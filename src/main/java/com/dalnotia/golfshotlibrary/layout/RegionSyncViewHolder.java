/*
 * Caches the controls of a region row and binds a region to them: a region with sub-regions shows
 * an arrow, and one without shows a sync checkbox; parse must run before bind.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.Region;

public class RegionSyncViewHolder {
	private TextView mNameTextView;
	private TextView mArrowTextView;
	private CheckBox mCheckBox;
	private Region mRegion;

	public RegionSyncViewHolder() {
		// Empty constructor
	}

	public void parse(View parentView) {
		mNameTextView = (TextView)parentView.findViewById(R.id.NameTextView);
		mArrowTextView = (TextView)parentView.findViewById(R.id.ArrowTextView);
		mCheckBox = (CheckBox)parentView.findViewById(R.id.CheckBox);
	}

	public void bind(Region region) {
		mNameTextView.setText(region.getName());
		mArrowTextView.setVisibility(region.getHasSubRegions() ? View.VISIBLE : View.INVISIBLE);
		mCheckBox.setVisibility(region.getHasSubRegions() ? View.INVISIBLE : View.VISIBLE);
		// The checkbox carries its region, so a change listener on it can find which region to
		// sync.
		mCheckBox.setTag(region);

		// Only leaf regions set the checked state; a parent region leaves its hidden box as it
		// was.
		if (!region.getHasSubRegions())
			mCheckBox.setChecked(region.getIsSynced());
		
		mRegion = region;
	}
	
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	
	public Region getData() {
		return mRegion;
	}
}
