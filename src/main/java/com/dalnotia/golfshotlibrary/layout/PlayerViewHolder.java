/*
 * Caches a player row's name label so a list can bind a player to it and later read back which
 * player the row shows; parse must run before bind.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.Player;

public class PlayerViewHolder {
	private TextView mNameTextView;
	private Player mPlayer;
	
	public PlayerViewHolder() {
		// Empty constructor
	}
	
	public void parse(View parentView) {
		mNameTextView = (TextView)parentView.findViewById(R.id.Text);
	}
	
	public void bind(Player player) {
		mNameTextView.setText(player.getDisplayName());
		mPlayer = player;
	}
	
	public Player getPlayer() {
		return mPlayer;
	}
}
