package com.dalnotia.golfshotlibrary.models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.activities.MainMenuActivity;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;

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
            boolean isTeam) {
        nativeStartRound(frontCourseId, frontTeebox, backCourseId, backTeebox,
                scoringSystem, isTeam);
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

    /**
     * Rounds are not stored by this build yet (they come with starting a round), so none is
     * active.
     */
    private static boolean nativeIsRoundActive() {
        return false;
    }

    private static native void nativeLoadActive();

    private static native void nativeLoadById(String round);

    private static native void nativeStartRound(String frontCourseId,
            String frontTeebox, String backCourseId, String backTeebox,
            int scoringSystem, boolean isTeam);

    private static native void nativeDeleteCurrent();

    private static native void nativeDeleteById(String round);

    private static native void nativeMoveToHoleIndex(int holeIndex);

    private static native void nativeCompleteCurrent();

    private static native void nativeCancelEditCurrent();

    private static native void nativePauseCurrent();

    private static native void nativeMoveToPreviousHole();

    private static native void nativeMoveToNextHole();

    private static native void nativeAddPlayer(String playerId,
            String frontTeebox, String backTeebox);

    private static native void nativeRemovePlayer(int playerIndex);

    private static native double nativeMeasureDistance(double startLatitude,
            double startLongitued, double endLatitude, double endLongitude);

    private static native String nativeGetCurrentRoundId();

    private static native String nativeGetCurrentFrontCourseId();

    private static native String nativeGetCurrentBackCourseId();

    private static native String nativeGetRoundIdNeedsPushSync();

    private static native String nativeGetRoundIdNeedsDelete();

    private static native boolean nativeCurrentHoleHasGps();

    private static native boolean nativeCurrentHoleHasAerial();

    private static native boolean nativeCurrentHoleHasScorecard();

    private static native boolean nativeGetIsInEditMode();

    private static native boolean nativeGetIsRoundComplete();

    private static native int nativeGetTotalHoleCount();

    private static native int nativeGetCoursesInUse();

    private static native String nativeGetAerialSource();

    private static native void nativeChangeRoundDate(String round, int month,
            int day, int year);

    private static native boolean nativeSendRoundToServer(String lcRoundId);

    private static native boolean nativeDeleteRoundFromServer(String roundId);
}
