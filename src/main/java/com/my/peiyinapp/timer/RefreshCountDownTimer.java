package com.my.peiyinapp.timer;

import android.os.CountDownTimer;

/**
 * A countdown that reports each tick and its end to the listener it was last given; giving it a
 * listener starts it again from the full time.
 */
public class RefreshCountDownTimer extends CountDownTimer {
    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private TickListener listener;

    public RefreshCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /** The tag names what is being counted down. */
    public void setTickListener(TickListener listener, String tag) {
        this.listener = listener;
        cancel();
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
