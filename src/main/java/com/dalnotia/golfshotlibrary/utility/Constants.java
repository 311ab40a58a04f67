package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Paths and addresses the app uses. The paths lie in the app's own folders, so they are set when
 * the application is created. SERVICE_URL comes from the setting service_url in the asset
 * settings.properties; the host may override it with the system property of that name.
 */
public class Constants {

    public static String SERVICE_URL;
    public static String DB_PATH;
    public static String ROUNDMEMORY_PATH;
    public static String TEMP_FILE;
    public static String GOOGLE_MAP_KEY;

    static void init(Context context) {
        DB_PATH = new File(context.getFilesDir(), "golfshot.db").getPath();
        ROUNDMEMORY_PATH = new File(context.getFilesDir(), "RoundMemory").getPath() + File.separator;
        TEMP_FILE = new File(context.getCacheDir(), "temp.dat").getPath();
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (Exception ex) {
            L.i("settings.properties not read.", ex);
        }
        SERVICE_URL = System.getProperty("service_url", settings.getProperty("service_url"));
        GOOGLE_MAP_KEY = settings.getProperty("google_map_key", "");
    }
}
