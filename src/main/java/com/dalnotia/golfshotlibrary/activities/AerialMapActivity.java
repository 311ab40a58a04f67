/*
 * Shows aerial map tiles for the current hole, with GPS and touch-driven distance overlays, and
 * caches downloaded tiles on disk. The tiles come from a Bing or Google loader. On resume (or when
 * the scroll view reports its layout), getData builds the tile list and loadNextMap starts a
 * chain. startNextMapLoad skips tiles already on disk and otherwise starts a download that
 * processMap polls on mHandler. finishLoad then decodes the tiles into views and moves on to
 * prefetch each other hole's tiles in turn. bindScreen redraws icons, lines and distance labels
 * from MapInfo whenever the location, touch target, zoom or load state changes.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.BingMapLoader;
import com.dalnotia.golfshotlibrary.layout.GoogleMapLoader;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.IMapLoader;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Map;
import com.dalnotia.golfshotlibrary.models.MapInfo;
import com.dalnotia.golfshotlibrary.models.MapPoint;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Target;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.EncryptionHelper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.views.DistanceTextView;
import com.dalnotia.golfshotlibrary.views.FullScrollView;
import com.dalnotia.golfshotlibrary.views.GeometryView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Receives GPS fixes as a LocationListener and layout-size changes as the FullScrollView delegate;
 * both feed bindScreen and the tile-loading chain.
 */
