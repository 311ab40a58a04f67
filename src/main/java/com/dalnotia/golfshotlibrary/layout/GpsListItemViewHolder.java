/*
 * Holds references to one row's name and distance text views, its image view and its background
 * layout, filled and read by plain accessors; nothing is looked up or bound here.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GpsListItemViewHolder {

	private TextView mName;
	private TextView mDistance;
	private ImageView mImageView;
	private RelativeLayout mBackgroundLayout;
	
	// property TextView
	public TextView getName() {
		return mName;
	}
	public void setName(TextView value) {
		mName = value;
	}
	
	// property TextView
	public TextView getDistance() {
		return mDistance;
	}
	public void setDistance(TextView value) {
		mDistance = value;
	}
	
	// property ImageView
	public ImageView getImageView() {
		return mImageView;
	}
	public void setImageView(ImageView value) {
		mImageView = value;
	}

	public void setBackgroundLayout(RelativeLayout layout) {
		mBackgroundLayout = layout;
	}
	
	public RelativeLayout getBackgroundLayout() {
		return mBackgroundLayout;
	}
	
}
