/*
 * Records app, round and page-view events in the local event_log table and later sends them to the
 * server. Every public log method ends in saveEventLogEntry, which builds the row in
 * nativeSaveEventLogEntry with the current time in seconds and, once updateCoordinate has run in
 * the same application, the last location fix. sendEventsToServer reads back all stored rows in
 * rowid order and sends them in one request. Once the server reports success it deletes only the
 * rows it read; clear drops them all. The last fix and the application it came from are static
 * state shared by every call.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.webservices.CreateEventLogService;

import java.util.ArrayList;

/**
 * Helper class for saving new EventLogEntry objects.
 */
public class EventLog {
    /**
     * Every log method passes through here; the identifier and description go into the row, though
     * the sender does not read them back.
     */
    private static void saveEventLogEntry(EventLogEntry e) {
        nativeSaveEventLogEntry(
                e.getIdentifier(),
                e.getEventType(),
                e.getRoundGroupUID(),
                e.getFrontNineGolfCourseUID(),
                e.getBackNineGolfCourseUID(),
                e.getHoleNumber(),
                e.getViewType(),
                e.getDescription());
    }

    public static final void logAppStartEvent() {
        EventLogEntry e = new EventLogEntry();
        // App start and end, like the upgrade click, carry only their type; every other field
        // keeps the entry's defaults of empty text and hole 0.
        e.setEventType("APP_START");
        saveEventLogEntry(e);
    }

    public static final void logAppEndEvent() {
        EventLogEntry e = new EventLogEntry();
        e.setEventType("APP_END");
        saveEventLogEntry(e);
    }

    public static final void logRoundStartEvent(
            String v_frontNineGolfCourseUID,
            String v_backNineGolfCourseUID,
            String v_roundGroupUID) {
        // Round events pass an empty view type and hole 0, with the two course ids and the round
        // group id as given.
        logEvent(
                "ROUND_START",
                "",
                0,
                v_frontNineGolfCourseUID,
                v_backNineGolfCourseUID,
                v_roundGroupUID);
    }

    public static final void logRoundEndEvent(
            String v_frontNineGolfCourseUID,
            String v_backNineGolfCourseUID,
            String v_roundGroupUID) {
        logEvent(
                "ROUND_END",
                "",
                0,
                v_frontNineGolfCourseUID,
                v_backNineGolfCourseUID,
                v_roundGroupUID);
    }

    public static final void logGolfshotGPSUpgrade() {
        EventLogEntry e = new EventLogEntry();
        e.setEventType("GPS_UPGRADE_CLICK");
        saveEventLogEntry(e);
    }

    public static final void logPageView(Class<?> v_viewClass) {
        // Page views named by class use the class name with its package prefix stripped, as
        // getClassNameWithoutPackage computes it.
        logPageView(
                getClassNameWithoutPackage(v_viewClass),
                0,
                "",
                "",
                "");
    }

    public static final void logPageView(String v_viewType) {
        // Each shorter overload fills the missing values with hole 0 and empty strings before
        // reaching the six-argument logEvent.
        logPageView(
                v_viewType,
                0,
                "",
                "",
                "");
    }

    public static final void logPageView(
            Class<?> v_viewClass,
            int v_holeNumber) {
        logPageView(
                getClassNameWithoutPackage(v_viewClass),
                v_holeNumber,
                "",
                "",
                "");
    }

    public static final void logPageView(
            String v_viewType,
            int v_holeNumber) {
        logPageView(
                v_viewType,
                v_holeNumber,
                "",
                "",
                "");
    }

    public static final void logPageView(
            String v_viewType,
            int v_holeNumber,
            String v_frontNineGolfCourseUID,
            String v_backNineGolfCourseUID) {
        logPageView(
                v_viewType,
                v_holeNumber,
                v_frontNineGolfCourseUID,
                v_backNineGolfCourseUID,
                "");
    }

    public static final void logPageView(
            String v_viewType,
            int v_holeNumber,
            String v_frontNineGolfCourseUID,
            String v_backNineGolfCourseUID,
            String v_roundGroupUID) {
        logEvent(
                "PAGE_VIEW",
                v_viewType,
                v_holeNumber,
                v_frontNineGolfCourseUID,
                v_backNineGolfCourseUID,
                v_roundGroupUID);
    }

    public static final void logEvent(
            String v_eventType,
            String v_viewType,
            int v_holeNumber,
            String v_frontNineGolfCourseUID,
            String v_backNineGolfCourseUID,
            String v_roundGroupUID) {
        // The setters ignore null, so a null id or type passed here leaves that field as an empty
        // string.
        EventLogEntry e = new EventLogEntry();
        e.setEventType(v_eventType);
        e.setViewType(v_viewType);
        e.setHoleNumber(v_holeNumber);
        e.setFrontNineGolfCourseUID(v_frontNineGolfCourseUID);
        e.setBackNineGolfCourseUID(v_backNineGolfCourseUID);
        e.setRoundGroupUID(v_roundGroupUID);
        saveEventLogEntry(e);
    }

    public static final void updateCoordinate(Location l) {
        // A null location is ignored and the previous fix stays in use.
        if (l != null) {
            double latitude = l.getLatitude();
            double longitude = l.getLongitude();
            double horizontalAccuracy = 0.0;
            double altitude = 0.0;
            // A fix without accuracy or altitude stores 0.0 for each instead.
            if (l.hasAccuracy())
                horizontalAccuracy = l.getAccuracy();
            if (l.hasAltitude())
                altitude = l.getAltitude();
            nativeUpdateCoordinate(
                    latitude,
                    longitude,
                    horizontalAccuracy,
                    altitude);
        }
    }

