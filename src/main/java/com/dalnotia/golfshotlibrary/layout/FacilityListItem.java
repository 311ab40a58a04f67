/*
 * Caches a facility row's name, city and distance views and fills them from a Facility. parse must
 * come before bind, and getFacility returns the item last bound.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.Facility;

import java.text.NumberFormat;

public class FacilityListItem {

	private TextView mNameTextView;
	private TextView mCityTextView;
	private TextView mDistanceTextView;
	private Facility mFacility;
	
	public void parse(View parent) {
		mNameTextView = (TextView) parent.findViewById(R.id.NameTextView);
		mCityTextView = (TextView) parent.findViewById(R.id.CityTextView);
		mDistanceTextView = (TextView) parent.findViewById(R.id.DistanceTextView);
	}
	
	public void bind(Facility facility) {
		mNameTextView.setText(facility.getName());
		// Rows flagged fake show only the name.
		if (facility.getFake()) {
			mDistanceTextView.setVisibility(View.GONE);
			mCityTextView.setVisibility(View.GONE);
		} else {
			mDistanceTextView.setVisibility(View.VISIBLE);
			mCityTextView.setVisibility(View.VISIBLE);
			// A negative distance blanks the text. Otherwise the default-locale number format is
			// used, which in an English locale turns 1234.5678 into "1,234.568" before the unit.
			if (facility.getDistance() < 0.0) {
				mDistanceTextView.setText("");
			} else {
				mDistanceTextView.setText(NumberFormat.getInstance().format(facility.getDistance()) + " " + facility.getDistanceUnit());
			}
			mCityTextView.setText(facility.getCity());
		}
		mFacility = facility;
	}
	
	public Facility getFacility() {
		return mFacility;
	}
	
}
