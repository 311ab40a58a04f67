package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: the activity
 * that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