    public static final boolean sendEventsToServer() {
        return nativeSendEventsToServer();
    }
    
    public static void clear() {
        nativeClear();
    }

    private static final String getClassNameWithoutPackage(Class<?> v_class) {
        String fullClassName = v_class.getName();
        String packageName = v_class.getPackage().toString();
        if (packageName.startsWith("package ")) {
            packageName = packageName.substring("package ".length());
        }
        // Skips the package and its dot in the binary name: class a.b.View, whose package prints
        // as "package a.b", gives start index 4 and so "View"; a nested class keeps its
        // Outer$Inner form.
        int startIndex = packageName.length() + 1;
        return fullClassName.substring(startIndex);
    }

    /** The last fix that updateCoordinate passed in this run of the app (its application); null before any. */
    private static ContentValues sLastFix;
    /**
     * Compared by reference with the current shared application, so a fix kept under another
     * application object is not attached to new entries.
     */
    private static Object sLastFixApplication;

    /**
     * Stores the entry with the time of logging, in seconds, and the last fix known then (none
     * before the first).
     */
    private static void nativeSaveEventLogEntry(
            String v_identifier,
            String v_eventType,
            String v_roundGroupUID,
            String v_frontNineGolfCourseUID,
            String v_backNineGolfCourseUID,
            int v_holeNumber,
            String v_viewType,
            String v_description) {
        ContentValues values = new ContentValues();
        values.put("identifier", v_identifier);
        values.put("event_type", v_eventType);
        values.put("round_group_uid", v_roundGroupUID);
        values.put("front_course_uid", v_frontNineGolfCourseUID);
        values.put("back_course_uid", v_backNineGolfCourseUID);
        values.put("hole_number", v_holeNumber);
        values.put("view_type", v_viewType);
        values.put("description", v_description);
        // Seconds since the epoch, by integer division of the millisecond clock.
        values.put("timestamp", System.currentTimeMillis() / 1000);
        if (sLastFix != null && sLastFixApplication == GolfshotGPSApplication.getSharedApplication()) {
            // Adds the latitude, longitude, accuracy and altitude columns; without a fix they are
            // left out of the insert.
            values.putAll(sLastFix);
        }
        DatabaseHelper.getDB().insert("event_log", null, values);
    }

    /**
     * Keeps this fix for the entries logged from now on; those stored already keep theirs.
     */
    private static void nativeUpdateCoordinate(
            double v_latitude,
            double v_longitude,
            double v_horizontalAccuracy,
            double v_altitude) {
        ContentValues fix = new ContentValues();
        fix.put("latitude", v_latitude);
        fix.put("longitude", v_longitude);
        fix.put("accuracy", v_horizontalAccuracy);
        fix.put("altitude", v_altitude);
        sLastFix = fix;
        sLastFixApplication = GolfshotGPSApplication.getSharedApplication();
    }

    /**
     * Sends the stored entries with CreateEventLog and forgets those the server took. True when
     * there was none or the server took them.
     */
    private static boolean nativeSendEventsToServer() {
        CreateEventLogService service = new CreateEventLogService();
        service.eventLogEntries = new ArrayList<EventLogEntry>();
        // Holds the rowid of the last row read; it stays 0 when no row is read.
        long last = 0;
        try (Cursor c = DatabaseHelper.getDB().rawQuery("select rowid, event_type, view_type, round_group_uid, front_course_uid,"
                + " back_course_uid, hole_number, timestamp, latitude, longitude, accuracy, altitude from event_log order by rowid", null)) {
            while (c.moveToNext()) {
                last = c.getLong(0);
                // The identifier is not read back, so each sent entry carries a fresh random
                // identifier from its constructor.
                EventLogEntry e = new EventLogEntry();
                e.setEventType(c.getString(1));
                e.setViewType(c.getString(2));
                e.setRoundGroupUID(c.getString(3));
                e.setFrontNineGolfCourseUID(c.getString(4));
                e.setBackNineGolfCourseUID(c.getString(5));
                e.setHoleNumber(c.getInt(6));
                e.setTimestamp(c.getLong(7));
                // A row whose latitude and longitude both read as 0 is sent without a location.
                if (c.getDouble(8) != 0 || c.getDouble(9) != 0) {
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(c.getDouble(8));
                    location.setLongitude(c.getDouble(9));
                    location.setAccuracy(c.getFloat(10));
                    location.setAltitude(c.getDouble(11));
                    e.setLocation(location);
                }
                service.eventLogEntries.add(e);
            }
        }
        // With nothing stored no request is made and the call counts as a success.
        if (last == 0) {
            return true;
        }
        String token = Core.getAuthToken();
        service.userAgent = Core.getUserAgent();
        // A missing token is sent as an empty string.
        service.authToken = token == null ? "" : token;
        service.deviceId = Core.getDeviceID();
        WebGet.Result result = WebGet.executeSoap(Constants.SERVICE_URL, service.generateMessage());
        boolean sent = new ServiceHelper(result.data, result.exception).isSuccess();
        if (sent) {
            // Deleting up to the last rowid read, not the whole table, keeps any entry logged
            // while the request was under way for the next send.
            DatabaseHelper.getDB().execSQL("delete from event_log where rowid <= ?", new Object[] { last });
        }
        // On failure all rows stay and are sent again by the next call.
        return sent;
    }
    
    /**
     * Forgets the stored entries.
     */
    private static void nativeClear() {
        // Deletes all rows whether sent or not; the kept fix is not touched.
        DatabaseHelper.getDB().delete("event_log", null, null);
    }
}
