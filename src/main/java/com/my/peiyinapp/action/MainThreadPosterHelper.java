/*
 * Schedules runnables on the main looper and tags each one with its owner as the token. post and
 * postDelayed both reduce to postAtTime on the uptime clock.
 */
package com.my.peiyinapp.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Main-thread posting with the owner as the token, so cancelPending drops only its work. */
public class MainThreadPosterHelper {
    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    public static boolean post(Object owner, Runnable runnable) {
        return postAtTime(owner, runnable, SystemClock.uptimeMillis());
    }

    public static boolean postDelayed(Object owner, Runnable runnable, long delayMillis) {
        // The delay becomes an uptime deadline: a 500 ms delay at uptime 10,000 posts for 10,500.
        return postAtTime(owner, runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public static boolean postAtTime(Object owner, Runnable runnable, long uptimeMillis) {
        return handler().postAtTime(runnable, owner, uptimeMillis);
    }

    public static void cancelPending(Object owner) {
        handler().removeCallbacksAndMessages(owner);
    }
}
