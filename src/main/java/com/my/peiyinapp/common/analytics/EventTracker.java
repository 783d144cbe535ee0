package com.my.peiyinapp.common.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The app's analytics, a plain stand-in (the service is not rebuilt): events and payments are
 * logged.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static void logEvent(Context context, String event, String detail) {
        Log.i(TAG, event + ": " + detail);
    }

    /** A payment of the amount. */
    public void report(String amount) {
        Log.i(TAG, "payment: " + amount);
    }
}
