package com.dalnotia.golfshotlibrary.layout;

import android.content.Context;
import android.content.Intent;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.activities.FinishRoundActivity;
import com.dalnotia.golfshotlibrary.activities.GpsActivity;
import com.dalnotia.golfshotlibrary.activities.GpsAdActivity;
import com.dalnotia.golfshotlibrary.activities.HoleSummaryActivity;
import com.dalnotia.golfshotlibrary.activities.RoundPlayerListActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.L;

/**
 * Chooses which per-hole screen to open: GPS, Aerial or the score summary. The preference between
 * Aerial and GPS lives in one static flag shared by every caller.
 */
public class HoleNavigationHelper
{
	/** Indicates that the app is rendering the GPS screen. */
	public static final int STATE_GPS = 0;
	
	/** Indicates that the app is rendering the Score/Stats screen. */
	public static final int STATE_SCORE = 1;
	
	/** Indicates that the app is rendering the Aerial screen. */
	public static final int STATE_AERIAL = 2;

	/** Indicates that the app is rendering the Ad page in GPS button location. */
	public static final int STATE_GPSAD = 3;
	
	/** Manages whether we are in aerial mode. */
	private static boolean mIsInAerialMode;

	/**
	 * Only flips the preferred map view; no screen is opened here.
	 */
	public static void changeGpsMode() {
		mIsInAerialMode = !mIsInAerialMode;
	}

	/**
	 * Switching is offered only when the other map view is available on the current hole.
	 */
	public static boolean canChangeGpsMode() {
		if (mIsInAerialMode) return isGpsInUse();
		else return isAerialInUse();
	}

	public static String getGpsModeText() {
		return mIsInAerialMode ? "Aerial" : "GPS";
	}

	public static Intent launchFirstHoleScreen(Context context) {
		Intent intent = null;
		
		// Lite builds skip GPS. Aerial also excludes lite, and lite always counts as scoring, so
		// lite always lands on the score summary.
		if (isGpsInUse() && !Core.isLiteApp()) {
			mIsInAerialMode = false;
			intent = GpsActivity.createIntent(context);
		}
		else if (isAerialInUse()) {
			mIsInAerialMode = true;
			intent = AerialMapActivity.createIntent(context);
		}
		else if (isScoringInUse()) {
			intent = HoleSummaryActivity.createIntent(context);
		}
		else
			Core.displayMessage(Core.string(R.string.EnableScorecardOrGps));
			
		// Null when the hole has no usable view; the user is shown a message instead.
		return intent;
	}	
	
	public static boolean isScoringInUse() {
		boolean usingScoring = (Core.isLiteApp() || (Settings.find().getUseScoring() && Round.currentHoleHasScorecard()));
		
		// If scoring, GPS and Aerial are all unavailable, scoring is reported as in use so the
		// hole still has a screen. Example: scoring off and GPS disabled gives true.
		return (usingScoring || isGpsInUse() || isAerialInUse()) ? usingScoring : true;
	}
	
	public static boolean isGpsInUse() {
		return  (Settings.find().getEnableGps() &&  Round.currentHoleHasGps() && !Round.getIsInEditMode());
	}
	
	public static boolean isAerialInUse() {
		return  (Settings.find().getEnableGps() && !Core.isLiteApp() && Round.currentHoleHasAerial() && !Round.getIsInEditMode());
	}

	/**
	 * Returns a value indicating whether GPS or Aerial is used on the current hole 
	 * @return True if GPS or Aerial is enabled, false otherwise
	 */
	public static boolean isGpsOrAerialInUse() {
		return isGpsInUse() || isAerialInUse(); 
	}
	
	/**
	 * On the last hole, stay open when leaving the score screen or when scoring is off; otherwise
	 * close.
	 */
	public static boolean closeAfterMoveNext(Context context, int directionOfOrigin, boolean isOnLastHole) {
		boolean output = true;
		
		if (isOnLastHole) {
			if (directionOfOrigin == STATE_SCORE)
				output = false;
			else
				output = isScoringInUse() ? true : false;
		} else
			output = true;
		
		return output;
	}
	
	/**
	 * On the first hole, close only when leaving the score screen for a map view; on any other
	 * hole always close.
	 */
	public static boolean closeAfterMovePrevious(Context context, int directionOfOrigin, boolean isOnFirstHole) {
		boolean output = true;
		
		if (isOnFirstHole) {
			if (directionOfOrigin == STATE_SCORE)
				output = isGpsOrAerialInUse() ? true : false;	
			else
				output = false;
		} else
			output = true;
		
		return output;
	}
	
