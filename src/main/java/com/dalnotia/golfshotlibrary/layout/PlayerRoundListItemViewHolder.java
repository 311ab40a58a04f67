/*
 * Holds the name text view and remove button of one player row in a round list; each getter
 * returns what its setter last stored, or null.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.Button;
import android.widget.TextView;

public class PlayerRoundListItemViewHolder {
	private TextView mNameTextView;
	private Button mRemoveButton;

	public TextView getNameTextView() {
		return mNameTextView;
	}
	
	public void setNameTextView(TextView value) {
		mNameTextView = value;
	}
	
	public Button getRemoveButton() {
		return mRemoveButton;
	}
	
	public void setRemoveButton(Button value) {
		mRemoveButton = value;
	}
}
