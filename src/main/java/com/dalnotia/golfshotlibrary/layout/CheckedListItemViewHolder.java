/*
 * Holds a row's TextView and CheckBox references, set and read through plain accessors; nothing is
 * looked up here, so a caller must fill both fields.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.CheckBox;
import android.widget.TextView;

public class CheckedListItemViewHolder {

	private TextView mTextView;
	private CheckBox mCheckBox;

	// property TextView
	public TextView getTextView() {
		return mTextView;
	}
	public void setTextView(TextView value) {
		mTextView = value;
	}

	// property CheckBox
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	public void setCheckBox(CheckBox value) {
		mCheckBox = value;
	}
}
