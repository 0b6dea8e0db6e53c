// Stand-in for the utility library's zxing CameraManager: opens the back camera with
// android.hardware.Camera, shows its preview in portrait and hands out single preview frames.
// With no camera, openDriver throws IOException.
package com.xin.lv.yang.utils.zxing.camera;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraManager {

    /** Reported before the camera tells its preview size (landscape, as cameras report it). */
    private static final Point DEFAULT_RESOLUTION = new Point(1920, 1080);

    private Camera camera;
    private Point resolution;

    public CameraManager(Application application) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IOException("No camera");
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        Camera c = Camera.open(id);
        if (c == null) {
            throw new IOException("Camera " + id + " did not open");
        }
        try {
            c.setPreviewDisplay(holder);
            c.setDisplayOrientation(90);
            Camera.Size size = c.getParameters().getPreviewSize();
            resolution = size == null ? null : new Point(size.width, size.height);
        } catch (IOException | RuntimeException e) {
            c.release();
            throw e;
        }
        camera = c;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized Point getCameraResolution() {
        return resolution != null ? resolution : DEFAULT_RESOLUTION;
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Asks for the next preview frame (NV21, landscape, getCameraResolution() in size). */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
