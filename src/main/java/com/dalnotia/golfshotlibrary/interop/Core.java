package com.dalnotia.golfshotlibrary.interop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.Toast;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.activities.WelcomeActivity;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.FacebookSessionStore;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import java.io.File;
import java.util.UUID;

/**
 * The app's core services: strings, identity, the account token, messages and the database
 * transaction that the screens bracket their saves with.
 */
public class Core {

    private static final String PREFERENCES = "core";
    private static final String AUTH_TOKEN = "authToken";
    private static final String DEVICE_ID = "deviceId";

    /** When the server last refused a login (System.currentTimeMillis()), 0 if never. */
    public static long lastLoginFailed = 0;

    private static GolfshotGPSApplication app() {
        return GolfshotGPSApplication.getSharedApplication();
    }

    private static SharedPreferences preferences() {
        return app().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String string(int id) {
        return app().getString(id);
    }

    /**
     * The string resource named by key; a key with no such resource comes back as it is.
     */
    public static String T(String key) {
        int id = key == null ? 0 : app().getResources().getIdentifier(key, "string", app().getPackageName());
        return id == 0 ? key : app().getString(id);
    }

    /**
     * The lite app is a package of its own, named as such; this build is the full app.
     */
    public static boolean isLiteApp() {
        return app().getPackageName().toLowerCase().contains("lite");
    }

    public static String getFullVersionDescription() {
        PackageInfo info = packageInfo();
        return string(isLiteApp() ? R.string.ApplicationNameLite : R.string.ApplicationName)
                + " " + info.versionName + " (" + info.versionCode + ")";
    }

    public static String getUserAgent() {
        return app().getPackageName() + "/" + packageInfo().versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * A random id made on first use and kept with the app's data.
     */
    public static String getDeviceID() {
        String id = preferences().getString(DEVICE_ID, null);
        if (id == null) {
            id = createUuid();
            preferences().edit().putString(DEVICE_ID, id).commit();
        }
        return id;
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getAuthToken() {
        return preferences().getString(AUTH_TOKEN, null);
    }

    public static void setAuthToken(String token) {
        preferences().edit().putString(AUTH_TOKEN, token).commit();
    }

    /**
     * Values the server sends encrypted. No decoder is part of this build: the value is returned
     * as it came.
     */
    public static String decrypt(String value) {
        return value;
    }

    public static void displayMessage(String message) {
        Toast.makeText(app(), message, Toast.LENGTH_LONG).show();
    }

    public static void displayMessage(int id) {
        displayMessage(string(id));
    }

    public static void block(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public static void deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        directory.delete();
    }

    /**
     * Forgets the account on this device: the token, the social network sessions, the round
     * memory and the database, which is made again from its seed on next use (so settingsExist()
     * is false). The app then starts again at Welcome.
     */
    public static void logout() {
        setAuthToken(null);
        TwitterSessionStore.clear(app());
        FacebookSessionStore.clear(app());
        DatabaseHelper.getRoundMemoryDB().execSQL("delete from item");
        deleteDirectory(new File(Constants.ROUNDMEMORY_PATH));
        DatabaseHelper.getDB().close();
        SQLiteDatabase.deleteDatabase(new File(Constants.DB_PATH));
        Intent intent = WelcomeActivity.createIntent(app());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app().startActivity(intent);
    }

    public static void beginDatabaseTransaction() {
        DatabaseHelper.getDB().beginTransaction();
    }

    /** Commits the open transaction; does nothing when none is open. */
    public static void endDatabaseTransaction() {
        SQLiteDatabase db = DatabaseHelper.getDB();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (Exception ex) {
            L.i("Package info not found.", ex);
            return new PackageInfo();
        }
    }
}
