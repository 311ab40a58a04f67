/*
 * Keeps the single application instance in a static field set in onCreate, and drives GPS requests
 * from two inputs: the started flag from startGPS or stopGPS, and the screen last reported as
 * resumed. Each change to either input runs updateLocationRequests, which drops the current
 * registration and asks again only when both hold. Each fix reaches onLocationChanged, which keeps
 * it for getLocation, passes it to the event log, then to each added listener in the order they
 * were added.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dalnotia.golfshotlibrary.models.EventLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the app's paths and owns the GPS. Screens add themselves as location
 * listeners and receive every fix, as does the event log; GPS updates run only while GPS is started and one of the app's
 * screens is in front.
 */
public class GolfshotGPSApplication extends Application implements LocationListener {

    /**
     * Null until onCreate runs, so getSharedApplication returns null before then.
     */
    private static GolfshotGPSApplication sSharedApplication;

    /**
     * The contains check in addLocationListener keeps this free of duplicates, and listeners hear
     * events in the order they were added.
     */
    private final List<LocationListener> mLocationListeners = new ArrayList<LocationListener>();
    private Location mLocation;
    private boolean mGpsStarted;
    /**
     * Only the latest resumed screen is held; a pause from any other screen leaves it set, so a
     * late pause from an earlier screen does not stop updates for the newer one.
     */
    private Activity mResumedActivity;

    public static GolfshotGPSApplication getSharedApplication() {
        return sSharedApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sSharedApplication = this;
        Constants.init(this);
        EventLog.logAppStartEvent();
    }

    @Override
    public void onTerminate() {
        EventLog.logAppEndEvent();
        super.onTerminate();
    }

    public void activityResumed(Activity activity) {
        mResumedActivity = activity;
        updateLocationRequests();
    }

    public void activityPaused(Activity activity) {
        if (mResumedActivity == activity) {
            mResumedActivity = null;
        }
        updateLocationRequests();
    }

    public void startGPS() {
        mGpsStarted = true;
        updateLocationRequests();
    }

    public void stopGPS() {
        mGpsStarted = false;
        updateLocationRequests();
    }

    public void addLocationListener(LocationListener listener) {
        if (!mLocationListeners.contains(listener)) {
            mLocationListeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        mLocationListeners.remove(listener);
    }

    /**
     * The newest fix, or the platform's last known GPS fix before any has arrived; null without
     * either.
     */
    public Location getLocation() {
        if (mLocation == null) {
            // The last known fix is read once and then kept, so later calls return it until a live
            // fix replaces it.
            mLocation = getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return mLocation;
    }

    public boolean isLocationProviderEnabled(String provider) {
        return getLocationManager().isProviderEnabled(provider);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private void updateLocationRequests() {
        LocationManager manager = getLocationManager();
        // Removing first leaves no updates after a stop or pause, and keeps a single registration
        // when both conditions still hold.
        manager.removeUpdates(this);
        if (mGpsStarted && mResumedActivity != null) {
            // Asks for a fix at most every 1000 ms, with a minimum move of 0 m.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    // ** LocationListener: hands every fix and provider change on to the listeners **

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        EventLog.updateCoordinate(location);
        // Loops over a copy, so a listener may add or remove listeners from its own callback
        // without disturbing the loop.
        for (LocationListener listener : new ArrayList<LocationListener>(mLocationListeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (LocationListener listener : new ArrayList<LocationListener>(mLocationListeners)) {
            listener.onProviderDisabled(provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        for (LocationListener listener : new ArrayList<LocationListener>(mLocationListeners)) {
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        for (LocationListener listener : new ArrayList<LocationListener>(mLocationListeners)) {
            listener.onStatusChanged(provider, status, extras);
        }
    }
}
