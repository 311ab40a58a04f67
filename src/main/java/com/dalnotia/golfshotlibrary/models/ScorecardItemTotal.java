package com.dalnotia.golfshotlibrary.models;

public class ScorecardItemTotal {
    /**
     * The sums of holes from to to (exclusive): par over all of them, the rest over those with a
     * score. Fairways and GIR are the fractions hit of the holes that count them; the round score
     * is the Stableford points (stableford: the point table) or else the score to par.
     */
    ScorecardItemTotal(HoleScore[] holes, int from, int to, Settings stableford) {
        int toPar = 0, points = 0, fairways = 0, fairwaysHit = 0, girs = 0, girsHit = 0;
        for (int i = from; i < to; i++) {
            HoleScore hole = holes[i];
            mTotalPar += hole.getPar();
            if (hole.getStrokes() > 0) {
                mGrossScore += hole.getGrossScore();
                mNetScore += hole.getNetScore();
                mPutts += hole.getPutts();
                mSandShots += hole.getSandShots();
                mPenaltyShots += hole.getPenaltyShots();
                toPar += hole.getParScore();
                points += stableford == null ? 0 : hole.getStablefordPoints(stableford);
                fairways += hole.getHasTeeShotResult() ? 1 : 0;
                fairwaysHit += hole.getHasTeeShotResult() && hole.getTeeShotResult() == HoleScore.TEE_SHOT_RESULT_HIT ? 1 : 0;
                girs += hole.getHasGir() ? 1 : 0;
                girsHit += hole.getGir() ? 1 : 0;
            }
        }
        mFairwaysHitPercentage = fairways == 0 ? 0 : (double) fairwaysHit / fairways;
        mGirPercentage = girs == 0 ? 0 : (double) girsHit / girs;
        mRoundScore = mGrossScore == 0 ? "" : stableford != null ? Integer.toString(points) : HoleScore.toParText(toPar);
    }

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
