// Stand-in for the utility library's OnZxing: what a scanning screen gives the decode handler and
// how it receives the decoded code.
package com.xin.lv.yang.utils.zxing;

import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.Result;
import com.xin.lv.yang.utils.zxing.camera.CameraManager;
import com.xin.lv.yang.utils.zxing.utils.CaptureActivityHandler;

public interface OnZxing {

    CameraManager getCameraManager();

    CaptureActivityHandler getHandler();

    /** The scan area in portrait preview pixels, or null for the whole frame. */
    Rect getCropRect();

    /** Called on the main thread with the decoded code. */
    void handleDecode(Result result, Bundle bundle);
}
