package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the CountdownView library (not served): counts down for real, showing the fields
 * its DynamicConfig names ("1天 02:03:04"), and tells its listener at the end.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private DynamicConfig config = new DynamicConfig.Builder().setShowHour(true).setShowMinute(true).setShowSecond(true).build();
    private OnCountdownEndListener listener;
    private CountDownTimer timer;

    /**
     * The library's XML attributes (isShowDay, isShowHour and the rest) are ignored here; until
     * dynamicShow is called, hours, minutes and seconds show whatever the layout asks.
     */
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dynamicShow(DynamicConfig config) {
        this.config = config;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    public void start(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        show(millis);
        timer = new CountDownTimer(millis, config.showMillisecond ? 10 : 1000) {
            @Override
            public void onTick(long left) {
                show(left);
            }

            @Override
            public void onFinish() {
                show(0);
                if (listener != null) {
                    listener.onEnd(CountdownView.this);
                }
            }
        }.start();
    }

    private void show(long millis) {
        long seconds = millis / 1000;
        long hours = config.showDay ? seconds / 3600 % 24 : seconds / 3600;
        StringBuilder text = new StringBuilder();
        if (config.showDay) {
            text.append(seconds / 86400).append("天 ");
        }
        if (config.showHour) {
            text.append(String.format("%02d:", hours));
        }
        if (config.showMinute) {
            text.append(String.format("%02d:", seconds / 60 % 60));
        }
        if (config.showSecond) {
            text.append(String.format("%02d", seconds % 60));
        }
        if (config.showMillisecond) {
            text.append(String.format(".%02d", millis % 1000 / 10));
        }
        setText(text);
    }
}
