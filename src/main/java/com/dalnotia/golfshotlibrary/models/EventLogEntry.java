/*
 * Holds one logged event in memory: its type, view, hole, course and round-group ids, and, for
 * entries rebuilt from storage, a timestamp and location. The string setters ignore null and every
 * string field starts non-null, so no string getter returns null; the identifier is fixed at
 * construction.
 */
package com.dalnotia.golfshotlibrary.models;

import android.location.Location;

import java.util.UUID;

public class EventLogEntry {

    /**
     * Seconds since the epoch when set from a stored row; 0 for a new entry.
     */
    private long mTimestamp = 0;
    private String mIdentifier = "";
    private String mEventType = "";
    private String mRoundGroupUID = "";
    private String mFrontNineGolfCourseUID = "";
    private String mBackNineGolfCourseUID = "";
    private String mViewType = "";
    private String mDescription = "";
    private int mHoleNumber = 0;
    private Location mLocation;

    public EventLogEntry()
    {
        // A random UUID with its four dashes removed, leaving 32 hex characters, lower-cased.
        mIdentifier = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }
    
    public String getIdentifier() {
        return mIdentifier;
    }

    public void setTimestamp(long value) {
        mTimestamp = value;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setLocation(Location value) {
        mLocation = value;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setEventType(String value) {
        // Null is ignored so the stored row never gets a null event type; the other string setters
        // follow the same rule.
        if (value != null)
            mEventType = value;
    }

    public String getEventType() {
        return mEventType;
    }

    public void setRoundGroupUID(String value) {
        if (value != null)
            mRoundGroupUID = value;
    }

    public String getRoundGroupUID() {
        return mRoundGroupUID;
    }
    
    public void setFrontNineGolfCourseUID(String value) {
        if (value != null)
            mFrontNineGolfCourseUID = value;
    }

    public String getFrontNineGolfCourseUID() {
        return mFrontNineGolfCourseUID;
    }
    
    public void setBackNineGolfCourseUID(String value) {
        if (value != null)
            mBackNineGolfCourseUID = value;
    }

    public String getBackNineGolfCourseUID() {
        return mBackNineGolfCourseUID;
    }
    
    public void setHoleNumber(int value) {
        mHoleNumber = value;
    }

    public int getHoleNumber()  {
        return mHoleNumber;
    }
    
    public void setViewType(String value)  {
        if (value != null)
            mViewType = value;
    }

    public String getViewType() {
        return mViewType;
    }
    
    public String getDescription() {
        return mDescription;
    }
}
