package com.dalnotia.golfshotlibrary.models;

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

	//<editor-fold desc="Getters">

	public int getStrokes() {
		return mStrokes;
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
