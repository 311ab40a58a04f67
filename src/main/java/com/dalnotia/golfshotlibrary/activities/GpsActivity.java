/*
 * Shows the distance screen for the current hole, with a big center-of-green distance, a sorted
 * list of other targets and an optional shot-tracking mode. Location fixes arrive through the
 * shared application's listener list, and each fix is stored and followed by a full rebind through
 * bindScreen. bindScreen reloads the current hole, its par, the targets and the shot distance from
 * shared models every time. The list rows are drawn through the adapter connector callbacks
 * bindHolder and matchesFilter. In the lite build no listener is registered and the GPS views are
 * hidden.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.GpsListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Target;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GpsActivity extends BaseActivity implements LocationListener, IObjectListAdapterConnector<Target, GpsListItemViewHolder> {

	private FrameLayout mHoleFrameLayout;
	private LinearLayout mButtonsCover;
	private ListView mListView;
	private TextView mCenterOfGreenTextView;
	private TextView mCenterOfGreenSmallTextView;
	private TextView mShotDistanceTextView;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;
	private Button mGpsButton;
	private Button mScoreButton;
	private Button mDoneButton;
	private RelativeLayout mScorecardButtonsRelativeLayout;
	private TextView mHoleNumber;
	private Hole mHole;
	private TextView mAcquiringSatellites;
	private TextView mMilesTextView;
	private TextView mLongDistanceTextView;
	private View mBackgroundImageView;
	private View mBorderFrameLayout;
	private Menu mMenu;

	private Location mLastLocation;
	private Location mStartTrackingLocation;
	/**
	 * Whole-number distance from the tracking start point to the last fix, computed in bindScreen
	 * and shown in the dialog when tracking ends.
	 */
	private int mShotDistance;
	/**
	 * True between a tap on the hole frame and a tap on Done; gates the menu and the shot distance
	 * update in bindScreen.
	 */
	private boolean mIsInShotTrackingMode;
	/**
	 * Read only in onResume, so the first bind from onCreate sees false and can show the
	 * GPS-disabled text until onResume rebinds.
	 */
	private boolean mGPSEnabled;
	/**
	 * Display density, used to turn the 9 dp negative list margin into pixels.
	 */
	private float mDensity;
	private Settings mSettings;
	private View mShotTrackRelativeLayout;
	private View mDistanceToGreenRelativeLayout;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, GpsActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gps);
		
		// The lite build skips location entirely; bindScreen hides the GPS views for it.
		if (!Core.isLiteApp()) {
			GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
			mLastLocation = GolfshotGPSApplication.getSharedApplication().getLocation();
		}
		
		//get references to view items
		mCenterOfGreenTextView = (TextView) findViewById(R.id.CenterOfGreenTextView);
		mCenterOfGreenSmallTextView = (TextView) findViewById(R.id.CenterOfGreenSmallTextView);
		mShotDistanceTextView = (TextView) findViewById(R.id.ShotDistanceTextView);	
		mHoleFrameLayout = (FrameLayout) findViewById(R.id.HoleFrameLayout);
		
		mHoleNumber = (TextView) findViewById(R.id.HoleNumberTextView);
		mListView = (ListView) findViewById(R.id.TargetList);
		mPreviousButton = (ImageButton) findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton) findViewById(R.id.NextButton);
		mGpsButton = (Button) findViewById(R.id.GpsButton);
		mScoreButton = (Button) findViewById(R.id.ScoreButton);
		mDoneButton = (Button) findViewById(R.id.DoneButton);
		mShotTrackRelativeLayout = findViewById(R.id.ShotTrackRelativeLayout);
		mDistanceToGreenRelativeLayout = findViewById(R.id.DistanceToGreenRelativeLayout);
		
		mAcquiringSatellites = (TextView) findViewById(R.id.AcquiringSatellites);
		mMilesTextView = (TextView) findViewById(R.id.MilesTextView);
		mLongDistanceTextView = (TextView)findViewById(R.id.LongDistanceTextView);
		mBackgroundImageView = findViewById(R.id.BackgroundImageView);
		mBorderFrameLayout = findViewById(R.id.BorderFrameLayout);
		mButtonsCover = (LinearLayout) findViewById(R.id.ButtonsCover);
		mScorecardButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.ScorecardButtonsRelativeLayout);
		
		mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mGpsButton.setOnClickListener(onGpsClicked);
		mScoreButton.setOnClickListener(onScoreClicked);
		mDoneButton.setOnClickListener(onDoneClicked);
		mHoleFrameLayout.setOnClickListener(onTrackShotClicked);
				
		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		mDensity = metrics.density;

		// Hidden with GONE rather than INVISIBLE so the score button takes no layout space when
		// scoring is off.
		mScoreButton.setVisibility(HoleNavigationHelper.isScoringInUse() ? View.VISIBLE : View.GONE);
		
		mSettings = Settings.find();
		
		// Needs every view reference above, because bindScreen writes to them immediately.
		bindScreen();
	}
	
	private Location getLastLocation() {
		return GolfshotGPSApplication.getSharedApplication().getLocation();
	}
	
	private boolean getGPSEnabled()
	{
		return GolfshotGPSApplication.getSharedApplication().isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * The distance dialog only needs to be dismissed, so the OK handler does nothing.
	 */
	private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	private OnClickListener onPreviousClicked = new OnClickListener() {
	    public void onClick(View view) {	    	
	    	// The helper picks the target screen from the GPS state and whether this is the first
	    	// hole; the second call decides separately whether this screen closes.
	    	Intent intent = HoleNavigationHelper.movePrevious(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsFirst());	    	
	    	startActivity(intent);
	    	
	    	if (HoleNavigationHelper.closeAfterMovePrevious(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsFirst()))
	    	{
	    		finish();
	    	}

	    	// Called after startActivity and finish so the fade replaces the default transition.
	    	UIHelpers.safeOverridePendingTransition(GpsActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
	    }
	};
	
	private OnClickListener onNextClicked = new OnClickListener() {
	    public void onClick(View view) {
	    	Intent intent = HoleNavigationHelper.moveNext(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsLast());
	    	
	    	startActivity(intent);
	    	
	    	if (HoleNavigationHelper.closeAfterMoveNext(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsLast()))
	    	{
	    		finish();
	    	}
	    	
	    	UIHelpers.safeOverridePendingTransition(GpsActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
	    }
	};
	
	private OnClickListener onGpsClicked = new OnClickListener() {
	    public void onClick(View v) {	    	
	    	// When the mode can change, this screen is swapped for the aerial map and closed;
	    	// otherwise a message appears only when the hole has no aerial, and the tap does
	    	// nothing else.
	    	if (HoleNavigationHelper.canChangeGpsMode())
	    	{
	    		HoleNavigationHelper.changeGpsMode();

	    		Intent intent = AerialMapActivity.createIntent(getApplicationContext());
	    		startActivity(intent);

	    		finish();
	    		
	    		UIHelpers.safeOverridePendingTransition(GpsActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
	    	}
	    	else
	    	{
	    		if (!Round.currentHoleHasAerial()) // if it doesn't have aerial just display message here.
	    		{
	    			Core.displayMessage(Core.string(R.string.AerialNotAvailableRequest));
	    		}
	    	}
	    }
	};
	
	private OnClickListener onScoreClicked = new OnClickListener() {
	    public void onClick(View view) {
	    	Intent intent = HoleSummaryActivity.createIntent(getApplicationContext());
	    	
	    	startActivity(intent);
	    	
	    	finish();
	    	
	    	UIHelpers.safeOverridePendingTransition(GpsActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
	    }
	};
	
	private OnClickListener onTrackShotClicked = new OnClickListener() {

	    public void onClick(View v) {
	    	// Moves the list under the shot-tracking bar instead of the distance-to-green bar; the
	    	// negative bottom margin lets it overlap the buttons by 9 dp, e.g. density 2.0 gives
	    	// -18 px.
	    	RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
	    	layoutparam.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
	    	layoutparam.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
	    	layoutparam.setMargins(0, 0, 0, (int)(-9.0 * mDensity));
	    	mListView.setLayoutParams(layoutparam);
	    	mButtonsCover.setVisibility(View.VISIBLE);
	    	mScorecardButtonsRelativeLayout.setVisibility(View.INVISIBLE);
	    	
	    	// disable the menu while the Finish Shot bar is visible!
	    	disableMenu();
	    	
	    	mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
	    	mDistanceToGreenRelativeLayout.setVisibility(View.INVISIBLE);
	    	// The start point is the latest known fix; if that is null, onLocationChanged fills it
	    	// with the next fix.
	    	mStartTrackingLocation = mLastLocation;
	    	mShotDistance = 0;
	    	mIsInShotTrackingMode = true;
	    	// Rebinding here resets the shot distance text, which shows as empty until both points
	    	// exist.
	    	bindScreen();
	    }

	};
	
	private OnClickListener onDoneClicked = new OnClickListener() {

	    public void onClick(View v) {
	    	// Reverses the layout changes made when tracking started so the list sits under the
	    	// distance-to-green bar again.
	    	RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
	    	layoutparam.addRule(RelativeLayout.BELOW, R.id.DistanceToGreenRelativeLayout);
	    	layoutparam.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
	    	layoutparam.setMargins(0, 0, 0, (int)(-9.0 * mDensity));
	    	mListView.setLayoutParams(layoutparam);
	    	mButtonsCover.setVisibility(View.INVISIBLE);
	    	mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);
	    	
	    	// enable the menu when the Shot Tracking mode is exited.
	    	enableMenu();
	    	
	    	mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
	    	mDistanceToGreenRelativeLayout.setVisibility(View.VISIBLE);
	    	
	    	mIsInShotTrackingMode = false;
	    	
	    	// Shows the mShotDistance from the last bind; no rebind happens here, so a fix after
	    	// that bind is not counted.
	    	displayDistanceDialog();
	    }

	};
	
	private void disableMenu()
	{
		if (mMenu != null)
		{
			// Group 0 is disabled as a whole; this only works after onCreateOptionsMenu has stored
			// the menu.
			mMenu.setGroupEnabled(0, false);
		}
	}
	
	private void enableMenu()
	{
		if (mMenu != null)
		{
			mMenu.setGroupEnabled(0, true);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false while tracking means no menu is shown; mMenu keeps only a menu the
		// helper built successfully.
		if (mIsInShotTrackingMode)
		{
			return false;
		}
		else
		{
			if (MenuHelper.createMenu(menu, getApplicationContext(), this, Round.getTotalHoleCount()))
			{
				mMenu = menu;
				
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Settings are read again so a distance unit change made on another screen takes effect
		// here.
		mSettings = Settings.find();
		
		if (!Core.isLiteApp())
		{
			// Listener is registered again because onPause removes it; onCreate has already added
			// it once on the first start.
			GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
			mGPSEnabled = getGPSEnabled();
			
			if (!mGPSEnabled) {
				Toast.makeText(this, R.string.PleaseEnableGPS, Toast.LENGTH_LONG).show();
			}
		}
		
		bindScreen(); //TODO: Why are we binding in onCreate and onResume?
		
		// Relies on bindScreen having loaded mHole just before.
		EventLog.logPageView(getClass(), mHole.getHoleNumber());
	}
	
	@Override
	protected void onPause() {
		if (!Core.isLiteApp())
		{
			GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Removed here even in the lite build, where it was never added.
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		
		super.onDestroy();
	}
	
	private void bindScreen()
	{
		// The hole, par, targets and location are all fetched again on every bind, so each call
		// reflects the current shared state.
		mHole = Hole.findCurrent();
		
		if (!Core.isLiteApp())
		{
			HoleStats stats = HoleStats.find(0);
			
			mHoleNumber.setText(Integer.toString(mHole.getHoleNumber()));
			
			// Par 3, 4 and 5 have their own hole drawing; any other par uses the generic one.
			switch (stats.getPar())
			{
				case 3:
					mHoleFrameLayout.setBackgroundResource(R.drawable.par_3);
					break;
				case 4:
					mHoleFrameLayout.setBackgroundResource(R.drawable.par_4);
					break;
				case 5:
					mHoleFrameLayout.setBackgroundResource(R.drawable.par_5);
					break;
				default:
					mHoleFrameLayout.setBackgroundResource(R.drawable.par_other);
					break;
			};
			
			mLastLocation = getLastLocation();
			double latitude = 0;
			double longitude = 0;		

			// Only a fix from the GPS provider counts; with no fix or another provider, the
			// coordinates passed on stay 0 and the satellites notice is shown.
			if (mLastLocation != null && mLastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();
				
				mMilesTextView.setVisibility(View.INVISIBLE);
				mAcquiringSatellites.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
			}
			else
			{
				// do this no matter what the GPS state is, do a possible enable after you report the start state for consistency
				mAcquiringSatellites.setVisibility(View.VISIBLE);
				
				// The notice text depends on the value read in onResume.
				if (mGPSEnabled) {
					mAcquiringSatellites.setText(R.string.AcquiringSatellites);
				}
				else {
					mAcquiringSatellites.setText(R.string.GPSDisabled);
				}
			}
			
			List<Target> originalData = Target.findCurrent(latitude, longitude);
			// The first target in the list is always treated as the center of the green, so the
			// list must hold at least one entry.
			Target centerOfGreen = originalData.get(0);
			
			L.i(Double.toString(centerOfGreen.getDistance()));
			
			// When the center distance may be shown, both the large and the small text get the
			// same whole number, with the decimal part dropped, e.g. 152.8 becomes 152.
			if (centerOfGreen.getShowDistance()) {
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenTextView.setText(Integer.toString((int)centerOfGreen.getDistance()));
				mCenterOfGreenSmallTextView.setText(Integer.toString((int)centerOfGreen.getDistance()));
			}
			else {
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenSmallTextView.setText("");
				mCenterOfGreenTextView.setText("");
				
				// When the center distance is hidden, a long distance may still be shown, but only
				// with GPS enabled, a stored fix and a value of at least 1000.
				if (mGPSEnabled && mLastLocation != null) {
					double meters = centerOfGreen.getDistance(); //ez to reason with
					
					if (meters >= 1000) {
						mMilesTextView.setVisibility(View.VISIBLE);
						mLongDistanceTextView.setVisibility(View.VISIBLE);
						
						if (mSettings.getDistanceType() == 1) {
							// Truncates to one decimal, e.g. 1234 gives 12.34 then 12 then 1.2;
							// above 100, e.g. 150000 gives 150.0, it is formatted as a whole
							// number using the locale's grouping.
							double km = (int)((meters / 1000.0) * 10.0)/10.0;
							if (km > 100) {
								mLongDistanceTextView.setText(NumberFormat.getInstance().format((int)km));
							}
							else {
								mLongDistanceTextView.setText(Double.toString(km));
							}
							mMilesTextView.setText(R.string.KM);
						}
						else {
							// Same truncation using 1760 as the divisor, e.g. 3520 gives 2.0;
							// above 100 it becomes a locale-grouped whole number.
							double mi = (int)((meters / 1760.0) * 10.0)/10.0;
							if (mi > 100) {
								mLongDistanceTextView.setText(NumberFormat.getInstance().format((int)mi));
							}
							else {
								mLongDistanceTextView.setText(Double.toString(mi));
							}
							mMilesTextView.setText(R.string.Miles);
						}
					}
				}
			}	
			
			List<Target> data = new ArrayList<Target>();
			
			// Copies every target but the first, so the center of the green never appears in the
			// list.
			for (int i = 1 ; i < originalData.size() ; i++)
			{
				data.add(originalData.get(i));
			}
			
			// Now that we got the center out, sort the rest of that shiznit
			Collections.sort(data);
			
			// force all items after 1st disabled item (front/back edge/target) to not have visible distance
			boolean disabledItemFound = false;
			
			// The first hidden item, in sorted order, switches off the distance of every item
			// after it, e.g. shown, hidden, shown becomes shown, hidden, hidden; this changes the
			// Target objects themselves.
			for (Target item : data)
			{
				if (item.getShowDistance() == false)
				{
					disabledItemFound = true;
				}
				
				if (disabledItemFound)
				{
					item.setShowDistance(false);
				}
			}
			
			ObjectListAdapter<Target, GpsListItemViewHolder> adapter;
			
			// The adapter is made once and then reused with new data on every later bind, so
			// scroll position is kept.
			adapter = (ObjectListAdapter<Target, GpsListItemViewHolder>) mListView.getAdapter();
			
			if (adapter == null)
			{
				adapter = new ObjectListAdapter<Target, GpsListItemViewHolder>(this, data, R.layout.gps_list_item, this);
				mListView.setAdapter(adapter);
			}
			else
			{
				adapter.setData(data);
			}
			
			if (mIsInShotTrackingMode)
			{
				// With no start point or no current fix the shot distance is blank and
				// mShotDistance keeps its last value.
				if (mStartTrackingLocation == null || mLastLocation == null)
				{
					mShotDistanceTextView.setText("");
				}
				else
				{
					mShotDistance = (int)Round.measureDistance(mStartTrackingLocation.getLatitude(), mStartTrackingLocation.getLongitude(), mLastLocation .getLatitude(), mLastLocation.getLongitude());
					mShotDistanceTextView.setText(Integer.toString(mShotDistance));
				}
			}
		}
		else
		{
			// Lite build: all the location-based views are removed from the layout.
			mHoleFrameLayout.setVisibility(View.GONE);
			mAcquiringSatellites.setVisibility(View.GONE);
			mMilesTextView.setVisibility(View.GONE);
			mLongDistanceTextView.setVisibility(View.GONE);
			mCenterOfGreenTextView.setVisibility(View.GONE);
			mCenterOfGreenSmallTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mBackgroundImageView.setVisibility(View.GONE);
			mBorderFrameLayout.setVisibility(View.GONE);
		}
	}
	
	/* title, image, background, distance, font */
	public GpsListItemViewHolder bindHolder(View convertView, Target data, GpsListItemViewHolder holder, int position) {
		// A null holder means a newly inflated row, so the view lookups happen once per row view
		// and recycled rows reuse them.
		if (holder == null)
		{
			holder = new GpsListItemViewHolder();
			holder.setName((TextView) convertView.findViewById(R.id.NameTextView));
			holder.setDistance((TextView) convertView.findViewById(R.id.DistanceTextView));
			holder.setImageView((ImageView) convertView.findViewById(R.id.IconImageView));
			holder.setBackgroundLayout((RelativeLayout) convertView.findViewById(R.id.GPSListItemBackground));
		}

		// background and font color
		boolean showDistance = data.getShowDistance();
			
		holder.getName().setText(data.getName());

		if (showDistance)
		{
			holder.getDistance().setText(Integer.toString((int)data.getDistance()));
			// Hidden-distance rows get an empty distance and a translucent gray name instead of
			// white.
			holder.getName().setTextColor(Color.WHITE); // white
		}
		else {
			holder.getDistance().setText("");
			holder.getName().setTextColor(0xcccccccc); // translucent light gray
		}
		
		// Rows alternate between two greens by position, so even rows share one shade and odd rows
		// the other.
		if (position % 2 == 0)
		{
			holder.getBackgroundLayout().setBackgroundColor(0xff155212); // light green
		}
		else
		{
			holder.getBackgroundLayout().setBackgroundColor(0xff0e3b0c); // dark green
		}
		
		// image and font type
		holder.getName().setTypeface(Typeface.DEFAULT);
		
		// Type 0 clears the icon; types 2 and 3 get an edge icon and a bold name; type 4 gets the
		// target icon; each icon has a grayed version for rows whose distance is hidden.
		switch (data.getType())
		{
			case 0:
				holder.getImageView().setBackgroundDrawable(null);
				break;
			case 2:
				if (showDistance)
				{
					holder.getImageView().setBackgroundResource(R.drawable.front_edge_icon);
				}
				else
				{
					holder.getImageView().setBackgroundResource(R.drawable.front_edge_disabled_icon);
				}
				
				holder.getName().setTypeface(Typeface.DEFAULT_BOLD);
				break;
			case 3:
				if (showDistance)
				{
					holder.getImageView().setBackgroundResource(R.drawable.back_edge_icon);
				}
				else
				{
					holder.getImageView().setBackgroundResource(R.drawable.back_edge_disabled_icon);
				}

				holder.getName().setTypeface(Typeface.DEFAULT_BOLD);
				break;
			case 4:
				if (showDistance)
				{
					holder.getImageView().setBackgroundResource(R.drawable.target_icon);
				}
				else
				{
					holder.getImageView().setBackgroundResource(R.drawable.target_disabled_icon);
				}
				break;
		}
		
		return holder;
	}

	/**
	 * Always false, so no row passes a filter.
	 */
	public boolean matchesFilter(Target data, CharSequence filter) {
		// no filtering, return false
		return false;
	}
	
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		
		// Fills the tracking start point if tracking began before any fix arrived; once set, later
		// fixes do not move it.
		if (mStartTrackingLocation == null)
		{
			mStartTrackingLocation = location;
		}
		
		if (mMenu != null)
		{
			// The GPS status item is updated only when the menu was built and contains it.
			MenuItem gpsStatusMenuItem = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
					
			if (gpsStatusMenuItem != null)
			{
				MenuHelper.onLocationChanged(gpsStatusMenuItem, location);
			}
		}
				
		// Every fix causes a full rebind, which also updates the shot distance while tracking.
		bindScreen();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		// don't care about these changes
	}

	public void onProviderEnabled(String provider) {
		// don't care about these changes
	}

	public void onProviderDisabled(String provider) {
		// don't care about these changes
	}

	private void displayDistanceDialog()
	{
		AlertDialog.Builder alert =  new AlertDialog.Builder(this);
		alert.setTitle(R.string.ShotDistance);
		// The message joins the localized label with the whole-number distance, e.g. "...: 215".
		alert.setMessage(Core.string(R.string.LastShot) + ": " + mShotDistance);
		alert.setPositiveButton(R.string.Ok, onOkClicked);
		alert.show();
	}
}
