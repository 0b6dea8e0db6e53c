// Stand-in for the utility library's zxing BeepManager. The app never asks it to beep, so it holds
// no player and close() has nothing to release.
package com.xin.lv.yang.utils.zxing.utils;

import android.app.Activity;

public class BeepManager {

    public BeepManager(Activity activity) {
    }

    public void close() {
    }
}
