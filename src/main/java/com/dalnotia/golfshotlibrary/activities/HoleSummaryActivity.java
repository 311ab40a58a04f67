/*
 * Shows the current hole's score summary: statistics for the hole, one score box per player, and
 * buttons to move between holes or to the GPS view. On every resume, bindScreen rebuilds the whole
 * screen from the current hole, its HoleScoreStats and the current PlayerScore list, so edits made
 * on other screens appear on return. Tapping a player's box opens ScoreSelectActivity for that
 * player's index. The activity also registers itself as a LocationListener with the shared
 * application object. It uses location fixes only to update the GPS status item of the options
 * menu, once that menu exists.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.PlayerScoreboxHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleScoreStats;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.math.BigDecimal;
import java.util.List;

public class HoleSummaryActivity extends BaseActivity implements LocationListener {
	/**
	 * Set in bindScreen on every resume; the navigation listeners rely on it for the first-hole
	 * and last-hole flags.
	 */
	private Hole mHole;
	
	private View mDefaultPlayerScoreBox;
	private TextView mFairwaysHitTextView;
	private TextView mGreensInRegulationPercentageTextView;
	private TextView mScoreAverageTextView;
	private TextView mPuttsAverageTextView;
	private LinearLayout mPlayerScoreLayout;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;
	private Button mGpsButton;
	private TextView mEditMode;
	private TextView mStableford;
	private TableLayout mStatsTableLayout;
	
	/**
	 * Kept only when createMenu succeeds, so location updates that arrive before the menu is
	 * created are ignored.
	 */
	private Menu mMenu;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, HoleSummaryActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hole_summary);

		mDefaultPlayerScoreBox = findViewById(R.id.DefaultPlayerScoreBox);
		mFairwaysHitTextView = (TextView)findViewById(R.id.FairwaysHitPercentageTextView);
		mGreensInRegulationPercentageTextView = (TextView)findViewById(R.id.GreensInRegulationPercentageTextView);
		mScoreAverageTextView = (TextView)findViewById(R.id.ScoreAverageTextView);
		mPuttsAverageTextView = (TextView)findViewById(R.id.PuttsAverageTextView);
		mPlayerScoreLayout = (LinearLayout)findViewById(R.id.PlayerScoreLayout);
		mPreviousButton = (ImageButton)findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton)findViewById(R.id.NextButton);
		mGpsButton = (Button)findViewById(R.id.GpsButton);
		mEditMode = (TextView)findViewById(R.id.EditMode);
		mStableford = (TextView)findViewById(R.id.Stableford);
		mStatsTableLayout = (TableLayout)findViewById(R.id.StatsTableLayout);
		
		mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mGpsButton.setOnClickListener(onGpsClicked);
		
		// Only the layout's built-in box gets its listener here; the boxes for the other players
		// get the same listener when bindScreen inflates them.
		mDefaultPlayerScoreBox.setOnClickListener(onItemClicked);

		mGpsButton.setVisibility(HoleNavigationHelper.isGpsOrAerialInUse() ? View.VISIBLE : View.GONE);
		mGpsButton.setText(HoleNavigationHelper.getGpsModeText());
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		//Hide statistics if the screen size is too small
		if (d.getHeight() <= 320) { 
			mStatsTableLayout.setVisibility(View.GONE);
		}
		
		// Registration here and again in onResume is matched by removals in onPause and onDestroy,
		// so updates stop whenever the screen leaves the foreground.
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);		
	}
	
	@Override
	protected void onDestroy() {
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
		
		bindScreen();
		
		EventLog.logPageView(getClass(), mHole.getHoleNumber());
	}
	
	@Override
	protected void onPause() {
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);		
		
		super.onPause();
	}
	
	private void bindScreen() {
		mHole = Hole.findCurrent();

		mEditMode.setVisibility(Round.getIsInEditMode() ? View.VISIBLE : View.INVISIBLE);
		
		if (mHole.getIsStableford()) {
			mStableford.setVisibility(View.VISIBLE);
		}
		else {			
			mStableford.setVisibility(View.INVISIBLE);			
		}
		
		HoleScoreStats stats = HoleScoreStats.find();
			
		HoleStatHelper.bindHoleStatsInfo(findViewById(R.id.RootLayout), 0);
		
		// With no stats yet, zero placeholders are shown in the same formats as real values.
		if (stats == null) {
			mFairwaysHitTextView.setText("0%");
			mGreensInRegulationPercentageTextView.setText("0%");
			mScoreAverageTextView.setText("0.0");
			mPuttsAverageTextView.setText("0.0");
		}
		else {
			// The getters are treated as fractions: 0.666 times 100 is 66.6, Math.round gives 67,
			// and the text reads 67%.
			mFairwaysHitTextView.setText(Long.toString(Math.round(stats.getFairwaysHitPercentage() * 100)) + "%");
			mGreensInRegulationPercentageTextView.setText(Long.toString(Math.round(stats.getGreensInRegulationPercentage() * 100)) + "%");
			mScoreAverageTextView.setText(getRoundedString(stats.getScoreAverage()));
			mPuttsAverageTextView.setText(getRoundedString(stats.getPuttsAverage()));
		}
	
		// Clears the boxes added on an earlier resume, so rebinding does not stack duplicates; the
		// default box sits outside this layout and is rebound in place.
		mPlayerScoreLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		List<PlayerScore> scores = PlayerScore.findCurrent();
		ViewGroup.LayoutParams layoutParams = calculateScoreBoxLayoutParams();
				
		// The first player always fills the fixed box from the layout, so the score list must hold
		// at least one entry for get(0) to succeed.
		PlayerScoreboxHelper.bindScoreBox(mDefaultPlayerScoreBox, 0, scores.get(0));
		
		// Each further player gets a new box bound with its list index, the shared click listener,
		// and the height from calculateScoreBoxLayoutParams.
		for (int i = 1; i < scores.size(); i++) {
			PlayerScore item = scores.get(i);			
			View view = inflater.inflate(R.layout.player_score_box, null);
			
			PlayerScoreboxHelper.bindScoreBox(view, i, item);
						
			view.setOnClickListener(onItemClicked);
			
			mPlayerScoreLayout.addView(view, layoutParams);
		}
	}
	
	/**
	 * Rounds half-up to one decimal, starting from the value's shortest decimal string rather than
	 * its exact binary value. 1.15 is stored as 1.1499999…, which would round to 1.1, but "1.15"
	 * rounds to 1.2. The output looks like "1.2" or "3.0".
	 */
	private String getRoundedString(double value) {
		return Double.toString(new BigDecimal(Double.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
	}	
	
	private OnClickListener onPreviousClicked = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = HoleNavigationHelper.movePrevious(getApplicationContext(), HoleNavigationHelper.STATE_SCORE, mHole.getIsFirst());
			startActivity(intent);
			
			if (HoleNavigationHelper.closeAfterMovePrevious(getApplicationContext(), HoleNavigationHelper.STATE_SCORE, mHole.getIsFirst()))
				finish();
				
			UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private OnClickListener onNextClicked = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = HoleNavigationHelper.moveNext(getApplicationContext(), HoleNavigationHelper.STATE_SCORE, mHole.getIsLast());
			startActivity(intent);
			
			if (HoleNavigationHelper.closeAfterMoveNext(getApplicationContext(), HoleNavigationHelper.STATE_SCORE, mHole.getIsLast()))
				finish();
			
			UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private OnClickListener onItemClicked = new OnClickListener() {
		public void onClick(View view) {
			// Makes the tapped box's cover view visible before the score picker is launched.
			view.findViewById(R.id.CoverView).setVisibility(View.VISIBLE);
			
			// The box's tag must hold an Integer player index, which is passed as-is to
			// ScoreSelectActivity.
			Integer playerIndex = (Integer)view.getTag();
			Intent intent = ScoreSelectActivity.createIntent(getApplicationContext(), playerIndex);
			startActivity(intent);
			UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
		
	private OnClickListener onGpsClicked = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = HoleNavigationHelper.getCorrectGpsIntent(getApplicationContext());
			startActivity(intent);

			// Unlike hole navigation, switching to the GPS view always finishes this screen.
			finish();
			
			UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private ViewGroup.LayoutParams calculateScoreBoxLayoutParams() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		// Each extra box is 11% of the display height in pixels, truncated, and spans the full
		// parent width; an 800-pixel display gives 88 pixels.
		int height = (int)(d.getHeight() * 0.11);
		
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
	}
	
	@Override
	public void onLocationChanged(Location location ) {
		// The menu may not exist yet and may lack the GPS status item, so both are checked before
		// updating.
		if (mMenu != null) {
			MenuItem menuItem = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
			if (menuItem != null)
				MenuHelper.onLocationChanged(menuItem, location);
		}
	}

	/**
	 * Provider and status changes are ignored; only location fixes are used here.
	 */
	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = MenuHelper.createMenu(menu, this.getApplicationContext(), this, Round.getTotalHoleCount());
		if (result)
			mMenu = menu;
		
		return result;
	}	

}
