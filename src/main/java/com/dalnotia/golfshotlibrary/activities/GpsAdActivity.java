/*
 * Shows an upgrade ad screen inside the hole-by-hole flow, with previous and next hole buttons, a
 * button to the score summary and a button that opens a store listing. onCreate wires the views
 * and click listeners once. onResume reloads the current hole every time the screen returns to the
 * foreground. The navigation listeners read that hole's first and last flags, so they rely on
 * onResume having run. For every screen change, HoleNavigationHelper picks the target and decides
 * whether this screen closes, with STATE_GPSAD passed as the origin.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

public class GpsAdActivity extends BaseActivity {
	/**
	 * Reset in onResume; the previous and next listeners read it to tell HoleNavigationHelper
	 * whether this is the first or last hole.
	 */
	private Hole mHole;
	
	private TextView mViewDistances;
	private Button mGetGolfshotButton;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;
	private Button mScoreButton;
	private ImageView mGolferOverlay;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, GpsAdActivity.class);
	}	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_ad);
		
		mViewDistances = (TextView) findViewById(R.id.ViewDistancesTextView);
		mGetGolfshotButton = (Button) findViewById(R.id.GetGolfshotButton);
		mPreviousButton = (ImageButton) findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton) findViewById(R.id.NextButton);
		mScoreButton = (Button) findViewById(R.id.ScoreButton);
		mGolferOverlay = (ImageView) findViewById(R.id.GolfshotGPSADOverlay);
		
		TextViewHelper.ChaletText(mViewDistances, 1.5f);
		
		mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mScoreButton.setOnClickListener(onScoreClicked);
		mGetGolfshotButton.setOnClickListener(onGetGolfshotClicked);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		//Hide golfer icon if the screen size is too small
		if (metrics.heightPixels <= 320) {
			mGolferOverlay.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mHole = Hole.findCurrent();
		EventLog.logPageView(getClass(), mHole.getHoleNumber());
	}
		
	private OnClickListener onGetGolfshotClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_VIEW on a market: URI lets the system choose an installed store app to show
			// the listing; the upgrade event is logged only after startActivity returns.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.dalnotia.golfshotgps"));
			startActivity(i);			
			
			EventLog.logGolfshotGPSUpgrade();
		}
	};
	
	private OnClickListener onPreviousClicked = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = HoleNavigationHelper.movePrevious(getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsFirst());
			startActivity(intent);
			
			// The helper uses the origin state and the first-hole flag to decide whether this
			// screen closes or stays on the back stack under the new one.
			if (HoleNavigationHelper.closeAfterMovePrevious(getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsFirst()))
				finish();
			
			UIHelpers.safeOverridePendingTransition(GpsAdActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private OnClickListener onNextClicked = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = HoleNavigationHelper.moveNext(getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsLast());
			startActivity(intent);
			
			if (HoleNavigationHelper.closeAfterMoveNext(getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsLast()))
				finish();
			
			UIHelpers.safeOverridePendingTransition(GpsAdActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private OnClickListener onScoreClicked = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = HoleSummaryActivity.createIntent(getApplicationContext());
			startActivity(intent);
			// Finishing here keeps the ad screen off the back stack once the summary is open.
			finish();

			UIHelpers.safeOverridePendingTransition(GpsAdActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
}
