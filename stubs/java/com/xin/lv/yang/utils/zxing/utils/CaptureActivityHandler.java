// Stand-in for the utility library's zxing CaptureActivityHandler: runs the preview, decodes
// preview frames with zxing on a background thread and reports the first code found to
// OnZxing.handleDecode on the main thread. Any message sent to it restarts decoding.
package com.xin.lv.yang.utils.zxing.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xin.lv.yang.utils.zxing.OnZxing;
import com.xin.lv.yang.utils.zxing.camera.CameraManager;

@SuppressWarnings("deprecation")
public class CaptureActivityHandler extends Handler {

    private final CameraManager cameraManager;
    private final OnZxing onZxing;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean running = true;

    /** mode: the kinds of code to read; every kind zxing knows is tried. */
    public CaptureActivityHandler(Activity activity, CameraManager cameraManager, OnZxing onZxing, int mode) {
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        this.onZxing = onZxing;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        cameraManager.startPreview();
        requestFrame();
    }

    /** Restarts decoding after a code was found. */
    @Override
    public void handleMessage(Message msg) {
        requestFrame();
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    private void requestFrame() {
        if (!running) {
            return;
        }
        cameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data);
                    }
                });
            }
        });
    }

    private void decode(byte[] data) {
        final Result result = data == null ? null : read(data);
        post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                if (result != null) {
                    onZxing.handleDecode(result, null);
                } else {
                    requestFrame();
                }
            }
        });
    }

    /** Turns the landscape frame upright and reads a code inside the crop rectangle. */
    private Result read(byte[] data) {
        Point size = cameraManager.getCameraResolution();
        int w = size.x;
        int h = size.y;
        if (data.length < w * h) {
            return null;
        }
        byte[] upright = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                upright[x * h + h - y - 1] = data[x + y * w];
            }
        }
        Rect crop = onZxing.getCropRect();
        if (crop == null || crop.isEmpty() || !new Rect(0, 0, h, w).contains(crop)) {
            crop = new Rect(0, 0, h, w);
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, h, w,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
