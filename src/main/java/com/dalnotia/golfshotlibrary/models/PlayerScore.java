package com.dalnotia.golfshotlibrary.models;

import java.util.Arrays;
import java.util.List;

/**
 * Read-only snapshot of one player's score; the static setters write through natively by player
 * index and never update an existing instance, so re-fetch to see changes.
 */
public class PlayerScore {
	private Player mPlayer;
	private HoleScore mHoleScore;
	
	public Player getPlayer() {
		return mPlayer;
	}

	public HoleScore getHoleScore() {
		return mHoleScore;
	}
	
	public static List<PlayerScore> findCurrent() {
		String xml = nativeFindCurrent();
		// Arrays.asList returns a fixed-size list backed by the array, so add and remove throw. A
		// cast failure here is not caught, unlike the SAX-based models.
		PlayerScore[] data = (PlayerScore[]) XStreamHelper.fromXML(xml);
		return Arrays.asList(data);
	}
	
	public static List<PlayerScore> findTotals() {
		String xml = nativeFindTotals();
		PlayerScore[] data = (PlayerScore[]) XStreamHelper.fromXML(xml);
		return Arrays.asList(data);
	}
	
	public static PlayerScore findByPlayerIndex(int playerIndex) {
		String xml = nativeFindByPlayerIndex(playerIndex);
		// Expects XML for a single PlayerScore, not an array.
		return (PlayerScore) XStreamHelper.fromXML(xml);
	}
	
	public static void setScore(int playerIndex, int score) {
		nativeSetScore(playerIndex, score);
	}
	
	public static void setPutts(int playerIndex, int putts) {
		nativeSetPutts(playerIndex, putts);
	}
	
	public static void setTeeShotClub(int playerIndex, int teeShotClub) {
		nativeSetTeeShotClub(playerIndex, teeShotClub);
	}

	public static void setTeeShotResult(int playerIndex, int teeShotResult) {
		nativeSetTeeShotResult(playerIndex, teeShotResult);
	}
	
	public static void setSandShots(int playerIndex, int sandShots) {
		nativeSetSandShots(playerIndex, sandShots);
	}
	
	public static void setPenaltyShots(int playerIndex, int penaltyShots) {
		nativeSetPenaltyShots(playerIndex, penaltyShots);
	}
	
	public static void setPickedUpBall(int playerIndex, boolean pickedUpBall) {
		nativeSetPickedUpBall(playerIndex, pickedUpBall);
	}
	
	private static native String nativeFindByPlayerIndex(int playerIndex);
	private static native String nativeFindCurrent();
	private static native String nativeFindTotals();

	private static native void nativeSetPutts(int playerIndex, int putts);
	private static native void nativeSetScore(int playerIndex, int score);
	private static native void nativeSetTeeShotClub(int playerIndex, int teeShotClub);
	private static native void nativeSetTeeShotResult(int playerIndex, int teeShotResult);
	private static native void nativeSetSandShots(int playerIndex, int sandShots);
	private static native void nativeSetPenaltyShots(int playerIndex, int penaltyShots);
	private static native void nativeSetPickedUpBall(int playerIndex, boolean pickedUpBall);
}
