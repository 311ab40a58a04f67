package com.dalnotia.golfshotlibrary.layout;

import android.widget.TextView;

/**
 * This holds one TextView for a plain list row.
 */
public class SimpleListItemViewHolder {
	private TextView mTextView;

	/**
	 * @return the mTextView
	 */
	public TextView getTextView() {
		return mTextView;
	}

	/**
	 * @param textView the mTextView to set
	 */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}
}
