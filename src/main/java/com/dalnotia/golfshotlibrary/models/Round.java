package com.dalnotia.golfshotlibrary.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.activities.MainMenuActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.DateUtility;

import java.util.Calendar;
import java.util.Date;

public class Round {
    public static boolean isRoundActive() {
        return nativeIsRoundActive();
    }

    public static void loadActive() {
        nativeLoadActive();
    }

    public static void loadById(String roundId) {
        nativeLoadById(roundId);
    }

    public static void startRound(String frontCourseId, String frontTeebox,
            String backCourseId, String backTeebox, int scoringSystem,
            boolean useHandicap) {
        nativeStartRound(frontCourseId, frontTeebox, backCourseId, backTeebox,
                scoringSystem, useHandicap);
    }

    public static void moveToHoleIndex(int holeIndex) {
        nativeMoveToHoleIndex(holeIndex);
    }

    public static void completeCurrent() {
        nativeCompleteCurrent();
    }

    public static void cancelEditCurrent() {
        nativeCancelEditCurrent();
    }

    public static String getCurrentRoundId() {
        return nativeGetCurrentRoundId();
    }

    public static String getCurrentFrontCourseId() {
        return nativeGetCurrentFrontCourseId();
    }

    public static String getCurrentBackCourseId() {
        return nativeGetCurrentBackCourseId();
    }

    public static String getRoundIdNeedsPushSync() {
        return nativeGetRoundIdNeedsPushSync();
    }

    public static String getRoundIdNeedsDelete() {
        return nativeGetRoundIdNeedsDelete();
    }

    private static void delete(final Context context) {
        final DialogInterface mWorkingDialog = UIHelpers
                .showWorkingDialog(context);
        final AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(final Object... params) {
                Round.deleteCurrent();
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                mWorkingDialog.cancel();
                Intent intent = MainMenuActivity.createIntent(context
                        .getApplicationContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                BackgroundServices.getInstance().startAll();
            }
        };
        task.execute();
    }

