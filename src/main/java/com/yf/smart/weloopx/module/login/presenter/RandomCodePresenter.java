package com.yf.smart.weloopx.module.login.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The wait before another SMS code may be asked for: WAIT_SECONDS after the last code of any of
 * the given types was sent to this phone. Counts down once a second to the view.
 */
public class RandomCodePresenter {
    public static final String TYPE_REGISTER = "1";
    public static final String TYPE_FORGET_PASSWORD = "2";
    static final int WAIT_SECONDS = 60;
    /**
     * Static, so send times outlive the screens; elapsedRealtime keeps counting in sleep and
     * ignores clock changes.
     */
    private static final Map<String, Long> SENT = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountdownView view;
    private final String[] types;

    public RandomCodePresenter(CountdownView view, String... types) {
        this.view = view;
        this.types = types;
    }

    /** Notes that a code of the type was just sent. */
    public static void onCodeSent(String type) {
        SENT.put(type, SystemClock.elapsedRealtime());
    }

    /** Starts reporting to the view (first report right after the caller's current step). */
    public void start() {
        // Stopping first keeps a repeated start from running two ticks.
        stop();
        handler.post(this::tick);
    }

    public void stop() {
        // The null token removes every pending tick on this presenter's own handler.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isCountingDown() {
        return secondsLeft() > 0;
    }

    private void tick() {
        int left = secondsLeft();
        view.updateResendCountdown(left);
        if (left > 0) {
            // Rescheduling stops after 0 has been reported once.
            handler.postDelayed(this::tick, 1000);
        }
    }

    private int secondsLeft() {
        long last = 0;
        for (String type : types) {
            Long sent = SENT.get(type);
            // The latest send among the types decides the wait.
            last = Math.max(last, sent == null ? 0 : sent);
        }
        // A type never sent counts as a full wait already passed, so 0 seconds are left.
        long passed = last == 0 ? WAIT_SECONDS * 1000L : SystemClock.elapsedRealtime() - last;
        // Rounds up: 0 ms passed gives 60, 58500 ms left gives 59, 1 ms left still gives 1.
        return (int) Math.max(0, (WAIT_SECONDS * 1000L - passed + 999) / 1000);
    }
}
