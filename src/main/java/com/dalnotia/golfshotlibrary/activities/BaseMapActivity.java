package com.dalnotia.golfshotlibrary.activities;

import com.google.android.maps.MapActivity;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

/**
 * MapActivity subclasses must implement isRouteDisplayed; this one also reports every pause and
 * resume to the shared application.
 */
public class BaseMapActivity extends MapActivity {

	/**
	 * Should be overridden in a sublcass with a value indicating if a route
	 * is being displayed. By default this value returns false.
	 * 
	 * @return Whether the route is being displayed
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		GolfshotGPSApplication.getSharedApplication().activityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GolfshotGPSApplication.getSharedApplication().activityResumed(this);
	}

}
