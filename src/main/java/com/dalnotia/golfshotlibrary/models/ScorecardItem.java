/*
 * Holds one player's scorecard line and its three totals, all computed once in the constructor
 * over the given hole scores.
 */
package com.dalnotia.golfshotlibrary.models;

public class ScorecardItem {
    /**
     * A player's line: OUT sums the first nine holes, IN the rest (none on nine holes), TOTAL all.
     */
    ScorecardItem(Player player, HoleScore[] holeScores, Settings stableford) {
        mPlayer = player;
        mHoleScores = holeScores;
        // Math.min keeps OUT inside the array when a round has fewer than nine holes, e.g. six
        // holes give indexes 0 to 5.
        mOutTotal = new ScorecardItemTotal(holeScores, 0, Math.min(9, holeScores.length), stableford);
        // Callers get null here for nine holes or fewer; 18 holes split as 0 to 8 and 9 to 17.
        mInTotal = holeScores.length > 9 ? new ScorecardItemTotal(holeScores, 9, holeScores.length, stableford) : null;
        mTotal = new ScorecardItemTotal(holeScores, 0, holeScores.length, stableford);
    }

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
