// Stand-in for the Flurry Analytics SDK (com.flurry.android:analytics, not served on Maven Central):
// keeps the key, the sessions and the events in memory; nothing leaves the device.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static String apiKey;
    private static int openSessions;
    private static int sessionsStarted;
    private static final List<String> events = new ArrayList<String>();

    private FlurryAgent() {
    }

    /** 本替身不输出日志 */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        openSessions++;
        sessionsStarted++;
    }

    public static void onEndSession(Context context) {
        openSessions--;
    }

    public static void onEvent(String eventId) {
        events.add(eventId);
    }

    public static void logEvent(String eventId) {
        events.add(eventId);
    }

    /** kept as "eventId {name=value}" */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId + " " + parameters);
    }

    // ---- test-facing state ----

    public static String getApiKey() {
        return apiKey;
    }

    public static boolean isSessionOpen() {
        return openSessions > 0;
    }

    public static int getSessionsStarted() {
        return sessionsStarted;
    }

    /**
     * Not part of Flurry: the live list is returned, so later events appear in it.
     */
    public static List<String> getEvents() {
        return events;
    }
}
