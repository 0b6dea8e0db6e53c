/*
 * Drives the scan tab's QR check-in flow with Robolectric's camera, with graphics in native mode.
 * openScanPage signs in with camera and storage granted, opens the item2 tab and idles 1300 ms,
 * long enough for the camera open delayed by 1200 ms. openScanPageWithCamera registers a back
 * camera first; without one the page shows a dialog that leads to the app's settings. showToCamera
 * builds one NV21 frame with a QR code placed where the decoder looks and hands it to the preview
 * callback. waitForDialog then finds the confirm dialog that the decoded text leads to.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.SendRecordActivity;
import com.wt.yc.decorate.fragment.CaptureFragment;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @Rule public Backend backend = new Backend();

    /**
     * Both fields are set by openScanPage; the controller drives pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Signs in with camera and storage granted and opens the scan page, which opens the camera 1200 ms later. */
    private void openScanPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        backend.signIn(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MainShellTest.tap(activity, R.id.item2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    /** Adds a back camera (Robolectric's, previewing 640x480) and opens the scan page. */
    private void openScanPageWithCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera id 0.
        ShadowCamera.addCameraInfo(0, back);
        openScanPage();
    }

    /**
     * Has the camera deliver one preview frame as a camera does: NV21, landscape, of the preview size, with the QR code
     * holding the text upright inside the scan frame (the decoder turns the frame a quarter clockwise).
     */
    private void showToCamera(String text) throws Exception {
        // Index 1 of getList is the scan fragment.
        CaptureFragment scan = (CaptureFragment) activity.getList().get(1);
        // The frame must match the preview size exactly, 640x480 for Robolectric's camera, so w is
        // 640 and h is 480.
        Point size = scan.getCameraManager().getCameraResolution();
        int w = size.x, h = size.y;
        Rect crop = scan.getCropRect();
        // A square code uses the shorter side of the crop rect, so it fits inside it.
        int side = Math.min(crop.width(), crop.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes: for 640x480, 307200 +
        // 153600 = 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Full luma with neutral chroma (128) makes every pixel white, so only the code's modules
        // are dark.
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Upright (x, y) is stored at column crop.top+y and row h-1-crop.left-x; turning
                // the frame a quarter clockwise brings it back to (crop.left+x, crop.top+y). For
                // example, with crop.left 0 and x 0, the row is 479.
                if (qr.get(x, y)) nv21[crop.top + y + (h - 1 - crop.left - x) * w] = 0; // upright (x, y) in landscape
            }
        }
        // The Camera object is read from the manager's private "camera" field.
        Camera camera = ReflectionHelpers.getField(scan.getCameraManager(), "camera");
        // A frame can be delivered only while the preview runs.
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(nv21);
        camera.setOneShotPreviewCallback(null); // a one-shot callback is gone once it ran, as on a device
    }

    /** Waits until a dialog with the message is showing (a dismissed one no longer counts). */
    private static AlertDialog waitForDialog(String message) {
        // String.valueOf turns the dialog's CharSequence message into a String for the comparison.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void qrCodeScannedWithTheCameraSignsInAndOffersPhotoUpload() throws Exception {
        openScanPageWithCamera();
        // The URL form with project_id=3 names project 3.
        showToCamera("http://server.example/sign?project_id=3");
        waitForDialog("您将要签到").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing to upload a picture opens the record screen in check-in mode, code 2.
        waitForDialog("已签到，是否上传图片?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendRecordActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(4, upload.getIntExtra("name", 0)); // the new check-in's id
        assertEquals(2, upload.getIntExtra("code", 0));
        // The newest check-in returned by daily_list is for project 3, whose title begins with the
        // name checked.
        assertTrue(backend.post("/App/Project/daily_list", "{\"uid\":1,\"type\":2}", "").getAsJsonArray("result").get(0)
                .getAsJsonObject().get("title").getAsString().startsWith("滨江壹号"));
    }

    @Test
    public void theCameraOpensAgainWhenThePageComesBack() throws Exception {
        openScanPageWithCamera();
        controller.pause().resume(); // as when coming back from the background
        SurfaceView preview = ((CaptureFragment) activity.getList().get(1)).getCapturePreview();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().getCallbacks()) {
            // Each callback that the preview registered is told its surface was created, as
            // happens when the page comes back.
            callback.surfaceCreated(preview.getHolder()); // the preview's surface is back
        }
        // A bare project id is accepted, as well as the URL form.
        showToCamera("3");
        waitForDialog("您将要签到");
    }

    @Test
    public void noCameraShowsTheDialogThatOffersTheSettings() throws Exception {
        openScanPage();
        // No camera is registered, so the page shows the permission dialog; agreeing opens this
        // package's app details settings.
        waitForDialog("请开启照相机权限").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void cancelRestartsTheCameraAndAnUnknownProjectIsRefused() throws Exception {
        openScanPageWithCamera();
        showToCamera("99");
        // Cancelling and then idling 1100 ms lets the camera take frames again, so the same code
        // is decoded a second time.
        waitForDialog("您将要签到").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        showToCamera("99");
        waitForDialog("您将要签到").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming project 99 reaches the server, which does not find it and refuses the
        // check-in.
        Backend.waitFor(() -> "未找到该项目，请扫描项目二维码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
