package com.dalnotia.golfshotlibrary;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the app from the manifest's launcher, under
 * Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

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
