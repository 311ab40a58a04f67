package com.dalnotia.golfshotlibrary.models;

public class ScorecardItem {
    private Player mPlayer;

    public Player getPlayer() {
        return mPlayer;
    }

    private HoleScore[] mHoleScores;

    public HoleScore[] getHoleScores() {
        return mHoleScores;
    }

    private ScorecardItemTotal mInTotal;

    public ScorecardItemTotal getInTotal() {
        return mInTotal;
    }

    private ScorecardItemTotal mOutTotal;

    public ScorecardItemTotal getOutTotal() {
        return mOutTotal;
    }

    private ScorecardItemTotal mTotal;

    public ScorecardItemTotal getTotal() {
        return mTotal;
    }
}
