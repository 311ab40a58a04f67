package com.dalnotia.golfshotlibrary.models;

public class Scorecard {
    private String mFacilityName;
    private String mLocation;

    public String getFacilityName() {
        return mFacilityName;
    }

    public String getLocation() {
        return mLocation;
    }

    private ScorecardItem[] mScorecardItems;

    public ScorecardItem[] getScorecardItems() {
        return mScorecardItems;
    }

    public static Scorecard find() {
        String xml = nativeFind();
        return (Scorecard) XStreamHelper.fromXML(xml);
    }

    public static Scorecard find(String roundPlayerIndex) {
        String xml = nativeFindById(roundPlayerIndex);
        return (Scorecard) XStreamHelper.fromXML(xml);
    }

    private static native String nativeFind();

    private static native String nativeFindById(String roundPlayerIndex);
}
