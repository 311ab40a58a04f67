package com.dalnotia.golfshotlibrary.utility;

import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Round;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work that reaches the server off the UI thread: rounds that need pushing are sent, rounds
 * deleted on the device are deleted on the server, and the event log is sent. A pass stops at the
 * first round the server does not take; the next start tries again.
 */
public class BackgroundServices {

    private static BackgroundServices sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized BackgroundServices getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundServices();
        }
        return sInstance;
    }

    public void startAll() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String roundId;
                    while (isSet(roundId = Round.getRoundIdNeedsPushSync()) && Round.sendRoundToServer(roundId)) {
                    }
                    while (isSet(roundId = Round.getRoundIdNeedsDelete()) && Round.deleteRoundFromServer(roundId)) {
                    }
                    EventLog.sendEventsToServer();
                } catch (Exception ex) {
                    L.i("Background services failed.", ex);
                }
            }
        });
    }

    private static boolean isSet(String id) {
        return id != null && id.length() > 0;
    }
}
