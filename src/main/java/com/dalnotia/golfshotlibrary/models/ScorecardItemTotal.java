package com.dalnotia.golfshotlibrary.models;

public class ScorecardItemTotal {
    public int getGrossScore() {
        return mGrossScore;
    }

    public int getNetScore() {
        return mNetScore;
    }

    public String getRoundScore() {
        return mRoundScore;
    }

    public int getTotalPar() {
        return mTotalPar;
    }

    public int getPutts() {
        return mPutts;
    }

    public double getFairwayHitPercentage() {
        return mFairwaysHitPercentage;
    }

    public double getGirPercentage() {
        return mGirPercentage;
    }

    public int getSandShots() {
        return mSandShots;
    }

    public int getPenaltyShots() {
        return mPenaltyShots;
    }

    private String mRoundScore;
    private int mGrossScore;
    private int mNetScore;
    private int mTotalPar;
    private int mPutts;
    private double mFairwaysHitPercentage;
    private double mGirPercentage;
    private int mSandShots;
    private int mPenaltyShots;
}
