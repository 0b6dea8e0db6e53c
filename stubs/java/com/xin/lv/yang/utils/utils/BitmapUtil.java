// Stand-in for the utility library's BitmapUtil: date formatting, the fixed camera output file,
// saving bitmaps as PNG files, and the gallery-pick and crop Intents the app starts.
package com.xin.lv.yang.utils.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {

    /** Formats epoch seconds with the given SimpleDateFormat pattern. */
    public static String longToTime(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    /** The folder where pictures are kept: "images" on external storage, else the temp folder. */
    private static File dir() {
        File d = new File(Environment.getExternalStorageDirectory(), "images");
        if (!d.isDirectory() && !d.mkdirs()) {
            d = new File(System.getProperty("java.io.tmpdir"));
        }
        return d;
    }

    /** The fixed file a camera capture is written to. */
    public static File getImageFile() {
        return new File(dir(), "capture.jpg");
    }

    /** Uri of getImageFile(), the output of a capture. */
    public static Uri getImageUri() {
        return Uri.fromFile(getImageFile());
    }

    /** Uri of the taken picture (the same capture file). */
    public static Uri getmTakePictureUri() {
        return getImageUri();
    }

    /** Writes the bitmap as PNG under the given file name and returns its absolute path. */
    public static String saveImg(Bitmap bitmap, String name, Context context) {
        File file = new File(dir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /** Intent for the system crop screen; the cropped Bitmap comes back in the "data" extra. */
    public static Intent startPhotoZoom(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        return intent;
    }

    /** File path of a picked image: the media DATA column, else the Uri's own path. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (context != null && !"file".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return uri.getPath();
    }

    /** Intent to pick one image from the gallery; the result's data is its Uri. */
    public static Intent openPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
