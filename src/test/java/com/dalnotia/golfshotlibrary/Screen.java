package com.dalnotia.golfshotlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;



import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test and start helper: launches screens as the app does and reads what they show.
 */
public class Screen {

    /** The manifest's launcher activity, started by its launch intent. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main thread until the condition holds, letting background work (AsyncTask,
     * requests to the server stand-in) finish; fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the screen.");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** The visible texts of the activity's views, one line each: id, then text. */
    public static List<String> texts(Activity activity) {
        List<String> lines = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(name(view) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException ex) {
            return view.getClass().getSimpleName();
        }
    }

    /** The showing dialog, if any, and the latest toast, as text. */
    public static List<String> messages() {
        List<String> lines = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            lines.add("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return lines;
    }

    private static List<String> texts(View root) {
        List<String> lines = new ArrayList<String>();
        collect(root, lines);
        return lines;
    }

    public static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The rows of a list as its adapter makes them, each as its visible texts joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (String line : texts(list.getAdapter().getView(i, null, list))) {
                row.append(row.length() == 0 ? "" : " | ").append(line.substring(line.indexOf(": ") + 2));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Taps the list's first row that shows this text: the row's own listener, else the list's. */
    public static void click(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) {
                if (!row.performClick()) {
                    list.performItemClick(row, i, i);
                }
                idle();
                return;
            }
        }
        throw new AssertionError("No row shows " + text + ".");
    }
}
