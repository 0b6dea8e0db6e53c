package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.SendRecordActivity;
import com.wt.yc.decorate.fragment.CaptureFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanTest.PictureFromContentResolver.class)
public class ScanTest {
    @Rule public Backend backend = new Backend();

    /** Robolectric's own shadow answers MediaStore's getBitmap with a blank picture; this one reads the Uri as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureFromContentResolver {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private MainActivity activity;

    /** Signs in with camera and storage granted and opens the scan page. */
    private void openScanPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = MainShellTest.start(backend, "13800000001");
        MainShellTest.tap(activity, R.id.item2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    /** Taps 相册 (onCreateView hides it, its listener stays) and answers the gallery pick with a PNG of a QR code holding the text. */
    private void pickQrPhoto(String text) throws Exception {
        ((CaptureFragment) activity.getList().get(1)).getTvRight().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) pixels[y * 300 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static AlertDialog waitForDialog(String message) {
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void qrCodeFromPickedPhotoSignsInAndOffersPhotoUpload() throws Exception {
        openScanPage();
        pickQrPhoto("http://server.example/sign?project_id=3");
        waitForDialog("您将要签到").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("已签到，是否上传图片?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendRecordActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(3, upload.getIntExtra("name", 0));
        assertEquals(2, upload.getIntExtra("code", 0));
        assertTrue(backend.post("/App/Project/daily_list", "{\"uid\":1,\"type\":2}", "").getAsJsonArray("result").get(0)
                .getAsJsonObject().get("title").getAsString().startsWith("滨江壹号"));
    }

    @Test
    public void cameraStandInReportsNoCameraAndOffersTheSettings() throws Exception {
        openScanPage();
        waitForDialog("请开启照相机权限").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void cancelRestartsTheCameraAndAnUnknownProjectIsRefused() throws Exception {
        openScanPage();
        waitForDialog("请开启照相机权限").dismiss();
        pickQrPhoto("99");
        waitForDialog("您将要签到").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForDialog("请开启照相机权限").dismiss();

        pickQrPhoto("99");
        waitForDialog("您将要签到").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "未找到该项目，请扫描项目二维码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
