/*
 * Holds the distance edit text and club spinner of one layup list row; each getter returns what
 * its setter last stored, or null before that.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.EditText;
import android.widget.Spinner;

public class LayupListItemViewHolder {
	private EditText mDistanceEditText;
	private Spinner mClubSpinner;
	
	public EditText getDistanceEditText() {
		return mDistanceEditText;
	}
	
	public void setDistanceEditText(EditText value) {
		mDistanceEditText = value;
	}
	
	public Spinner getClubSpinner() {
		return mClubSpinner;
	}
	
	public void setClubSpinner(Spinner value) {
		mClubSpinner = value;
	}
}