	public static Intent moveNext(Context context, int directionOfOrigin, boolean isOnLastHole) {
		// The hole advances only when leaving the score screen, or when scoring is off. From a map
		// view with scoring on, this hole's score screen comes next.
		if (directionOfOrigin == STATE_SCORE || isScoringInUse() == false) {
			if (isOnLastHole) {
				// Finish the round.
				return FinishRoundActivity.createIntent(context);
			} else {
				Round.moveToNextHole();
			}
		}
		
		return getNextIntent(context, directionOfOrigin);
	}
	
	public static Intent moveToHole(Context context, int directionOfOrigin, int holeNumber) {
		// Also handles when a user selects a hole from the option menu.
		Round.moveToHoleIndex(holeNumber - 1);
		return getNextIntent(context, directionOfOrigin);
	}
	
	public static Intent movePrevious(Context context, int directionOfOrigin, boolean isOnFirstHole) {
		// Coming back from the score screen stays on the same hole and returns to its map view
		// instead of changing hole.
		if (directionOfOrigin == STATE_SCORE && isGpsOrAerialInUse() && !Core.isLiteApp()) {
			// Show the Aerial/GPS screen if we came from scoring.
		} else {
			if (isOnFirstHole) {
				// Go to the Player Select screen.
				return RoundPlayerListActivity.createIntent(context);
			} else
				Round.moveToPreviousHole();
		}
		
		return getNextIntent(context, directionOfOrigin);
	}

	/**
	 * Gets the correct intent to launch Gps or Aerial if being used via the provided context.
	 * @param   context The context to use for launching the correct activity.
	 * @return  An intent for the GPS or Aerial view depending on settings and internal state.
	 */
	public static Intent getCorrectGpsIntent(Context context) {
		Intent intent = null;
		
		// Lite builds always show the ad page in the GPS slot.
		if (Core.isLiteApp()) {
			intent = GpsAdActivity.createIntent(context);
		}
		else if (mIsInAerialMode) {
			if (isAerialInUse()) {
				mIsInAerialMode = true;
				intent = AerialMapActivity.createIntent(context);
			}
			else if (isGpsInUse()) {
				mIsInAerialMode = false;
				intent = GpsActivity.createIntent(context);
			}
			else if (isScoringInUse())
				intent = HoleSummaryActivity.createIntent(context);
		}
		else {
			if (isGpsInUse()) { 
				mIsInAerialMode = false;
				intent = GpsActivity.createIntent(context);
			}
			else if (isAerialInUse()) {
				mIsInAerialMode = true;
				intent = AerialMapActivity.createIntent(context);
			}
			else if (isScoringInUse())
				intent = HoleSummaryActivity.createIntent(context);
		}
		
		return intent;
	}
	
	/**
	 * Gets the correct intent to render based on the current hole and direction of origin.
	 * @param directionOfOrigin The previous state of the viewed activity.
	 * @return  An intent target by the context, activity and direction of origin.
	 */
	private static Intent getNextIntent(Context context, int directionOfOrigin) {
		// Leaving the score or ad screen leads to a map view. Leaving a map view leads to scoring
		// when it is used, else the same map view. Null when nothing fits.
		Intent intent = null;
		
		if (directionOfOrigin == STATE_SCORE || directionOfOrigin == STATE_GPSAD) {
			if (Core.isLiteApp()) {
				intent = HoleSummaryActivity.createIntent(context);
			} else {
				intent = getCorrectGpsIntent(context);
			}
		} else if (directionOfOrigin == STATE_GPS) { 
			if (isScoringInUse())
				intent = HoleSummaryActivity.createIntent(context);
			else if (isGpsInUse()) {
				mIsInAerialMode = false;
				intent = GpsActivity.createIntent(context);
			}
			else if (isAerialInUse()) {
				mIsInAerialMode = true;
				intent = AerialMapActivity.createIntent(context);
			}
			else
				L.i("Current hole doesn't support any view.");
		} else if (directionOfOrigin == STATE_AERIAL) {
			if (isScoringInUse())
				intent = HoleSummaryActivity.createIntent(context);
			else if (isAerialInUse()) {
				mIsInAerialMode = true;
				intent = AerialMapActivity.createIntent(context);
			}
			else if (isGpsInUse()) {
				mIsInAerialMode = false;
				intent = GpsActivity.createIntent(context);
			}
			else
				L.i("Current hole doesn't support any view.");
			
		} else {
			L.i("Current hole doesn't support any view.");
		}
		
		return intent;
	}
}
