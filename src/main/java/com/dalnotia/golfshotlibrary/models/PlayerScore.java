/*
 * Reads and writes per-player scores for the current round. Reads rebuild the scorecard with
 * Scorecard.build, then pass the PlayerScore objects through XStreamHelper's toXML and fromXML, so
 * the public finders return objects rebuilt from that XML. Writes go through set, which changes
 * one hole_score column for the player at the given position on the round's current hole.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

public class PlayerScore {
	private Player mPlayer;
	private HoleScore mHoleScore;

	/**
	 * Package-private: instances are made inside the models package, as findCurrentScores and
	 * nativeFindTotals do.
	 */
	PlayerScore(Player player, HoleScore holeScore) {
		mPlayer = player;
		mHoleScore = holeScore;
	}
	
	public Player getPlayer() {
		return mPlayer;
	}

	public HoleScore getHoleScore() {
		return mHoleScore;
	}
	
	public static List<PlayerScore> findCurrent() {
		String xml = nativeFindCurrent();
		// The cast holds because nativeFindCurrent serialises a PlayerScore array; Arrays.asList
		// gives a fixed-size list backed by that array.
		PlayerScore[] data = (PlayerScore[]) XStreamHelper.fromXML(xml);
		return Arrays.asList(data);
	}
	
	public static List<PlayerScore> findTotals() {
		String xml = nativeFindTotals();
		PlayerScore[] data = (PlayerScore[]) XStreamHelper.fromXML(xml);
		return Arrays.asList(data);
	}
	
	/**
	 * playerIndex is the position in scorecard order; an index past the last player throws
	 * ArrayIndexOutOfBoundsException in findCurrentScores.
	 */
	public static PlayerScore findByPlayerIndex(int playerIndex) {
		String xml = nativeFindByPlayerIndex(playerIndex);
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
	
	// The scores are kept in the hole_score table (see golfshot.sql) and computed by Scorecard.build.

	private static String nativeFindByPlayerIndex(int playerIndex) {
		return XStreamHelper.toXML(findCurrentScores()[playerIndex]);
	}

	private static String nativeFindCurrent() {
		return XStreamHelper.toXML(findCurrentScores());
	}

	/**
	 * Each player's score on the current round's current hole, in player order.
	 */
	private static PlayerScore[] findCurrentScores() {
		ScorecardItem[] items = Scorecard.build(Round.getCurrentRoundId()).getScorecardItems();
		// The round's hole_index picks each player's entry in getHoleScores, so it must lie inside
		// the scorecard's hole range.
		int hole = (int) DatabaseUtils.longForQuery(DatabaseHelper.getDB(), "select hole_index from round where is_current = 1", null);
		PlayerScore[] scores = new PlayerScore[items.length];
		for (int i = 0; i < items.length; i++) {
			scores[i] = new PlayerScore(items[i].getPlayer(), items[i].getHoleScores()[hole]);
		}
		return scores;
	}

	/**
	 * Each player's total over the current round, in player order.
	 */
	private static String nativeFindTotals() {
		ScorecardItem[] items = Scorecard.build(Round.getCurrentRoundId()).getScorecardItems();
		PlayerScore[] scores = new PlayerScore[items.length];
		for (int i = 0; i < items.length; i++) {
			// The total is wrapped in a HoleScore along with the player's handicap choice, so
			// callers read it like a single hole.
			scores[i] = new PlayerScore(items[i].getPlayer(), new HoleScore(items[i].getTotal(), items[i].getPlayer().getUseHandicap()));
		}
		return XStreamHelper.toXML(scores);
	}

	private static void nativeSetPutts(int playerIndex, int putts) {
		set(playerIndex, "putts", putts);
	}

	private static void nativeSetScore(int playerIndex, int score) {
		set(playerIndex, "strokes", score);
	}

	private static void nativeSetTeeShotClub(int playerIndex, int teeShotClub) {
		set(playerIndex, "tee_shot_club", teeShotClub);
	}

	private static void nativeSetTeeShotResult(int playerIndex, int teeShotResult) {
		set(playerIndex, "tee_shot_result", teeShotResult);
	}

	private static void nativeSetSandShots(int playerIndex, int sandShots) {
		set(playerIndex, "sand_shots", sandShots);
	}

	private static void nativeSetPenaltyShots(int playerIndex, int penaltyShots) {
		set(playerIndex, "penalty_shots", penaltyShots);
	}

	private static void nativeSetPickedUpBall(int playerIndex, boolean pickedUpBall) {
		set(playerIndex, "picked_up", pickedUpBall ? 1 : 0);
	}

	/**
	 * Stores one column of the player's score on the current hole, making its row when there is
	 * none. In edit mode the round's scores are first kept in hole_score_saved, once, so that
	 * cancelling the edit puts them back.
	 */
	private static void set(int playerIndex, String column, int value) {
		SQLiteDatabase db = DatabaseHelper.getDB();
		// Copies the current round's hole_score rows into hole_score_saved only in edit mode and
		// only while no copy exists, so later edits keep the first state.
		db.execSQL("insert into hole_score_saved select s.* from hole_score s join round r on r.id = s.round_id"
				+ " where r.is_current = 1 and r.edit_mode = 1 and not exists (select 1 from hole_score_saved where round_id = r.id)");
		// Adds a row for the current round, this position and the round's hole index when none is
		// there, so the update below has a row to change.
		db.execSQL("insert or ignore into hole_score (round_id, position, hole_index) select id, ?, hole_index from round"
				+ " where is_current = 1", new Object[] { playerIndex });
		// The column name comes from the nativeSet methods and is joined into the SQL text; the
		// value and position are bound parameters.
		db.execSQL("update hole_score set " + column + " = ? where position = ? and round_id = (select id from round where is_current = 1)"
				+ " and hole_index = (select hole_index from round where is_current = 1)", new Object[] { value, playerIndex });
	}
}
