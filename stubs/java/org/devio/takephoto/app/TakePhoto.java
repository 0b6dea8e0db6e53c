// Stand-in for TakePhoto's TakePhoto: starts the camera or the gallery for its host activity or
// fragment, takes the answer from the host's onActivityResult, crops a capture itself (no crop
// screen) and hands the picture's local file to the host's takeSuccess.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhoto {
    /** Request codes of the camera and the gallery; the app's own codes are all below 3000. */
    static final int REQUEST_CAPTURE = 1001;
    static final int REQUEST_PICK = 1002;

    /** The host's side: told how each capture or pick ended. */
    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri outUri;
    private CropOptions cropOptions;

    TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    TakePhoto(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    /** Opens the camera writing to outUri; the photo is then cropped to the options' size. */
    public void onPickFromCaptureWithCrop(Uri outUri, CropOptions options) {
        this.outUri = outUri;
        this.cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    /** Opens the gallery to pick one picture. */
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_PICK);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "no app on this device can do this");
        }
    }

    /** Called by the host with every activity result; only this class's own codes are handled. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        String path;
        try {
            if (requestCode == REQUEST_CAPTURE) {
                if (outUri == null) {
                    throw new IOException("the capture's target was lost");
                }
                path = crop(toFile(outUri), cropOptions);
            } else {
                if (data == null || data.getData() == null) {
                    throw new IOException("no picture was picked");
                }
                path = toFile(data.getData());
            }
        } catch (IOException e) {
            listener.takeFail(null, e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(new TImage(path)));
    }

    private Context context() {
        return fragment != null ? fragment.requireContext() : activity;
    }

    /** The Uri's file: a file Uri's own path, else a copy of its content in the cache folder. */
    private String toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = context();
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return out.getAbsolutePath();
    }

    /**
     * Cuts the largest centred part with the output's proportions, scales it to
     * outputX x outputY and saves it as a JPEG beside the source; returns the new file's path.
     */
    private String crop(String path, CropOptions options) throws IOException {
        int w = options.getOutputX();
        int h = options.getOutputY();
        if (w <= 0 || h <= 0) {
            return path;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("no picture at " + path);
        }
        // Decode reduced by a power of two while the picture still covers the output size.
        float scale = Math.max((float) w / bounds.outWidth, (float) h / bounds.outHeight);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (scale * decode.inSampleSize * 2 <= 1) {
            decode.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, decode);
        if (source == null) {
            throw new IOException("cannot decode " + path);
        }
        scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
        int cw = Math.max(1, Math.min(source.getWidth(), Math.round(w / scale)));
        int ch = Math.max(1, Math.min(source.getHeight(), Math.round(h / scale)));
        Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - cw) / 2, (source.getHeight() - ch) / 2, cw, ch);
        Bitmap cropped = Bitmap.createScaledBitmap(part, w, h, true);
        File out = new File(new File(path).getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out.getAbsolutePath();
    }
}
