/*
 * Gathers static UI helpers around a count of open dialogs and other background work. Dialogs
 * built by buildAlert and shown by showAlert, and dialogs from showWorkingDialog, raise the count
 * when shown and lower it when closed, so isBackgroundWorking reports whether any is still open.
 * The count is tied to the application instance and never drops below zero. Other helpers select a
 * list position and apply an activity transition through reflection.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.lang.reflect.Method;

public abstract class UIHelpers {

    /** Background work begun and not yet ended, in the application _backgroundWorkOwner. */
    private static int _backgroundWork = 0;
    /**
     * The application instance the count was last read under, compared by identity.
     */
    private static Object _backgroundWorkOwner;

    public static void beginBackgroundWork() {
        ownBackgroundWork();
        _backgroundWork++;
    }

    public static void endBackgroundWork() {
        ownBackgroundWork();
        if (_backgroundWork > 0) {
            _backgroundWork--;
        }
    }

    public static boolean isBackgroundWorking() {
        ownBackgroundWork();
        return _backgroundWork > 0;
    }

    /**
     * The count belongs to the running application: a new one starts with none.
     */
    private static void ownBackgroundWork() {
        // Identity check against the current shared application: after a new instance appears, a
        // leftover count of 2 reads as 0.
        if (_backgroundWorkOwner != GolfshotGPSApplication.getSharedApplication()) {
            _backgroundWorkOwner = GolfshotGPSApplication.getSharedApplication();
            _backgroundWork = 0;
        }
    }

    public static void setAdapterViewSelectionToValue(AdapterView<?> view, int value) {
        // -1 means there is no value to select, and a position already selected is not set again,
        // so the call is skipped when nothing would change.
        if (value != -1 && view.getSelectedItemPosition() != value) {
            view.setSelection(value);
        }
    }

    /**
     * Closing the alert, by any of its buttons or by cancelling, or any selection event, ends the
     * background work that showAlert begins.
     */
    public static AlertDialog.Builder buildAlert(Context context) {
        AlertDialog.Builder returnVal = new AlertDialog.Builder(context);
        returnVal.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UIHelpers.endBackgroundWork();
            }
        });
        returnVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UIHelpers.endBackgroundWork();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                UIHelpers.endBackgroundWork();
            }
        });
        return returnVal;
    }

    /**
     * This pairs with the dismiss and selection listeners set in buildAlert.
     */
    public static void showAlert(AlertDialog.Builder alert) {
        UIHelpers.beginBackgroundWork();
        alert.show();
    }

    public static ProgressDialog showWorkingDialog(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setMessage(Core.string(R.string.Working));
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UIHelpers.endBackgroundWork();
            }
        });
        // show comes before the count rises; the dismiss listener does the matching decrement, and
        // the dialog cannot be cancelled.
        progress.show();
        UIHelpers.beginBackgroundWork();
        return progress;
    }

    public static void safeOverridePendingTransition(Activity activity, int enter, int exit) {
        try {
            // Looked up by reflection so the call fails quietly where the activity has no such
            // method; any exception, including one thrown by the transition itself, is swallowed.
            Method method = activity.getClass().getMethod("overridePendingTransition", int.class, int.class);

            method.invoke(activity, enter, exit);
        } catch (Exception ex) {
            // Transition override unavailable; ignore.
        }
    }
}
