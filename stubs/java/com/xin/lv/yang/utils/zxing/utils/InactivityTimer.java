// Stand-in for the utility library's zxing InactivityTimer: lets the screen that the scanner keeps
// on turn off again (clears FLAG_KEEP_SCREEN_ON) five minutes after the scanner resumes.
package com.xin.lv.yang.utils.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public class InactivityTimer {

    private static final long DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable release = new Runnable() {
        @Override
        public void run() {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        handler.removeCallbacks(release);
        handler.postDelayed(release, DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(release);
    }

    public void shutdown() {
        handler.removeCallbacks(release);
    }
}
