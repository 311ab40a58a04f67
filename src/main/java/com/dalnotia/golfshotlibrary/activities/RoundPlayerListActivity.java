/*
 * Shows up to four player slots for the round being set up. Slot 1 shows the first player, and
 * slots 2 to 4 show either a "Golfer n" placeholder with an add button or a player's name with a
 * remove button. Tapping an occupied slot asks before removing that player. The removal runs in
 * the background and then rebinds the screen, while tapping an empty slot opens
 * PlayerListActivity. mPlayerIndex carries the tapped slot from the click through the dialog to
 * the background task. Start opens the first hole screen on top of the main menu.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPlayer;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

import java.util.List;

public class RoundPlayerListActivity extends BaseActivity {

	private TextView				   mPlayer1TextView;
	private TextView                   mTextView01;
	private TextView                   mTextView02;
	private TextView                   mPlayer2TextView;
	private TextView                   mPlayer3TextView;
	private TextView                   mPlayer4TextView;
	private Button                     mPlayer2Button;
	private Button                     mPlayer3Button;
	private Button                     mPlayer4Button;
	private ViewGroup                  mRelativeLayout2;
	private ViewGroup 				   mRelativeLayout3;
	private ViewGroup				   mRelativeLayout4;
	private Button                     mStartButton;
	/**
	 * Players loaded by bindScreen, in slot order.
	 */
	private List<RoundPlayer>          mRoundPlayers;
	/**
	 * Zero-based list index of the tapped slot, from 1 to 3. It is set on click and read when
	 * removal is confirmed.
	 */
	private int                        mPlayerIndex;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, RoundPlayerListActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.round_player_list);
		
		mPlayer1TextView = (TextView)findViewById(R.id.Player1TextView);
		mPlayer2TextView = (TextView)findViewById(R.id.Player2TextView);
		mTextView01 = (TextView)findViewById(R.id.TextView01);
		mTextView02 = (TextView)findViewById(R.id.TextView02);
		mPlayer3TextView = (TextView)findViewById(R.id.Player3TextView);
		mPlayer4TextView = (TextView)findViewById(R.id.Player4TextView);
		mRelativeLayout2 = (ViewGroup)findViewById(R.id.RelativeLayout02);
		mRelativeLayout3 = (ViewGroup)findViewById(R.id.RelativeLayout03);
		mRelativeLayout4 = (ViewGroup)findViewById(R.id.RelativeLayout04);
		mPlayer2Button = (Button)findViewById(R.id.Player2Button);
		mPlayer3Button = (Button)findViewById(R.id.Player3Button);
		mPlayer4Button = (Button)findViewById(R.id.Player4Button);
		mStartButton = (Button)findViewById(R.id.StartRoundButton);
		
		TextViewHelper.ChaletText(mStartButton, 2.0f);
		mStartButton.setSingleLine(true);

		mRelativeLayout2.setOnClickListener(onPlayerButtonClicked);
		mRelativeLayout3.setOnClickListener(onPlayerButtonClicked);
		mRelativeLayout4.setOnClickListener(onPlayerButtonClicked);
		
		mPlayer2Button.setOnClickListener(onPlayerButtonClicked);
		mPlayer3Button.setOnClickListener(onPlayerButtonClicked);
		mPlayer4Button.setOnClickListener(onPlayerButtonClicked);
		mStartButton.setOnClickListener(onStartClicked);

		// Tags are zero-based list indexes, so slot 2 is tagged 1. Slot 1 gets no listener, so the
		// first player can't be added or removed here.
		mRelativeLayout2.setTag(1);
		mRelativeLayout3.setTag(2);
		mRelativeLayout4.setTag(3);
		mPlayer2Button.setTag(1);
		mPlayer3Button.setTag(2);
		mPlayer4Button.setTag(3);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// On displays 320 pixels tall or less, the two text views are hidden.
		if (display.getHeight() <= 320) {
			mTextView01.setVisibility(View.GONE);
			mTextView02.setVisibility(View.GONE);
		}
		// The screen is bound here and again after each removal.
		bindScreen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}
	
	private void bindScreen() {
		
		mRoundPlayers = RoundPlayer.findAll();
		
		// Every slot is first reset to a translucent white placeholder with an add button. A slot
		// emptied by a removal then shows as empty again.
		mPlayer1TextView.setTextColor(Color.parseColor("#99ffffff"));
		mPlayer2TextView.setTextColor(Color.parseColor("#99ffffff"));
		mPlayer3TextView.setTextColor(Color.parseColor("#99ffffff"));
		mPlayer4TextView.setTextColor(Color.parseColor("#99ffffff"));
	    
		mPlayer2TextView.setText(Core.string(R.string.Golfer)  + " 2");
		mPlayer3TextView.setText(Core.string(R.string.Golfer) + " 3");
		mPlayer4TextView.setText(Core.string(R.string.Golfer) + " 4");
		
		mPlayer2Button.setBackgroundResource(R.drawable.add_player_button);
		mPlayer3Button.setBackgroundResource(R.drawable.add_player_button);
		mPlayer4Button.setBackgroundResource(R.drawable.add_player_button);
		
		// The slots are filled in cascade. For example, with 2 players, slots 1 and 2 show names,
		// slot 2 gets a remove button, and slots 3 and 4 stay as placeholders.
		if (mRoundPlayers.size() >= 1) {
			mPlayer1TextView.setText(mRoundPlayers.get(0).getName());
			mPlayer1TextView.setTextColor(Color.WHITE);
		}
		if (mRoundPlayers.size() >= 2) {
			mPlayer2TextView.setText(mRoundPlayers.get(1).getName());
			mPlayer2TextView.setTextColor(Color.WHITE);
			mPlayer2Button.setBackgroundResource(R.drawable.remove_player_button);
		}
		if (mRoundPlayers.size() >= 3) {
			mPlayer3TextView.setText(mRoundPlayers.get(2).getName());
			mPlayer3TextView.setTextColor(Color.WHITE);
			mPlayer3Button.setBackgroundResource(R.drawable.remove_player_button);
		}
		if (mRoundPlayers.size() >= 4) {
			mPlayer4TextView.setText(mRoundPlayers.get(3).getName());
			mPlayer4TextView.setTextColor(Color.WHITE);
			mPlayer4Button.setBackgroundResource(R.drawable.remove_player_button);
		}
		
	}
	
	private View.OnClickListener onStartClicked = new View.OnClickListener() {
	    	@Override
			public void onClick(View arg0) {
	        	// A null intent means the hole screen can't be launched, and then nothing happens.
	        	Intent intent = HoleNavigationHelper.launchFirstHoleScreen(getApplicationContext());
	        	if (intent != null) {
	        		Intent mainIntent = MainMenuActivity.createIntent(getApplicationContext());
    	    		// CLEAR_TOP brings the main menu back and clears the screens above it. The
    	    		// hole screen is then started on top, so Back from it returns to the main
    	    		// menu.
    	    		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    		startActivity(mainIntent);
	    	    	finish();
	    	    	startActivity(intent);
					UIHelpers.safeOverridePendingTransition(RoundPlayerListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
	        	}
	        }
	    };
	    
	    private View.OnClickListener onPlayerButtonClicked = new View.OnClickListener() {
	    	@Override
			public void onClick(View view) {
	    		// Example: tapping slot 3 (tag 2) with 3 players gives 3 > 2, so it removes. With
	    		// 2 players it opens the player list to add one.
	    		mPlayerIndex = (Integer)view.getTag();
	    		if (mRoundPlayers.size() > mPlayerIndex) {
	    			removePlayer();
	    		}
	    		else {
	    			Intent intent = PlayerListActivity.createIntent(getApplicationContext());
	    			startActivity(intent);
	    		}
	        }
	    };
	    
	    /**
	     * This only asks for confirmation. The removal itself happens in onYesClicked.
	     */
	    private void removePlayer() {
	    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setPositiveButton(R.string.Yes, onYesClicked);
			alert.setNegativeButton(R.string.No, onNoClicked);
			alert.setMessage(R.string.ConfirmRemovePlayer);
			alert.setTitle(R.string.RemovePlayer);
			alert.show();
	    }
	    
	    /**
	     * Kept in a field so onPostExecute can close the working dialog.
	     */
	    DialogInterface mWorkingDialog = null;
	    
	    private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1){
	        	
	        	mWorkingDialog = UIHelpers.showWorkingDialog(RoundPlayerListActivity.this);
	        	AsyncTask<Object, Integer, Boolean> backgroundTask = new AsyncTask<Object, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Object... args0) {
                		// The removal runs off the main thread, and the returned value is not
                		// used.
                		Round.removePlayer(mPlayerIndex);
                        return false;
                    }
                    @Override
                    protected void onPostExecute(Boolean flag) {
                    	
                    	// onPostExecute runs on the UI thread. It reloads the players and then
                    	// closes the working dialog.
                    	bindScreen();
                    	
                    	mWorkingDialog.cancel();
                    	
                    }
                };
                
                backgroundTask.execute();
	        }
	    };
	    
	    private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
	        // Choosing No leaves the players unchanged, and the dialog just closes.
	        public void onClick(DialogInterface arg0, int arg1){
	        }
	    };
}
