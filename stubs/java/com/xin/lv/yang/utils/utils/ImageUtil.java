// Stand-in for the utility library's ImageUtil: loads pictures from http URLs or local files into
// ImageViews (optionally cropped to a circle), decodes a file into a Bitmap, and reads a QR code or
// barcode out of a Bitmap with zxing.
package com.xin.lv.yang.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageUtil {

    public interface OnGetBitmap {
        void getBitmap(Bitmap bitmap);
    }

    public interface AnalyticCallback {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }

    /** Longest side a loaded picture is decoded to. */
    private static final int MAX_SIDE = 1280;

    private static final ImageUtil INSTANCE = new ImageUtil();

    /** The source last asked for each view (main thread only), so a recycled row keeps its newest picture. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    public void loadImageNoTransformation(Context context, ImageView imageView, int placeholder, String src) {
        load(imageView, placeholder, src, false);
    }

    public void loadImageNoTransformation2(Context context, ImageView imageView, int placeholder, String src) {
        load(imageView, placeholder, src, false);
    }

    public static void loadCircleImage(Context context, String src, int placeholder, ImageView imageView) {
        load(imageView, placeholder, src, true);
    }

    /** Decodes the file at path off the main thread; the callback gets it (null on failure) on the main thread. */
    public void loadByBitmap(Context context, final String path, final OnGetBitmap callback) {
        background(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** Reads a QR code or barcode from the bitmap; success is reported on the main thread, failure is silent to the UI. */
    public static void analyticBitmap(final Bitmap bitmap, final AnalyticCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                final Result result = scan(bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onAnalyzeSuccess(bitmap, result.getText());
                        } else {
                            callback.onAnalyzeFailed();
                        }
                    }
                });
            }
        });
    }

    private static Result scan(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            return null;
        }
    }

    private static void load(final ImageView imageView, int placeholder, final String src, final boolean circle) {
        if (imageView == null) {
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        WANTED.put(imageView, src);
        if (src == null) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                Bitmap b = decode(src);
                if (b != null && circle) {
                    b = circle(b);
                }
                final Bitmap bitmap = b;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && src.equals(WANTED.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static void background(Runnable r) {
        Thread t = new Thread(r, "ImageUtil");
        t.setDaemon(true);
        t.start();
    }

    /** Decodes an http(s) URL or a local file path, scaled down to MAX_SIDE; null on failure. */
    private static Bitmap decode(String src) {
        if (src == null) {
            return null;
        }
        try {
            byte[] data = null;
            if (src.startsWith("http://") || src.startsWith("https://")) {
                data = fetch(src);
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            if (data != null) {
                BitmapFactory.decodeByteArray(data, 0, data.length, o);
            } else {
                BitmapFactory.decodeFile(src, o);
            }
            int side = Math.max(o.outWidth, o.outHeight);
            o.inSampleSize = 1;
            while (side / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, o) : BitmapFactory.decodeFile(src, o);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    /** The centre square of the bitmap, drawn as a circle. */
    private static Bitmap circle(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
