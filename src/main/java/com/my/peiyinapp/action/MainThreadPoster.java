package com.my.peiyinapp.action;

/**
 * Posts work to the main thread on behalf of its owner, so that the owner's pending work can be
 * cancelled together.
 */
public interface MainThreadPoster {
    default boolean post(Runnable runnable) {
        return MainThreadPosterHelper.post(this, runnable);
    }

    default void cancelPending() {
        MainThreadPosterHelper.cancelPending(this);
    }

    default boolean postDelayed(Runnable runnable, long delayMillis) {
        return MainThreadPosterHelper.postDelayed(this, runnable, delayMillis);
    }

    default boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return MainThreadPosterHelper.postAtTime(this, runnable, uptimeMillis);
    }
}
