/*
 * Shows the end-of-round screen: a status line and finish button styled by whether the round is
 * complete, and one score box per player. Players' totals from PlayerScore.findTotals are matched
 * by index with the scorecard's items to fill each box. The activity is also a location listener,
 * so the GPS status item in its options menu is updated as locations arrive; it is registered in
 * onCreate and onResume and unregistered in onPause and onDestroy. Pressing the button hands the
 * round to Round.finishedFromUI.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.PlayerScoreboxHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Scorecard;
import com.dalnotia.golfshotlibrary.models.ScorecardItem;
import com.dalnotia.golfshotlibrary.models.ScorecardItemTotal;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

import java.util.List;

/**
 * Activity for finishing rounds.
 */
public class FinishRoundActivity extends BaseActivity implements LocationListener {

	private Button mFinishButton;
	private TextView mRoundStatusTextView;
	private LinearLayout mPlayerScoreLayout;
	/**
	 * Null until onCreateOptionsMenu succeeds, so location updates arriving earlier are ignored.
	 */
	private Menu mMenu;

	public static Intent createIntent(Context context) {
		return new Intent(context, FinishRoundActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.finish_round);

		mFinishButton = (Button) findViewById(R.id.FinishButton);
		mRoundStatusTextView = (TextView) findViewById(R.id.RoundStatusTextView);
		mPlayerScoreLayout = (LinearLayout) findViewById(R.id.PlayerScoreLayout);

		mFinishButton.setOnClickListener(onFinishClicked);

		// The text and colors of the round status are different based on if the round is considered to be complete.
		if (Round.getIsRoundComplete()) {

			mRoundStatusTextView.setText(R.string.RoundComplete);

			mFinishButton.setBackgroundResource(R.drawable.save_round);
			mFinishButton.setText(R.string.SaveRound);
			mFinishButton.setTextColor(0xffb32317);

		} else {

			mRoundStatusTextView.setText(R.string.RoundNotComplete);

			mFinishButton.setBackgroundResource(R.drawable.end_round_button);
			mFinishButton.setText(R.string.EndRound);
			mFinishButton.setTextColor(Color.WHITE);
		}

		TextViewHelper.ChaletText(mFinishButton, 2.0f);
		
		mFinishButton.setSingleLine(true);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Computed once and reused for every score box, so all boxes get the same height.
		ViewGroup.LayoutParams lparam = calculateScoreBoxLayoutParams();

		List<PlayerScore> playerScores = PlayerScore.findTotals();
		Scorecard scorecard = Scorecard.find();

		// Player i's totals are paired with scorecard item i, so the scorecard must hold at least
		// as many items as there are player totals or the array index throws.
		for (int i = 0; i < playerScores.size(); i++) {

			ScorecardItem scorecardItem = scorecard.getScorecardItems()[i];
			ScorecardItemTotal totalItem = scorecardItem.getTotal();
			PlayerScore item = playerScores.get(i);
			// Inflated with no parent; its layout params come from the addView call below.
			View playerScoreBoxView = inflater.inflate(R.layout.player_score_box, null);

			// The loop index is passed as the player's index within the scorecard.
			PlayerScoreboxHelper.bindScoreBox(playerScoreBoxView, i, item, totalItem);

			mPlayerScoreLayout.addView(playerScoreBoxView, lparam);
		}

		// Let the GolfshotGPSApplication know about the LocationListener so that the GPS accuracy indicator can be updated on finish screen.
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
	}

	@Override
	protected void onDestroy() {
		
		// Unregister us from the GolfshotGPSApplication so that we don't end up leaking this activity.
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu is kept only if MenuHelper built it; returning false means no options menu is
		// shown.
		if (MenuHelper.createMenu(menu, getApplicationContext(), this, Round.getTotalHoleCount())) {
			mMenu = menu;

			return true;
		}

		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onPause removes the listener, so it is added again on each resume.
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);

		// Log the page view, which will log that our layout was shown.
		EventLog.logPageView(getClass());
	}
	
	@Override
	protected void onPause() {

		// Location updates stop while the screen is not in the foreground.
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);

		super.onPause();
	}
	
	private ViewGroup.LayoutParams calculateScoreBoxLayoutParams() {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Each box is 11% of the display height, truncated: a 1920 px display gives 211 px.
		int height = (int)((double)display.getHeight() * 0.11);

		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (mMenu != null) {
			// The GPS status item is looked up by id; if the menu lacks it, the update is skipped.
			MenuItem item = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
			if (item != null) {
				MenuHelper.onLocationChanged(item, location);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

		/* ignore */
	}

	@Override
	public void onProviderEnabled(String provider) {

		/* ignore */
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		/* ignore */
	}

	private View.OnClickListener onFinishClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The same call handles both a complete and an incomplete round; only the button's
			// look differs.
			Round.finishedFromUI(FinishRoundActivity.this);
		}
	};
}
