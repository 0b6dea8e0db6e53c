// Stand-in for the utility library's Time: a countdown that sends `what` to the handler once a
// second with arg1 = seconds left, from the start value down to 0.
package com.xin.lv.yang.utils.net;

import android.os.Handler;

public class Time {

    private final Handler handler;
    private final int what;
    private int left;

    public Time(int seconds, int what, Handler handler) {
        this.left = seconds;
        this.what = what;
        this.handler = handler;
    }

    public void start() {
        handler.post(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(what, left, 0));
            if (left > 0) {
                left--;
                handler.postDelayed(this, 1000);
            }
        }
    };
}