public class AerialMapActivity extends BaseMapActivity 
	implements LocationListener, FullScrollView.IFullScrollViewDelegate {
	
	public static final boolean USE_DB_IMAGES 				= false;
	public static final boolean ENCRYPT_DB_IMAGES 			= false;
	/**
	 * When true, getImageName stores each tile under a hash of its map name rather than the raw
	 * name.
	 */
	public static final boolean HASH_IMAGE_NAME 			= true;
	private int mWidthPixels;										//width of display
	private int mMapSize; 											//width and height of bitmap, 1.5 times the display width
	/**
	 * Milliseconds between processMap polls and between chained loading steps.
	 */
	private static final int DELAY_TIME						= 100;
	/**
	 * Milliseconds to wait before the first download of this activity's life, set up by
	 * startNextMapLoad.
	 */
	private static final int INITIAL_DELAY_TIME 			= 1000;
	/**
	 * Static, so it is created once and shared by every instance: a display-width square RGB_565
	 * bitmap handed to whichever map loader is built.
	 */
	private static Bitmap mWorkingBitmap;
	
	
	private LinearLayout mButtonsCover;
	private int mShotDistance;
	private View mShotTrackRelativeLayout;
	private FullScrollView mFullScrollView;
	private Button mZoomButton;
	private Button mDoneButton;
	private int mTouchDownX;
	private int mTouchDownY;
	/**
	 * True between a tap on the hole bubble and the Done button; hides the options menu and makes
	 * bindScreen compute mShotDistance.
	 */
	private boolean mIsInShotTrackingMode;
	/**
	 * Set by a long press and cleared on finger up; while set, finger moves drag the target point.
	 */
	private boolean mIsInLongPressMode;
	private TextView mCenterOfGreenTextView;
	private TextView mCenterOfGreenSmallTextView;
	private TextView mShotDistanceTextView;
	private View mDistanceToGreenRelativeLayout;
	private FrameLayout mMapViewContainer;
	private List<Map> mMaps;
	private double mDensity;

	private IMapLoader mMapLoader;
	private MapInfo mMapInfo;
	
	private TextView mAcquiringSatellites;
	private TextView mMilesTextView;
	private TextView mLongDistanceTextView;
	private Menu mMenu;
	private ImageView mTempImageView;
	private boolean mTempImageShowing;
	private Settings mSettings;
	private ViewGroup mScorecardButtonsRelativeLayout;

	
	private boolean mIsMapLoaded;
	/**
	 * Zero-based hole whose tiles are being fetched; differs from the shown hole while finishLoad
	 * prefetches other holes.
	 */
	private int mCurrentLoadingMapsForHoleIndex;
	private int mZoomLevel;
	private boolean mIsZoomedIn;
	private boolean mHasStartedLoadingMaps;
	/**
	 * Holes whose loading has finished; prefetching stops once this reaches the round's total hole
	 * count.
	 */
	private int mMapHolesProcessed;
	/**
	 * Touch-chosen target in unzoomed map coordinates, -1 until a long press; passed to
	 * MapInfo.findCurrent by getData.
	 */
	private int mX = -1;
	private int mY = -1;
	private boolean mGPSEnabled;
	/**
	 * While true, bindScreen shows the user-to-target distance from MapInfo instead of the GPS
	 * distance to the first Target.
	 */
	private boolean mTouchMode;
	private MapPoint mTarget;
	private Location mStartTrackingLocation;
	private Location mLastLocation;
	private boolean mIsClosing;
	/**
	 * Result codes passed to loadNextMap and finishLoad; only LAST_LOAD_COMPLETE continues to the
	 * next tile or displays tiles.
	 */
	private static final int LAST_LOAD_ERROR = 0;
	private static final int LAST_LOAD_TIMEOUT = 1;
	private static final int LAST_LOAD_COMPLETE = 2;
	/**
	 * Index into mMaps of the tile being handled; -1 means none yet, because startNextMapLoad
	 * pre-increments it.
	 */
	private int mCurrentMapItemIndex = -1;
	/**
	 * Decoded tile bitmaps, kept so _onPause can recycle them after removing their views.
	 */
	private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	private Hole mHole;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;
	private Button mAerialButton;
	private Button mScoreButton;
	private HoleStats mHoleStats;
	private ProgressBar mProgressView;
	private FrameLayout mHoleFrameLayout;
	private ViewGroup mMapImageView;
	private ViewGroup mOverlaysView;
	private TextView mHoleNumber;
	private TextView mLoadingMapTextView;
	private TextView mErrorLoadingTextView;
	private ImageView mGoogleMapLogoImageView;
	private ImageView mBingMapLogoImageView;
	private MapView mMapView;
	private boolean mIsUsingBing;
	
	private Handler mHandler = new Handler();
	/**
	 * Allows one re-download when cached tiles cannot be read or decoded, before the error text is
	 * shown.
	 */
	private boolean mReloadAttempt = false;
		
	public static Intent createIntent(Context context) {
        return new Intent(context, AerialMapActivity.class);
    }
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aerial_map);
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
		mLastLocation = GolfshotGPSApplication.getSharedApplication().getLocation();
		
		mCenterOfGreenTextView = (TextView)findViewById(R.id.CenterOfGreenTextView);
		mCenterOfGreenSmallTextView = (TextView)findViewById(R.id.CenterOfGreenSmallTextView);
		mShotDistanceTextView = (TextView)findViewById(R.id.ShotDistanceTextView);
		mHoleFrameLayout = (FrameLayout)findViewById(R.id.HoleFrameLayout);
		mHoleNumber =(TextView)findViewById(R.id.HoleNumberTextView);
		mLoadingMapTextView = (TextView)findViewById(R.id.LoadingMapTextView);
		mErrorLoadingTextView = (TextView)findViewById(R.id.ErrorLoadingTextView);
		mProgressView = (ProgressBar)findViewById(R.id.ProgressView);
		mGoogleMapLogoImageView = (ImageView)findViewById(R.id.GoogleMapLogoImageView);
		mBingMapLogoImageView = (ImageView)findViewById(R.id.BingMapLogoImageView);
		mPreviousButton = (ImageButton)findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton)findViewById(R.id.NextButton);
		mAerialButton = (Button)findViewById(R.id.AerialButton);
		mScoreButton = (Button)findViewById(R.id.ScoreButton);
		mMapImageView = (ViewGroup)findViewById(R.id.MapImageView);
		mOverlaysView = (ViewGroup)findViewById(R.id.OverlaysView);
		mMapViewContainer = (FrameLayout)findViewById(R.id.MapViewContainer);
        mFullScrollView = (FullScrollView)findViewById(R.id.FullScrollView);
        mZoomButton = (Button)findViewById(R.id.ZoomButton);
        mDoneButton = (Button)findViewById(R.id.DoneButton);
        mShotTrackRelativeLayout = findViewById(R.id.ShotTrackRelativeLayout);
        mDistanceToGreenRelativeLayout = findViewById(R.id.DistanceToGreenRelativeLayout);
        mAcquiringSatellites = (TextView)findViewById(R.id.AcquiringSatellites);
        mMilesTextView = (TextView)findViewById(R.id.MilesTextView);
        mLongDistanceTextView = (TextView)findViewById(R.id.LongDistanceTextView);
        mTempImageView = (ImageView)findViewById(R.id.TempImageView);
        mScorecardButtonsRelativeLayout = (ViewGroup)findViewById(R.id.ScorecardButtonsRelativeLayout);
        mButtonsCover = (LinearLayout)findViewById(R.id.ButtonsCover);
        
        mErrorLoadingTextView.setText("\n" + Core.string(R.string.AerialNotAvailable) + "\n\n" + Core.string(R.string.MustHaveNetworkConnection));
        mErrorLoadingTextView.setVisibility(View.GONE);
        
        //Buttons
        mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mAerialButton.setOnClickListener(onAerialClicked);
		mScoreButton.setOnClickListener(onScoreClicked);
        mDoneButton.setOnClickListener(onDoneClicked);
        mHoleFrameLayout.setOnClickListener(onTrackShotClicked);

        mScoreButton.setVisibility(HoleNavigationHelper.isScoringInUse() ? View.VISIBLE : View.GONE);
		
		mZoomButton.setOnClickListener(onZoomClicked);
		mFullScrollView.setOnTouchListener(onTouch);
		mMapImageView.setOnTouchListener(onMapTouch);
		mMapImageView.setOnLongClickListener(onLongTouch);
		mFullScrollView.setDelegate(this);
		
		mMaps = new ArrayList<Map>();
		
		// Tiles are display-width squares: a 1080-pixel-wide screen gives mMapSize 1620 and tiles
		// of 1620 / 1.5 = 1080.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        mDensity = metrics.density;
        mWidthPixels =  metrics.widthPixels;
        
        mMapSize = (int) (1.5 * metrics.widthPixels) ;
        
        if (mWorkingBitmap == null) {
        	mWorkingBitmap = Bitmap.createBitmap((int) (mMapSize / 1.5f), (int) (mMapSize / 1.5f), Bitmap.Config.RGB_565);
        }
        
        String source = Round.getAerialSource();
		// Any of three source names selects Bing; a null or any other source falls back to a
		// Google MapView loader.
		mIsUsingBing = source != null && (
				source.equals("Virtual Earth")
			||  source.equals("VirtualEarth")
			||	source.equals("Bing")
		);
        
		if (mIsUsingBing) {
			mMapLoader = new BingMapLoader(mMapSize, mWorkingBitmap);
		} else {
	    	String mapKey = Constants.GOOGLE_MAP_KEY;
	    	mMapView = new MapView(this, mapKey);
	    	// The Google MapView is inserted at index 0 of its container at mMapSize square, so it
	    	// sits beneath the container's other children.
	    	mMapViewContainer.addView(mMapView, 0, new ViewGroup.LayoutParams(mMapSize, mMapSize));
			mMapLoader = new GoogleMapLoader(mMapView, mMapSize, mWorkingBitmap);
		}
		
		// Tile zoom level 18, raised to 19 only for Bing on screens of density exactly 1.5.
		mZoomLevel = 18;

		if (metrics.density == 1.5 && mIsUsingBing)
			mZoomLevel = 19;
        
		mHole = Hole.findCurrent();
		mHoleStats = HoleStats.find(0);
		// Holes of par 3 or less start in the zoomed-in view.
		mIsZoomedIn = mHoleStats.getPar() <= 3;
		
		// Deletes cached tiles not read or written in the last seven days.
		clearMapFileCache();
	    
		// Tiles are only listed once the scroll view has a nonzero height; layoutChanged repeats
		// this and starts loading after layout.
		getData(true);
		
		bindOnce();
		bindScreen();

	}

	/**
	 * Menu group 0 is turned off while a shot is being tracked and back on by the Done button.
	 */
	private void disableMenu() {
		if (mMenu != null)
		{
			mMenu.setGroupEnabled(0, false);
		}
	}
	
	private void enableMenu() {
		if (mMenu != null)
		{
			mMenu.setGroupEnabled(0, true);
		}
	}	
	
	/**
	 * Called to notify that the layout size has changed.
	 */
	public void layoutChanged(FullScrollView view) {
		// The scroll view height is now known, so the tile list can be built and the loading chain
		// started.
		getData(true);
		loadNextMap();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu during shot tracking.
		if (mIsInShotTrackingMode)
			return false;
		if (MenuHelper.createMenu(menu, getApplicationContext(), this, Round.getTotalHoleCount()))
		{
			mMenu = menu;
			return true;
		}
		return false;
	}	

	private boolean getGPSEnabled() {
		return GolfshotGPSApplication.getSharedApplication().isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Clears touch mode and schedules a second reset after five seconds. Re-adds the overlays view
	 * that _onPause detached with removeAllViews. Restarts loading from the shown hole with the
	 * tile index at -1, so the first tile is requested again; the chain starts only if the tile
	 * list is not empty.
	 */
	private void _onResume() {
		mTouchMode = false;
		mHandler.postDelayed(unsetTouchMode, 5 * DateUtils.SECOND_IN_MILLIS);
		if (mOverlaysView.getParent() == null) {
			mMapImageView.addView(mOverlaysView);
		}
		mSettings = Settings.find();
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
		boolean gpsEnabled = getGPSEnabled();
		mGPSEnabled = gpsEnabled;
		if (!gpsEnabled) 
			Toast.makeText(this, R.string.PleaseEnableGPS, Toast.LENGTH_LONG).show();
		
		bindScreen();
		mCurrentLoadingMapsForHoleIndex = mHole.getHoleNumber() - 1;
		mCurrentMapItemIndex = -1;
		
		EventLog.logPageView(getClass(), mHole.getHoleNumber());
		
		getData(true);
		if (mMaps.size() > 0) {
			loadNextMap();
		}
	}
	
	private Location getLastLocation() {
		return GolfshotGPSApplication.getSharedApplication().getLocation();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared before _onResume so processMap polling and bindScreen's overlay drawing run
		// again.
		mIsClosing = false;
		_onResume();
		hideTempImageView();
	}

	private void _onPause() {
		// Snapshot the current map first so the screen does not go blank once tile views are
		// removed below.
		showTempImageView();
    	mCurrentMapItemIndex = -1;
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		mMapImageView.removeAllViews();
		for (Bitmap bmp : mBitmaps) {
			bmp.recycle();
		}
		mBitmaps.clear();
	}
	
	@Override
	protected void onPause()
	{
		// Set before anything else so processMap stops polling and bindScreen skips overlays while
		// the activity goes away.
		mIsClosing = true;
		super.onPause();
		_onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		// The first fix after start becomes the shot-tracking start point if none was captured
		// when tracking began.
		if (mStartTrackingLocation == null) {
			mStartTrackingLocation = location;
		}
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
			if (item != null)
				MenuHelper.onLocationChanged(item, location);
		}
		bindScreen();
	}

	public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
	
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	private void clearMapFileCache()
	{
		clearMapFileCache(false);
	}
	
	/**
	 * With overrideDays every entry in the cache folder is deleted; otherwise only files whose
	 * last-modified time is over seven days old. readMapDataFromDisk refreshes that time, so tiles
	 * that are read stay cached.
	 */
	private void clearMapFileCache(boolean overrideDays)
	{
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000, which still fits in an int before widening to
		// long.
		final long sevenDaysInMiliseconds = 7 * 24 * 60 * 60 * 1000;

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		long currentTime = calendar.getTimeInMillis();	
		
		File file = new File(Constants.ROUNDMEMORY_PATH);
		// list returns null when the folder is missing, in which case nothing is deleted.
		String[] files = file.list();

		if (files != null)
		{
			for (String item : files)
			{
				file = new File(Constants.ROUNDMEMORY_PATH + item);
				if (overrideDays || (file.isFile() && ((currentTime - file.lastModified()) > sevenDaysInMiliseconds)))
				{
					file.delete();
				}
			}
		}
	}

	/**
	 * Without a fix, latitude and longitude stay 0. MapInfo is rebuilt on every call from the
	 * current zoom, tile size, location and touch point mX/mY. The tile list is replaced only when
	 * getMaps is set and the scroll view has been laid out.
	 */
	private void getData(boolean getMaps) {
		double longitude = 0;
		double latitude = 0;
		
		if (mLastLocation != null) {
			latitude = mLastLocation.getLatitude();
			longitude = mLastLocation.getLongitude();
		}
		int h = mFullScrollView.getHeight();
		mMapInfo = MapInfo.findCurrent(mZoomLevel, (int)(mMapSize / 1.5), (int)(mMapSize / 1.5), mDensity, latitude, longitude, mX, mY);
		if (getMaps && h > 0) {
			mMaps = Map.findCurrent(mCurrentLoadingMapsForHoleIndex, mZoomLevel, (int)(mMapSize / 1.5), (int)(mMapSize / 1.5), mFullScrollView.getHeight(), mDensity);	
		}
	}

	// Executes once during the screen lifetime.
	private void bindOnce()
	{
		mHoleNumber.setText(Integer.toString(mHole.getHoleNumber()));
		// Bubble
		switch(mHoleStats.getPar()) {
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
		}
	}
	
	// Refreshes the map overlays and the distance labels.
	private void bindScreen() {
		
		// Zoomed-in tiles are drawn at twice their size, so every map-point coordinate is
		// multiplied by 2 to stay over the right spot.
		int multiplier = 1;
		
		if (mIsMapLoaded && !mIsClosing) {
			if (mIsZoomedIn) {
				mZoomButton.setBackgroundResource(R.drawable.zoom_out_icon);
				multiplier = 2;
			} else {
				mZoomButton.setBackgroundResource(R.drawable.zoom_in_icon);
				multiplier = 1;
			}
			// Overlays are rebuilt from scratch on each call, sized to the current map image view.
			mOverlaysView.removeAllViews();
			int width = mMapImageView.getWidth();
			int height = mMapImageView.getHeight();
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);
			mOverlaysView.setLayoutParams(lp2);
		
			// Refreshes map points from the latest location and touch point without refetching the
			// tile list.
			getData(false);
			
			MapPoint user = null;
			MapPoint hole = null;
			for (int i = 0; i < mMapInfo.getMapPoints().size(); i++) {
				MapPoint mp = mMapInfo.getMapPoints().get(i);
				// Type 0 points get layup icons at once; types 1, 2 and 3 are kept as the user,
				// target and hole points for the lines and icons below.
				switch (mp.getType()) {
				case 0:
					addMapPointIcon(mp, 12, R.drawable.layup_icon, multiplier);
					break;
				case 1:
					user = mp;
					break;
				case 2:
					mTarget = mp;
					break;
				case 3:
					hole = mp;
					break;
				}
			}
			
			// The user-to-target line and label appear only when that distance exceeds 40 and the
			// green-to-target distance is above 0; the hole-to-target ones need green-to-target
			// above 40.
			if (mMapInfo.getDistanceUserToTarget() > 40 && mMapInfo.getDistanceGreenToTarget() > 0) {
				GeometryView line = new GeometryView(this, user.getX() * multiplier, user.getY() * multiplier, mTarget.getX() * multiplier, mTarget.getY() * multiplier, (int)(18 * mDensity));
				mOverlaysView.addView(line);
			}
			if (mMapInfo.getDistanceGreenToTarget() > 40) {
				GeometryView line2 = new GeometryView(this, hole.getX() * multiplier, hole.getY() * multiplier, mTarget.getX() * multiplier, mTarget.getY() * multiplier, (int)(18 * mDensity));
				mOverlaysView.addView(line2);
			}
			if (mMapInfo.getDistanceUserToTarget() > 40 && mMapInfo.getDistanceGreenToTarget() > 0) {
				addDistanceTextLabel(mMapInfo.getDistanceUserToTarget(), mTarget, 15, multiplier);
			}
			if (mMapInfo.getDistanceGreenToTarget() > 40) {
				addDistanceTextLabel(mMapInfo.getDistanceGreenToTarget(), mTarget, -90, multiplier); 
			}

			// Target and user icons are added last so they draw above the lines and labels.
			addMapPointIcon(mTarget, 48, R.drawable.location_target_icon, multiplier);
			addMapPointIcon(user, 16, R.drawable.user_location_icon, multiplier);
		}
		
		
		// All distance labels are reset first, then only the branch below that applies fills them
		// in.
		mAcquiringSatellites.setVisibility(View.INVISIBLE);	
		mMilesTextView.setVisibility(View.INVISIBLE);
		mLongDistanceTextView.setVisibility(View.INVISIBLE);
		mCenterOfGreenTextView.setText("");
		mCenterOfGreenSmallTextView.setText("");
		
		
		// Outside touch mode the big number is the GPS distance to the first Target; a missing fix
		// shows either the acquiring-satellites text or the GPS-disabled text.
		if (!mTouchMode) {
			mLastLocation = getLastLocation();
			double longitude = 0;
			double latitude = 0;
			if (mLastLocation != null) {
				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();
				mAcquiringSatellites.setVisibility(View.INVISIBLE);	

				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
			} else {
				mAcquiringSatellites.setVisibility(View.VISIBLE);	
				if (mGPSEnabled)
					mAcquiringSatellites.setText(R.string.AcquiringSatellites);	
				else
					mAcquiringSatellites.setText(R.string.GPSDisabled);
					
			}
			List<Target> targets = Target.findCurrent(latitude, longitude);
			Target target = targets.get(0); 
			L.i(Double.toString(target.getDistance()));
			// When getShowDistance is false, the green labels are blank and a long distance may
			// show instead.
			if (target.getShowDistance()) {
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenTextView.setText(Integer.toString((int)target.getDistance()));
				mCenterOfGreenSmallTextView.setText(Integer.toString((int)target.getDistance()));
			} else {
				//far away: show the distance in kilometers or miles
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenSmallTextView.setText("");
				mCenterOfGreenTextView.setText("");
				
				if (mGPSEnabled){
					if (mLastLocation != null) {
						// The long-distance labels appear only with GPS on, a fix present and a
						// distance of at least 1000.
						if (target.getDistance() >= 1000) {
							mMilesTextView.setVisibility(View.VISIBLE);
							mLongDistanceTextView.setVisibility(View.VISIBLE);
							if (mSettings.getDistanceType() == 1) {
								// Truncated to one decimal, for example 12345 gives 12.345, then
								// 123, then 12.3; above 100 the whole number is shown through the
								// locale's NumberFormat.
								double kilometers = (int)((target.getDistance() / 1000) * 10) / 10.0;
								if (kilometers > 100) {
									mLongDistanceTextView.setText(NumberFormat.getInstance().format((int)kilometers) + "");
								} else {
									mLongDistanceTextView.setText(kilometers + "");
								}
								mMilesTextView.setText(R.string.KM);
							} else {
								// Same truncation by 1760 for miles: 250000 gives 142.04, then
								// 1420, then 142.0, which is over 100, so "142" is shown.
								double miles = (int)((target.getDistance() / 1760) * 10) / 10.0;
								if (miles > 100) {
									mLongDistanceTextView.setText(NumberFormat.getInstance().format((int)miles) + "");
								} else {
									mLongDistanceTextView.setText(miles + "");
								}
								mMilesTextView.setText(R.string.Miles);
							}
						}
					}
				}
			}
		} else {	
			// In touch mode the label is blank when MapInfo has no distance to green, and
			// otherwise shows the user-to-target distance of the touched point.
			if (mMapInfo.getDistanceToGreen() == 0) {
				mCenterOfGreenTextView.setText("");
				mCenterOfGreenSmallTextView.setText("");
			} else {
				mCenterOfGreenTextView.setText(Integer.toString((int)mMapInfo.getDistanceUserToTarget()));
				mCenterOfGreenSmallTextView.setText(Integer.toString((int)mMapInfo.getDistanceUserToTarget()));
			}
		}
		
		if (mIsInShotTrackingMode) {
			// Straight-line distance from where tracking started to the latest fix, blank until
			// both locations exist.
			if (mStartTrackingLocation != null && mLastLocation != null) {
				mShotDistance = (int)Round.measureDistance(mStartTrackingLocation.getLatitude(), mStartTrackingLocation.getLongitude(), mLastLocation.getLatitude(), mLastLocation.getLongitude());
				mShotDistanceTextView.setText(Integer.toString(mShotDistance));
			} else {
				mShotDistanceTextView.setText("");
			}
		}
	}

	
	/**
	 * The label goes 45 density units right of the point, or 100 to the left when the point is in
	 * the right half of the screen. The y argument is a vertical offset in density units. For
	 * example, a point at x 300 on a 1080-pixel screen at density 2, unzoomed, gets x = 300 + 90 =
	 * 390, and a y argument of 15 adds 30 pixels.
	 */
	private void addDistanceTextLabel(double distance, MapPoint mp, int y, int multiplier) {
		
		int xOffset = 45;
		if (mp.getX() > mWidthPixels / 2) {
			xOffset = -100;
		}
		int x = mp.getX() * multiplier + (int)(xOffset * mDensity);
		y = mp.getY() * multiplier + (int)(y * mDensity);
		
		DistanceTextView distanceText = new DistanceTextView(this, Integer.toString((int)distance), (float)(42 * mDensity), (float)(5 * mDensity));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(x, y, 0, 0);
		mOverlaysView.addView(distanceText, lp);
	}

	/**
	 * Centers the icon on the point by subtracting half of iconSize in pixels. For example, size
	 * 48 at density 2 gives offset 48, so point (200, 300) zoomed (multiplier 2) gets margins 352
	 * and 552.
	 */
	private void addMapPointIcon(MapPoint mp, float iconSize, int icon, int multiplier) {
		int offset = (int)(iconSize * mDensity / 2.0);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		iv.setImageResource(icon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(mp.getX() * multiplier - offset, mp.getY() * multiplier - offset, 0, 0);
		mOverlaysView.addView(iv, lp);
	}
	
	/**
	 * Wipes the whole tile cache, then relaunches this screen with its own intent so every tile is
	 * downloaded again.
	 */
	public void reloadAllAerialImages() {
		clearMapFileCache(true);
		
		startActivity(getIntent());
		finish();
        UIHelpers.safeOverridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void reloadThisHoleAerialImage() {
	}

	/**
	 * Overwrites any existing file; a write failure propagates to the caller after the stream is
	 * closed.
	 */
	public static void writeMapDataToDisk(String destinationAbsolutePath, byte[] data) throws Exception {
		// Closed when the write fails too.
		try (FileOutputStream out = new FileOutputStream(destinationAbsolutePath)) {
			out.write(data);
		}
	}
	
	/**
	 * Returns null on any failure, which displayMapTiles treats as a broken cache entry. A
	 * successful read also touches the file's last-modified time so the seven-day cleanup keeps
	 * it.
	 */
	public static byte[] readMapDataFromDisk(String imageName) {
		byte[] data = null;
		try (FileInputStream in = new FileInputStream(imageName))
		{
			data = new byte[in.available()];
			in.read(data);
			File file = new File(imageName);
			file.setLastModified(new Date().getTime());
		} catch(Exception ex) {
			L.i("readMapDataFromDisk failed - " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
		
		return data;
	}
	
	private boolean doesImageExistOnDisk(String imageName) {
		L.i("looking for image : " + imageName);
		File file = new File(imageName);
		// Zero-length files count as missing, so they are downloaded again.
		if (file.exists() && file.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * These runnables are posted on mHandler, so loading and redraws run on the thread that
	 * created the activity.
	 */
	private Runnable onStartLoadingMap = new Runnable() {
		public void run() {
			loadNextMap();
		}
	};
		
	private Runnable onFinishLoad = new Runnable() {
		public void run() {
			bindScreen();
		}
	};

	private Runnable onScrollToTarget = new Runnable() {
		public void run() {
			_onScrollToTargetRunMethod();
		}
	};

	/**
	 * Polls the loader every DELAY_TIME until the tile arrives or the loader reports it has
	 * expired. A finished tile is saved under its cache name before the chain moves on; any
	 * exception ends the hole with an error result.
	 */
	private Runnable processMap = new Runnable() {
		@Override
		public void run() {
			try {
				if (!mIsClosing) {
					if (!mMapLoader.isMapLoaded()) {
						if (mMapLoader.hasExpired()) {
							loadNextMap(LAST_LOAD_TIMEOUT);
						} else {
							mHandler.postDelayed(processMap, DELAY_TIME);
						}
					} else {
						// Guards the get below in case the tile list was replaced with a shorter
						// one during the download.
						if (mMaps.size() > mCurrentMapItemIndex) {
							Map map = mMaps.get(mCurrentMapItemIndex);
							String name = getImageName(mCurrentMapItemIndex);
							mMapLoader.saveMap(name, map);
							loadNextMap(LAST_LOAD_COMPLETE);
						}
					}
				}
			} catch (Exception ex) {
				loadNextMap(LAST_LOAD_ERROR);
			}
		}
	};

	/**
	 * Pre-increments the tile index. A tile already on disk goes straight on to the next one. The
	 * first missing tile of this activity's life is postponed by INITIAL_DELAY_TIME and the index
	 * is stepped back so the same tile is retried. Later missing tiles are downloaded and polled
	 * by processMap.
	 */
	private void startNextMapLoad(int lastMapLoad) {
		
		if (mMaps.size() > 0) {
			Map item = mMaps.get(++mCurrentMapItemIndex);
			String imageName = getImageName(mCurrentMapItemIndex);
			if (doesImageExistOnDisk(imageName)) {
				loadNextMap();
			} else if (!mHasStartedLoadingMaps) {		
				mCurrentMapItemIndex--;
				mHasStartedLoadingMaps = true;
	    		L.i("startNextMapLoad::onStartLoadinMap");
				mHandler.postDelayed(onStartLoadingMap, INITIAL_DELAY_TIME);
			} else {
				mMapLoader.startMapLoad(item);
				mHandler.postDelayed(processMap, DELAY_TIME);
			}
		}
	}

	/**
	 * Only the hole being shown displays tiles or the error text; results for prefetched holes are
	 * ignored here. In both cases the chain moves on to the next hole.
	 */
	private void finishLoad(int lastMapLoad) {
		if (mCurrentLoadingMapsForHoleIndex == mHole.getHoleNumber() - 1) { //dont let other page loads finish out of order
			boolean error = true;
			if (lastMapLoad == LAST_LOAD_COMPLETE) {
				if (displayMapTiles()) {  //if we fail to read files... need to reload.
					mReloadAttempt = false;
					error = false;
					setTileZoom();
					mHandler.post(onFinishLoad); 
					mHandler.postDelayed(onScrollToTarget, DELAY_TIME);
				} else if (!mReloadAttempt) {
					mReloadAttempt = true;
					mCurrentMapItemIndex = -1;
					mHandler.postDelayed(onStartLoadingMap, DELAY_TIME);
					return;
				}
			} 
			
			if (error) {
				mReloadAttempt = false;
				mLoadingMapTextView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				mErrorLoadingTextView.setVisibility(View.VISIBLE);
				mHandler.post(onFinishLoad);
			}

		}
		
		// Prefetch moves round the holes with wrap-around: with 18 holes, after index 17 it goes
		// back to 0. It stops once as many holes as the round has have been processed.
		int holeCount = Round.getTotalHoleCount();
		mMapHolesProcessed++;
		if (mMapHolesProcessed < holeCount) {
			mCurrentLoadingMapsForHoleIndex++;
			if (mCurrentLoadingMapsForHoleIndex >= holeCount)
				mCurrentLoadingMapsForHoleIndex = 0;
			getData(true);
			mCurrentMapItemIndex = -1;
			mHandler.postDelayed(onStartLoadingMap, DELAY_TIME);
		}
		mHandler.postDelayed(onFinishLoad, DELAY_TIME);
	}

	/**
	 * Reads and decodes each cached tile in list order into an ImageView placed at the tile's
	 * offset. A missing or undecodable file is deleted and false returned, so finishLoad downloads
	 * it again.
	 */
	private boolean displayMapTiles() {
		//showImages
		for (int i = 0; i < mMaps.size(); i++) {
			Map item = mMaps.get(i);
			String imageName = getImageName(i);
			byte[] tile = readMapDataFromDisk(imageName);
			if (tile == null) {
				File file = new File(imageName);
				file.delete();
				return false;
			}
			
			BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
			bmfOptions.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeByteArray (tile, 0, tile.length, bmfOptions);
			if (bitmap == null) {
				File file = new File(imageName);
				file.delete();
				return false;
			}
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(bitmap);
			iv.setScaleType(ImageView.ScaleType.MATRIX);
			// The Map tag lets setTileZoom find each view's zoom level and offsets.
			iv.setTag(item);
			mBitmaps.add(bitmap);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidthPixels, mWidthPixels);
			lp.setMargins(item.getX(), item.getY(), 0, 0);
			// Inserted at index 0 so tiles stay beneath the overlays view.
			mMapImageView.addView(iv, 0, lp);
		}
		mLoadingMapTextView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.GONE);
		mZoomButton.setVisibility(View.VISIBLE);
		// From now on bindScreen draws overlays.
		mIsMapLoaded = true;
		mHandler.postDelayed(onScrollToTarget, DELAY_TIME); 	
		 
		if (mIsUsingBing)
			mBingMapLogoImageView.setVisibility(View.VISIBLE);
		else
			mGoogleMapLogoImageView.setVisibility(View.VISIBLE);
		
		return true;
	}
	
	/**
	 * Zoomed in, every tile is shown, and tiles at the current zoom level get a 2x matrix, doubled
	 * size and a doubled top margin. Zoomed out, only tiles at the current zoom level are shown,
	 * at their plain size and offsets. The overlays view is resized to match either way.
	 */
	private void setTileZoom() {
		
		int count = mMapImageView.getChildCount();
		
		int width = mWidthPixels;
		if (mIsZoomedIn)
			width *= 2;
		
		for (int i = 0; i < count; i++) {
			// The exact class test skips the overlays view and any other non-ImageView child.
			if (mMapImageView.getChildAt(i).getClass() == ImageView.class) {
				ImageView iv = (ImageView)mMapImageView.getChildAt(i);
				Map item = (Map)iv.getTag();
				if (mIsZoomedIn) {
					iv.setVisibility(View.VISIBLE);
					if (item.getZoom() == mZoomLevel) {
						Matrix matrix = new Matrix();
						matrix.setScale(2,2);
						iv.setImageMatrix(matrix);
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
						lp.setMargins(item.getX(), item.getY() * 2, 0, 0);
						iv.setLayoutParams(lp);
					}
				} else {
					iv.setVisibility(item.getZoom() == mZoomLevel ? View.VISIBLE : View.GONE);
					iv.setImageMatrix(null);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
					lp.setMargins(item.getX(), item.getY(), 0, 0);
					iv.setLayoutParams(lp);
				}
			}
		}
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, width);
		mOverlaysView.setLayoutParams(lp2);
		mScoreButton.requestLayout();
	}
	
	/**
	 * Builds the cache path from the tile's name, hashed when HASH_IMAGE_NAME is set; an index
	 * past the list gives an empty string.
	 */
	private String getImageName(int mapIndex) {
		if (mMaps.size() > mapIndex) {
			String name = mMaps.get(mapIndex).getName();
			
			if (HASH_IMAGE_NAME) {
				name = EncryptionHelper.hash(name);
			}
			return Constants.ROUNDMEMORY_PATH + name;
		}
		return "";
	}

	private void loadNextMap() {
		loadNextMap(LAST_LOAD_COMPLETE);
	}

	/**
	 * After a completed tile, loads the next one, or finishes the hole once the last index is
	 * reached; timeouts and errors finish at once.
	 */
	private void loadNextMap(int lastLoadResult) {
		
		if (lastLoadResult == LAST_LOAD_COMPLETE) {
			if (mCurrentMapItemIndex < mMaps.size() - 1) {
				L.i("more maps needed");
				startNextMapLoad(lastLoadResult);
			} else {
				finishLoad(lastLoadResult);
			}
		} else {
			finishLoad(lastLoadResult);
		}
	}

	/**
	 * Leaves touch mode so distances follow GPS again; posted with a delay after a touch ends.
	 */
	private Runnable unsetTouchMode = new Runnable() {
		public void run() {
			mTouchMode = false;
			bindScreen();
		}
	};
	/**
	 * Attached to the scroll view, whose event coordinates are relative to the visible area, so
	 * scroll offsets are added to reach map coordinates. Lifting the finger ends long-press mode
	 * and schedules the return to GPS distances after five seconds.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) { 
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mIsInLongPressMode = false;
				mHandler.postDelayed(unsetTouchMode, 5000);
				bindScreen();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE && mIsInLongPressMode) {
				mTouchMode = true;
				setTargetPoint(event.getX() + mFullScrollView.getScrollX(), event.getY() + mFullScrollView.getScrollY());
				return true;
			}
			return false;
		}
	};

	/**
	 * Records where the finger went down so the long-click handler has a point, and cancels any
	 * pending return to GPS mode. Returns false so long-click detection still runs.
	 */
	private OnTouchListener onMapTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) { 
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchDownX = (int)event.getX();
				mTouchDownY = (int)event.getY();
				mHandler.removeCallbacks(unsetTouchMode);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && mIsInLongPressMode) {
				mTouchDownX = (int)event.getX();
				mTouchDownY = (int)event.getY();
				setTargetPoint(mTouchDownX, mTouchDownY);
			}
			return false;
		}
	};
	/**
	 * A long press enters touch mode and moves the target to the last recorded touch point.
	 */
	private OnLongClickListener onLongTouch = new OnLongClickListener() {
		public boolean onLongClick(View v) { 
			mIsInLongPressMode = true;
			mHandler.removeCallbacks(unsetTouchMode);
			mTouchMode = true;
			setTargetPoint(mTouchDownX, mTouchDownY);
			return false;
		}
	};

	/**
	 * Converts touch coordinates to unzoomed map coordinates and raises the point by a fixed
	 * number of density units, 35 when zoomed and 60 when not. For example, zoomed at density 2,
	 * touch (500, 800) becomes mX 250 and mY 400 - 70 = 330.
	 */
	private void setTargetPoint(double x, double y) {
		if (mIsZoomedIn) {
			x /= 2;
			y /= 2;
			mX = (int)x;
			mY = (int)y - (int)(35 * mDensity);
		} else {
			mX = (int)x;
			mY = (int)y - (int)(60 * mDensity);
		}
		bindScreen();
	}
	
	/**
	 * Handles a click to the zoom button by toggling between a non zoomed and zoomed state
	 */
	private OnClickListener onZoomClicked = new OnClickListener() {
		public void onClick(View v) {
			showTempImageView();
			mIsZoomedIn  = !mIsZoomedIn;
			getData(false);
			setTileZoom();
			// Each step is posted behind the previous one so it runs on a later pass of the
			// message queue: overlays are rebound, then the view scrolls to the target, then the
			// snapshot covering the change is removed.
			mHandler.post(new Runnable() {public void run() { 
				bindScreen(); 
			mHandler.post(new Runnable() {public void run() {
				_onScrollToTargetRunMethod();
			mHandler.post(new Runnable() {public void run() { 
				hideTempImageView();
			}});}});}});
		}			
	};
	
	private OnClickListener onTrackShotClicked = new OnClickListener() {
		public void onClick(View v) {
			// Shrinks the scroll view to sit below the shot-tracking bar and covers the scorecard
			// buttons while tracking runs.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFullScrollView.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, 0, 0, (int)(-9 * mDensity));
			mFullScrollView.setLayoutParams(lp);
			mTempImageView.setLayoutParams(lp);
			mButtonsCover.setVisibility(View.VISIBLE);
			mScorecardButtonsRelativeLayout.setVisibility(View.INVISIBLE);
			disableMenu();
			mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
			// Distance is measured from the last known fix; if there is none, onLocationChanged
			// supplies the next one.
			mStartTrackingLocation = mLastLocation;
			mShotDistance = 0;
			mIsInShotTrackingMode = true;
			bindScreen();
		}			
	};

	/**
	 * Does nothing beyond the dialog's own dismissal.
	 */
	private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
		}  
	};

	private void displayDistanceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(R.string.ShotDistance);
		alert.setMessage(Core.string(R.string.LastShot) + ": " + mShotDistance);

		alert.setPositiveButton(R.string.Ok, onOkClicked);

		alert.show();
	}
	
	/**
	 * Handles how to handle click to the done button
	 */
	private OnClickListener onDoneClicked = new OnClickListener() {
		public void onClick(View v) {
			
			// Restores the scroll view below the distance-to-green bar, brings back the buttons
			// and menu, then reports the last computed shot distance.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFullScrollView.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.DistanceToGreenRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, 0, 0, (int)(-9 * mDensity));
			mFullScrollView.setLayoutParams(lp);
			mTempImageView.setLayoutParams(lp);
			mButtonsCover.setVisibility(View.INVISIBLE);
			mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);
			enableMenu();
			mShotTrackRelativeLayout.setVisibility(View.GONE);
			mDistanceToGreenRelativeLayout.setVisibility(View.VISIBLE);
			mIsInShotTrackingMode = false;
			displayDistanceDialog();
		}			
	};
	
	private OnClickListener onPreviousClicked = new OnClickListener() {
		public void onClick(View arg0) {
			// Snapshots the map before moving to another screen so the scroll view is not seen
			// changing.
			showTempImageView();
			Intent previous = HoleNavigationHelper.movePrevious(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsFirst());
	        startActivity(previous);
	        if (HoleNavigationHelper.closeAfterMovePrevious(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsFirst())) {
	        	finish();
	        }
	        UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	private OnClickListener onNextClicked = new OnClickListener() {
		public void onClick(View arg0) {
			showTempImageView();
			Intent next = HoleNavigationHelper.moveNext(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsLast());
	        startActivity(next);
	        if (HoleNavigationHelper.closeAfterMoveNext(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsLast())) {
	        	finish();
	        }
	        UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private OnClickListener onAerialClicked = new OnClickListener() {
        public void onClick(View v) {
        	// Switches to the GPS screen only when HoleNavigationHelper allows a mode change;
        	// otherwise the tap does nothing.
        	if (HoleNavigationHelper.canChangeGpsMode()) {
	    		HoleNavigationHelper.changeGpsMode();
		    	Intent gps = GpsActivity.createIntent(getApplicationContext());
		        startActivity(gps);
		        finish();
		        UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        	}
        }
	};
	
	private OnClickListener onScoreClicked = new OnClickListener() {
		public void onClick(View arg0) {
			Intent score = HoleSummaryActivity.createIntent(getApplicationContext());
	        startActivity(score);
	        finish();
	        UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	
	/**
	 * Centers the view on the target with a display-width window. For example, target (400, 600)
	 * on a 1080-pixel screen scrolls to (-140, 60), or zoomed in to (800, 1200) and then (260,
	 * 660).
	 */
	private void _onScrollToTargetRunMethod() {
		if (mTarget != null) {
			int x = mTarget.getX();
			int y = mTarget.getY();
			if (mIsZoomedIn) {
				x *= 2;
				y *= 2;
			}
			mFullScrollView.scrollTo(x - mWidthPixels / 2, y - mWidthPixels / 2); 
		}
	}
	
	private void showTempImageView() {
		// Skipped while a snapshot is already shown, or when the scroll view has no size yet.
		if (!mTempImageShowing) {
            //Bring up the last drawn image into a temp view to cover the full scroll view while the maps change
            int width = mFullScrollView.getWidth();
            int height = mFullScrollView.getHeight();
            if (width > 0 && height > 0) {
		            mTempImageShowing = true;
		            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		            Canvas canvas = new Canvas(b);
		            Matrix matrix = new Matrix();
		            // Translating by the negative scroll offset captures the visible part of the
		            // content, not its top-left corner.
		            matrix.setTranslate(0 - mFullScrollView.getScrollX(), 0 - mFullScrollView.getScrollY());
		            canvas.setMatrix(matrix);
		            mFullScrollView.draw(canvas);
		            mTempImageView.setImageBitmap(b);
		            mTempImageView.setVisibility(View.VISIBLE);
            }
		}
	}
		
	/**
	 * Removes the snapshot bitmap and lets the live scroll view show again.
	 */
	private void hideTempImageView() {
		mFullScrollView.scrollTo(mFullScrollView.getScrollX(), mFullScrollView.getScrollY());
        mTempImageView.setImageBitmap(null);
        mTempImageView.setVisibility(View.GONE);
        mTempImageShowing = false;
	}
}
