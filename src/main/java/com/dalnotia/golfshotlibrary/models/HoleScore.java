package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

@SuppressWarnings({ "unused", "UnusedDeclaration" })
public class HoleScore {

	//<editor-fold desc="Constants">

	public static final int TEE_SHOT_RESULT_LONG = 0;
	public static final int TEE_SHOT_RESULT_LEFT = 1;
	public static final int TEE_SHOT_RESULT_HIT = 2;
	public static final int TEE_SHOT_RESULT_RIGHT = 3;
	public static final int TEE_SHOT_RESULT_SHORT = 4;

	//</editor-fold>

	//<editor-fold desc="Private members">

	private int mStrokes;
	private int mGrossScore;
	private String mRoundScore;
	private int mNetScore;
	private boolean mIsUsingHandicap;
	private int mHandicapStrokes;
	private boolean mGir;
	private boolean mHasGir;
	private int mPutts;
	private int mSandShots;
	private int mPenaltyShots;
	private boolean mHasTeeShotResult;
	private int mTeeShotClub;
	private int mTeeShotResult;
	private int mPar;
	private boolean mPickedUpBall;

	//</editor-fold>

	//<editor-fold desc="Rules">

	/**
	 * A hole as played. row holds the hole_score columns strokes, putts, picked_up, tee_shot_club,
	 * tee_shot_result, sand_shots and penalty_shots from column 1, or is null for a hole without a
	 * row; strokes 0 is no score. Gross is the strokes, or net double bogey (par + 2 + the handicap
	 * strokes) for a picked-up ball. Handicap strokes count only for a player using a handicap; net
	 * is gross less them. GIR, where putts are kept, is reaching the green in par - 2 strokes or
	 * fewer; a tee shot result counts on par 4 and 5, and reads Hit until one is chosen. The round
	 * score is the hole's Stableford points (stableford: the point table), or else the round's
	 * score to par after this hole, given the one before it.
	 */
	HoleScore(Cursor row, int par, boolean usingHandicap, int handicapStrokes, boolean keepsPutts, Settings stableford,
			int toParBefore) {
		mPar = par;
		if (row != null) {
			mStrokes = row.getInt(1);
			mPutts = row.getInt(2);
			mPickedUpBall = row.getInt(3) != 0;
			mTeeShotClub = row.getInt(4);
			mHasTeeShotResult = !row.isNull(5) && mStrokes > 0 && par > 3;
			mTeeShotResult = row.isNull(5) ? TEE_SHOT_RESULT_HIT : row.getInt(5);
			mSandShots = row.getInt(6);
			mPenaltyShots = row.getInt(7);
		} else {
			mTeeShotResult = TEE_SHOT_RESULT_HIT;
		}
		mIsUsingHandicap = usingHandicap;
		mHandicapStrokes = usingHandicap ? handicapStrokes : 0;
		if (mStrokes > 0) {
			mGrossScore = mPickedUpBall ? par + 2 + mHandicapStrokes : mStrokes;
			mNetScore = mGrossScore - mHandicapStrokes;
			mHasGir = keepsPutts && !mPickedUpBall;
			mGir = mHasGir && mStrokes - mPutts <= par - 2;
			mRoundScore = stableford != null ? Integer.toString(getStablefordPoints(stableford)) : toParText(toParBefore + getParScore());
		} else {
			mRoundScore = "";
		}
	}

	/**
	 * A player's round total as one score: Finish round's boxes.
	 */
	HoleScore(ScorecardItemTotal total, boolean usingHandicap) {
		mPar = total.getTotalPar();
		mStrokes = mGrossScore = total.getGrossScore();
		mNetScore = total.getNetScore();
		mRoundScore = total.getRoundScore();
		mPutts = total.getPutts();
		mSandShots = total.getSandShots();
		mPenaltyShots = total.getPenaltyShots();
		mIsUsingHandicap = usingHandicap;
	}

	/**
	 * Stableford points from the settings' point table by net score to par: +2 or worse, +1, 0,
	 * -1, -2, -3, and -4 or better. None without a score.
	 */
	int getStablefordPoints(Settings settings) {
		int toPar = mNetScore - mPar;
		if (mStrokes <= 0) return 0;
		if (toPar >= 2) return settings.GetDoubleBogey();
		switch (toPar) {
			case 1: return settings.GetBogey();
			case 0: return settings.GetPar();
			case -1: return settings.GetBirdie();
			case -2: return settings.GetEagle();
			case -3: return settings.GetAlbatross();
			default: return settings.GetCondor();
		}
	}

	/**
	 * A score to par as golfers write it: "E" for even, "+2", "-1".
	 */
	static String toParText(int toPar) {
		return toPar == 0 ? "E" : toPar > 0 ? "+" + toPar : Integer.toString(toPar);
	}

	//</editor-fold>

	//<editor-fold desc="Getters">

	/**
	 * The strokes that the hole's cell shows; for a picked-up ball, the gross score that counts for
	 * it rather than the stored picked-up option's index.
	 */
	public int getStrokes() {
		return mPickedUpBall ? mGrossScore : mStrokes;
	}

	public int getGrossScore() {
		return mGrossScore;
	}

	public String getRoundScore() {
		return mRoundScore;
	}

	public int getNetScore() {
		return mNetScore;
	}

	public boolean getIsUsingHandicap() {
		return mIsUsingHandicap;
	}

	public int getHandicapStrokes() {
		return mHandicapStrokes;
	}

	public int getPutts() {
		return mPutts;
	}

	public int getSandShots() {
		return mSandShots;
	}

	public int getPenaltyShots() {
		return mPenaltyShots;
	}

	public int getTeeShotClub() {
		return mTeeShotClub;
	}

	public boolean getHasTeeShotResult() {
		return mHasTeeShotResult;
	}

	public int getTeeShotResult() {
		return mTeeShotResult;
	}

	public boolean getHasGir() {
		return mHasGir;
	}

	public boolean getGir() {
		return mGir;
	}

	public int getPar() {
		return mPar;
	}

	// Gross score relative to par. A gross of 5 on a par 4 gives 1, and a gross of 3 gives -1.
	public int getParScore() {
		return (mGrossScore - mPar);
	}

	public boolean getPickedUpBall() {
		return mPickedUpBall;
	}

	//</editor-fold>

}
