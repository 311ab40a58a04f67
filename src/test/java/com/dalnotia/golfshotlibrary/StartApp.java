package com.dalnotia.golfshotlibrary;

import android.app.Activity;

import com.dalnotia.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the app from the manifest's launcher, under
 * Robolectric, with the server stand-in listening on the port of the setting service_url, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        AppServer.start(AppServer.settingUrl().getPort());
    }

    @Test
    public void start() throws Exception {
        Activity activity = Screen.launch().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String line : Screen.texts(activity)) {
            System.out.println("  " + line);
        }
        for (String line : Screen.messages()) {
            System.out.println("  " + line);
        }
    }
}