    private static void createConfirmDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.EndRound);
        alert.setPositiveButton(R.string.SaveScorecard,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EventLog.logRoundEndEvent(
                                Round.getCurrentFrontCourseId(),
                                Round.getCurrentBackCourseId(),
                                Round.getCurrentRoundId());
                        save(context);
                    }
                });

        if (getIsRoundComplete() || getIsInEditMode()) {
            alert.setMessage(R.string.SaveScorecardMessage);
            alert.setNeutralButton(R.string.DoNotSaveScorecard,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            cancelEdit(context);
                        }
                    });
        } else {
            alert.setMessage(R.string.SaveScorecardMessage);
            alert.setNeutralButton(R.string.DoNotSaveScorecard,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            EventLog.logRoundEndEvent(
                                    getCurrentFrontCourseId(),
                                    getCurrentBackCourseId(),
                                    getCurrentRoundId());
                            delete(context);
                        }
                    });
        }

        alert.show();
    }

    private static void createAreYouSureDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.EndRound);
        alert.setMessage(R.string.AreYouSure);
        alert.setPositiveButton(R.string.Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EventLog.logRoundEndEvent(
                                Round.getCurrentFrontCourseId(),
                                Round.getCurrentBackCourseId(),
                                Round.getCurrentRoundId());
                        delete(context);
                    }
                });
        alert.setNegativeButton(R.string.No, null);
        alert.show();
    }

    private static void cancelEdit(final Context context) {
        final DialogInterface mWorkingDialog = UIHelpers
                .showWorkingDialog(context);
        final AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(final Object... params) {
                Round.cancelEditCurrent();
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                mWorkingDialog.cancel();
                Intent intent = MainMenuActivity.createIntent(context
                        .getApplicationContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                BackgroundServices.getInstance().startAll();
            }
        };
        task.execute();
    }

    private static void save(final Context context) {
        final DialogInterface mWorkingDialog = UIHelpers
                .showWorkingDialog(context);
        final AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(final Object... params) {
                Round.completeCurrent();
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                mWorkingDialog.cancel();
                Intent intent = MainMenuActivity.createIntent(context
                        .getApplicationContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                BackgroundServices.getInstance().startAll();
            }
        };
        task.execute();
    }

    public static void pause() {
        nativePauseCurrent();
    }

    public static void finishedFromUI(final Context context) {
        if (Settings.find().getUseScoring()) {
            createConfirmDialog(context);
        } else {
            createAreYouSureDialog(context);
        }
    }

    public static void deleteCurrent() {
        nativeDeleteCurrent();
    }

    public static void deleteById(String round) {
        nativeDeleteById(round);
    }

    public static void moveToPreviousHole() {
        nativeMoveToPreviousHole();
    }

    public static void moveToNextHole() {
        nativeMoveToNextHole();
    }

    public static void addPlayer(String playerId, String frontTeebox,
            String backTeebox) {
        nativeAddPlayer(playerId, frontTeebox, backTeebox);
    }

    public static void removePlayer(int playerIndex) {
        nativeRemovePlayer(playerIndex);
    }

    public static double measureDistance(double startLatitude,
            double startLongitued, double endLatitude, double endLongitude) {
        return nativeMeasureDistance(startLatitude, startLongitued,
                endLatitude, endLongitude);
    }

    public static boolean currentHoleHasGps() {
        return nativeCurrentHoleHasGps();
    }

    public static boolean currentHoleHasAerial() {
        return nativeCurrentHoleHasAerial();
    }

    public static boolean currentHoleHasScorecard() {
        return nativeCurrentHoleHasScorecard();
    }

    public static boolean getIsInEditMode() {
        return nativeGetIsInEditMode();
    }

    public static boolean getIsRoundComplete() {
        return nativeGetIsRoundComplete();
    }

    public static int getTotalHoleCount() {
        return nativeGetTotalHoleCount();
    }

    public static int getCoursesInUse() {
        return nativeGetCoursesInUse();
    }

    public static String getAerialSource() {
        return nativeGetAerialSource();
    }

    public static void changeRoundDate(String roundId, int month, int day,
            int year) {
        nativeChangeRoundDate(roundId, month, day, year);
    }

    public static boolean sendRoundToServer(String lcRoundId) {
        return nativeSendRoundToServer(lcRoundId);
    }

    public static boolean deleteRoundFromServer(String roundId) {
        return nativeDeleteRoundFromServer(roundId);
    }

    // The rounds are stored in the round and round_player tables (see golfshot.sql).

    private static final String COMPLETE = "complete";
    private static final String ACTIVE = "active";
    private static final String PAUSED = "paused";

    /**
     * A round is active from its start until it is complete, played or paused.
     */
    private static boolean nativeIsRoundActive() {
        return value("select count(*) from round where state <> ? and deleted = 0", COMPLETE) != 0;
    }

    /**
     * Makes the latest round that is not complete the current one and plays it on, at the hole it
     * was left on.
     */
    private static void nativeLoadActive() {
        SQLiteDatabase db = DatabaseHelper.getDB();
        db.execSQL("update round set is_current = 0");
        db.execSQL("update round set is_current = 1, state = ? where id = (select id from round"
                + " where state <> ? and deleted = 0 order by start_date desc limit 1)", new Object[] { ACTIVE, COMPLETE });
    }

    /**
     * Makes the saved round with this id the current one, in edit mode from its first hole; it
     * stays complete (PlayerScore keeps its scores before the first change, for a cancel).
     */
    private static void nativeLoadById(String round) {
        SQLiteDatabase db = DatabaseHelper.getDB();
        db.execSQL("update round set is_current = 0");
        db.execSQL("update round set is_current = 1, edit_mode = 1, hole_index = 0 where id = ?", new Object[] { round });
    }

    /**
     * Starts an active round at hole index 0 and makes it the current one, with the user as
     * player 0 on the given teeboxes. The last argument carries the user's use-handicap choice.
     */
    private static void nativeStartRound(String frontCourseId,
            String frontTeebox, String backCourseId, String backTeebox,
            int scoringSystem, boolean useHandicap) {
        SQLiteDatabase db = DatabaseHelper.getDB();
        db.beginTransaction();
        try {
            db.execSQL("update round set is_current = 0");
            db.execSQL("insert into round (id, front_course_id, back_course_id, scoring_system, use_handicap, is_current, start_date)"
                    + " values (?, ?, ?, ?, ?, 1, ?)", new Object[] { Core.createUuid(), frontCourseId, backCourseId,
                    scoringSystem, useHandicap ? 1 : 0, System.currentTimeMillis() / 1000.0 });
            insertPlayer(Player.findUser().getId(), frontTeebox, backTeebox, useHandicap ? 1 : 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the current round: it is marked deleted until the server has deleted it too
     * (nativeDeleteRoundFromServer, BackgroundServices), and is no longer current.
     */
    private static void nativeDeleteCurrent() {
        DatabaseHelper.getDB().execSQL("update round set deleted = 1, is_current = 0 where is_current = 1");
    }

    /** Removes the round with this id as nativeDeleteCurrent removes the current one. */
    private static void nativeDeleteById(String round) {
        DatabaseHelper.getDB().execSQL("update round set deleted = 1, is_current = 0 where id = ?", new Object[] { round });
    }

    private static void nativeMoveToHoleIndex(int holeIndex) {
        DatabaseHelper.getDB().execSQL("update round set hole_index = ? where is_current = 1", new Object[] { holeIndex });
    }

    /**
     * Saves the current round: complete, out of edit mode, no longer current, and to be sent to
     * the server.
     */
    private static void nativeCompleteCurrent() {
        SQLiteDatabase db = DatabaseHelper.getDB();
        db.execSQL("delete from hole_score_saved where round_id in (select id from round where is_current = 1)");
        db.execSQL("update round set state = ?, edit_mode = 0, needs_push = 1, is_current = 0 where is_current = 1",
                new Object[] { COMPLETE });
    }

    /**
     * Leaves the current round without saving: an edited round gets back the scores it had before
     * the edit (PlayerScore keeps them) and stays as saved; a round never saved is deleted.
     */
    private static void nativeCancelEditCurrent() {
        if (!nativeGetIsInEditMode()) {
            nativeDeleteCurrent();
            return;
        }
        String[] round = { nativeGetCurrentRoundId() };
        SQLiteDatabase db = DatabaseHelper.getDB();
        db.execSQL("delete from hole_score where round_id = ?1 and exists (select 1 from hole_score_saved where round_id = ?1)", round);
        db.execSQL("insert into hole_score select * from hole_score_saved where round_id = ?", round);
        db.execSQL("delete from hole_score_saved where round_id = ?", round);
        db.execSQL("update round set edit_mode = 0, is_current = 0 where id = ?", round);
    }

    /** The current round, while played, is left for Main menu; a complete one stays complete. */
    private static void nativePauseCurrent() {
        DatabaseHelper.getDB().execSQL("update round set state = ? where is_current = 1 and state = ?", new Object[] { PAUSED, ACTIVE });
    }

    /** Back one hole; the first hole stays. */
    private static void nativeMoveToPreviousHole() {
        DatabaseHelper.getDB().execSQL("update round set hole_index = hole_index - 1 where is_current = 1 and hole_index > 0");
    }

    /** Forward one hole; the last hole stays. */
    private static void nativeMoveToNextHole() {
        DatabaseHelper.getDB().execSQL("update round set hole_index = hole_index + 1 where is_current = 1 and hole_index < ?",
                new Object[] { nativeGetTotalHoleCount() - 1 });
    }

    private static void nativeAddPlayer(String playerId,
            String frontTeebox, String backTeebox) {
        insertPlayer(playerId, frontTeebox, backTeebox, null);
    }

    /**
     * Adds the player after the current round's others, with the player's handicap and, unless
     * given, use-handicap flag.
     */
    private static void insertPlayer(String playerId, String frontTeebox, String backTeebox, Integer useHandicap) {
        DatabaseHelper.getDB().execSQL("insert into round_player"
                + " (round_id, position, player_id, front_teebox, back_teebox, use_handicap, handicap)"
                + " select r.id, (select count(*) from round_player where round_id = r.id), p.id, ?, ?,"
                + " coalesce(?, p.use_handicap), p.handicap from round r, player p where r.is_current = 1 and p.id = ?",
                new Object[] { frontTeebox, backTeebox, useHandicap, playerId });
    }

    /**
     * Removes the current round's player at this index; those after it move up one.
     */
    private static void nativeRemovePlayer(int playerIndex) {
        String round = nativeGetCurrentRoundId();
        SQLiteDatabase db = DatabaseHelper.getDB();
        db.execSQL("delete from round_player where round_id = ? and position = ?", new Object[] { round, playerIndex });
        db.execSQL("update round_player set position = position - 1 where round_id = ? and position > ?",
                new Object[] { round, playerIndex });
        db.execSQL("delete from hole_score where round_id = ? and position = ?", new Object[] { round, playerIndex });
        db.execSQL("update hole_score set position = position - 1 where round_id = ? and position > ?",
                new Object[] { round, playerIndex });
    }

    /**
     * The great-circle distance between the two points in the user's unit: metres when the
     * distance type is metric (1), else yards.
     */
    private static double nativeMeasureDistance(double startLatitude,
            double startLongitued, double endLatitude, double endLongitude) {
        double metres = 1000 * Facility.distance(startLatitude, startLongitued, endLatitude, endLongitude);
        return value("select count(*) from settings where distance_type = ?", "1") != 0 ? metres : metres / 0.9144;
    }

    private static String nativeGetCurrentRoundId() {
        return text("select id from round where is_current = 1");
    }

    private static String nativeGetCurrentFrontCourseId() {
        return text("select front_course_id from round where is_current = 1");
    }

    /** Null when the round is played on one course. */
    private static String nativeGetCurrentBackCourseId() {
        return text("select back_course_id from round where is_current = 1");
    }

    /** The text the query gives (its first row's first column); null without a row. */
    private static String text(String sql) {
        try (Cursor cursor = DatabaseHelper.getDB().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * A saved round that the server lacks as it stands, or null.
     */
    private static String nativeGetRoundIdNeedsPushSync() {
        return text("select id from round where needs_push = 1 and deleted = 0");
    }

    /**
     * A round deleted here whose removal the server has yet to get, or null.
     */
    private static String nativeGetRoundIdNeedsDelete() {
        return text("select id from round where deleted = 1");
    }

    /**
     * The current hole has GPS data when its green's centre is mapped.
     */
    private static boolean nativeCurrentHoleHasGps() {
        return value("select count(*) from current_hole h join target t on t.course_id = h.course_id"
                + " and t.hole_number = h.hole_number and t.type = ?", "1") != 0;
    }

    /** The current course hole, for the conditions that follow it. */
    private static final String CURRENT_HOLE = "select count(*) from current_hole c join hole h"
            + " on h.course_id = c.course_id and h.number = c.hole_number where ";

    /** The current hole has an aerial map when its source is known. */
    private static boolean nativeCurrentHoleHasAerial() {
        return value(CURRENT_HOLE + "h.aerial_source is not null") != 0;
    }

    /** The current hole can be scored when its par is known. */
    private static boolean nativeCurrentHoleHasScorecard() {
        return value(CURRENT_HOLE + "h.par > 0") != 0;
    }

    private static boolean nativeGetIsInEditMode() {
        return value("select count(*) from round where is_current = 1 and edit_mode = 1") != 0;
    }

    /**
     * The current round is complete when each of its players has a score on each of its holes.
     */
    private static boolean nativeGetIsRoundComplete() {
        return value("select count(*) from round r join course f on f.id = r.front_course_id left join course b on b.id = r.back_course_id"
                + " where r.is_current = 1 and (select count(*) from hole_score s where s.round_id = r.id and s.strokes > 0)"
                + " = (select count(*) from round_player p where p.round_id = r.id) * (f.hole_count + coalesce(b.hole_count, 0))") != 0;
    }

    /** The holes of the front course and, when there is one, of the back course. */
    private static int nativeGetTotalHoleCount() {
        return (int) value("select sum(f.hole_count + coalesce(b.hole_count, 0)) from round r join course f on f.id = r.front_course_id"
                + " left join course b on b.id = r.back_course_id where r.is_current = 1");
    }

    /**
     * 2 when the current round has a back course, else 1.
     */
    private static int nativeGetCoursesInUse() {
        return 1 + (int) value("select count(*) from round where is_current = 1 and back_course_id is not null");
    }

    /** The number the query gives (its first row's first column). */
    private static long value(String sql, String... args) {
        return DatabaseUtils.longForQuery(DatabaseHelper.getDB(), sql, args);
    }

    /** Google (the map view) or Bing; null when the current hole has no aerial map. */
    private static String nativeGetAerialSource() {
        return text("select h.aerial_source from current_hole c join hole h on h.course_id = c.course_id and h.number = c.hole_number");
    }

    /**
     * Moves the round to this day (month 1 to 12) at the time of day it had, in local time; the
     * server is then to get it again.
     */
    private static void nativeChangeRoundDate(String round, int month,
            int day, int year) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis((long) (Double.parseDouble(DatabaseUtils.stringForQuery(DatabaseHelper.getDB(),
                "select start_date from round where id = ?", new String[] { round })) * 1000));
        date.set(year, month - 1, day);
        DatabaseHelper.getDB().execSQL("update round set start_date = ?, needs_push = 1 where id = ?",
                new Object[] { date.getTimeInMillis() / 1000.0, round });
    }

    /**
     * Sends the round with UpdateRound (the protocol is at the top of the server stand-in): its
     * courses, start date and players, each with the holes it has a score on. Once the server has
     * it, the round no longer needs pushing.
     */
    private static boolean nativeSendRoundToServer(String lcRoundId) {
        SQLiteDatabase db = DatabaseHelper.getDB();
        StringBuilder round = new StringBuilder("<Round>").append(Settings.element("RoundID", lcRoundId));
        try (Cursor c = db.rawQuery("select front_course_id, coalesce(back_course_id, ''), start_date from round where id = ?",
                new String[] { lcRoundId })) {
            if (!c.moveToFirst()) {
                return false;
            }
            round.append(Settings.element("FrontCourseID", c.getString(0))).append(Settings.element("BackCourseID", c.getString(1)))
                    .append(Settings.element("StartDate", DateUtility.soapString(new Date((long) (c.getDouble(2) * 1000)), 0)));
        }
        round.append("<Players>");
        try (Cursor c = db.rawQuery("select rp.position, p.id, p.first_name, p.last_name, rp.handicap from round_player rp"
                + " join player p on p.id = rp.player_id where rp.round_id = ? order by rp.position", new String[] { lcRoundId })) {
            while (c.moveToNext()) {
                round.append("<Player>").append(Settings.element("PlayerID", c.getString(1)))
                        .append(Settings.element("FirstName", c.getString(2))).append(Settings.element("LastName", c.getString(3)))
                        .append(Settings.element("Handicap", c.getString(4)))
                        .append(DatabaseHelper.queryXml("Holes", "HoleScore", "select hole_index + 1 as HoleNumber, strokes as Strokes,"
                                + " putts as Putts, case picked_up when 1 then 'true' else 'false' end as PickedUp,"
                                + " tee_shot_club as TeeShotClub, tee_shot_result as TeeShotResult, sand_shots as SandShots,"
                                + " penalty_shots as PenaltyShots from hole_score where round_id = ? and position = ? and strokes > 0"
                                + " order by hole_index", lcRoundId, c.getString(0)))
                        .append("</Player>");
            }
        }
        boolean sent = Settings.send("UpdateRound", round.append("</Players></Round>").toString()).isSuccess();
        if (sent) {
            db.execSQL("update round set needs_push = 0 where id = ?", new Object[] { lcRoundId });
        }
        return sent;
    }

    /**
     * Deletes the round on the server with DeleteRound; once it is gone there, its rows go here.
     */
    private static boolean nativeDeleteRoundFromServer(String roundId) {
        boolean deleted = Settings.send("DeleteRound", Settings.element("RoundID", roundId)).isSuccess();
        if (deleted) {
            SQLiteDatabase db = DatabaseHelper.getDB();
            for (String table : new String[] { "hole_score", "hole_score_saved", "round_player" }) {
                db.delete(table, "round_id = ?", new String[] { roundId });
            }
            db.delete("round", "id = ?", new String[] { roundId });
        }
        return deleted;
    }
}
