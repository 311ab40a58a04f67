package com.dalnotia.golfshotlibrary.models;

public class GolfCourse {

	//<editor-fold desc="Private members">

	boolean mHeaderOnly;
	private double mLat;
	private double mLon;
	private String mCourseID;
	private String mCourseName;
	private String mFacilityName;
	private String mCity;
	private String mState;
	private String mCountry;
	private int mHoleCount;
	private double mModified;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public boolean isHeaderOnly() {
		return mHeaderOnly;
	}

	/**
	 * This is the same as passing false for headerOnly.
	 */
	public GolfCourse(byte[] golfCourseBytes) {
		this(golfCourseBytes, false);
	}

	public GolfCourse(byte[] golfCourseBytes, boolean headerOnly) {
		// Set before nativeFill, which receives this object.
		mHeaderOnly = headerOnly;
		// The boolean result is not read. Fields keep their Java defaults (null, 0, 0.0) unless
		// fillHeader assigns them.
		nativeFill(this, golfCourseBytes, headerOnly);
	}

	//</editor-fold>

	//<editor-fold desc="Native interop">

	private static native boolean nativeFill(GolfCourse golfCourse, byte[] golfCourseBytes, boolean headerOnly);

	//</editor-fold>

	public String fillHeader(String course_ID, String course_name, String facility_name, String city, String state, String country, int numHoles, double lastModDate,
							 double latitude, double longitude) {
		mCourseID = course_ID;
		mCourseName = course_name;
		mFacilityName = facility_name;
		mCity = city;
		mState = state;
		mCountry = country;
		mHoleCount = numHoles;
		mModified = lastModDate;
		mLat = latitude;
		mLon = longitude;
		// Always returns an empty string.
		return "";
	}

	public String getFacilityName() {
		return mFacilityName;
	}

	public String getCourseName() {
		return mCourseName;
	}

	public String getCity() {
		return mCity;
	}

	public String getState() {
		return mState;
	}

	public String getCountry() {
		return mCountry;
	}

	public int getHoleCount() {
		return mHoleCount;
	}

	public double getModified() {
		return mModified;
	}

	public String getCourseId() {
		return mCourseID;
	}

	public double getLat() {
		return mLat;
	}

	public double getLon() {
		return mLon;
	}
}
