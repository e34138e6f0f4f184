/*
 * Bitmap helpers for rounding corners, computing scaled heights and saving images into shared
 * storage. saveToGallery saves a JPEG synchronously. Two other save paths do the file work on
 * AsyncTask's thread pool, then hop to the activity's UI thread to broadcast a media scan and show
 * a success or failure toast. saveBitmapAsync also reports the outcome to a Consumer. Gallery
 * files are named and placed by createPhotoFile.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.Consumer;
import com.velviria.plat.base.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ImageUtils {

    /**
     * 设置圆角图片
     *
     * @param bitmap 原图
     * @param px     圆角半径
     * @return 圆角图片
     */
    public static Bitmap roundCorners(Bitmap bitmap, int px) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = px;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle is drawn opaque first. SRC_IN then keeps bitmap pixels only where
        // that shape has alpha, so the corners stay transparent. Only the paint colour's full
        // alpha matters here, not its RGB.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 获取按（屏幕宽度 - padding）等比缩放后的图片高度
     *
     * @param bitmap  原图
     * @param padding 从屏幕宽度中扣除的宽度
     * @return 缩放后的高度
     */
    public static int scaleHeightForScreen(Bitmap bitmap, int padding) {
        int screenWidth = BaseApplication.getApplication().getResources().getDisplayMetrics().widthPixels - padding;
        // Height scales by the same factor as width. A 500x1000 bitmap on a 1080-pixel screen with
        // padding 80 targets width 1000, a ratio of 0.5, and so height 2000. A zero-width bitmap
        // makes the double division infinite, and the int cast yields Integer.MAX_VALUE.
        return (int) (bitmap.getHeight() / (bitmap.getWidth() / (double) screenWidth));
    }

    /**
     * 保持宽高度比例，获取缩放结果高度
     */
    public static int scaleHeight(int originalWidth, int originalHeight, int resultWidth) {
        // Example: 800x600 scaled to width 400 gives 600 / 2.0 = 300.
        return (int) (originalHeight / (originalWidth / (double) resultWidth));
    }


    public static boolean saveToGallery(Context context, Bitmap bmp) {
        File appDir = createPhotoFile();

        try {
            FileOutputStream fos = new FileOutputStream(appDir);
            // Compresses to JPEG at quality 60. The media scan broadcast is sent even when
            // compress reports false, and the return value carries that compress result.
            boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            Uri uri = Uri.fromFile(appDir);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建相册中的图片保存文件
     */
    private static File createPhotoFile() {
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "FeelSoWarm";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the FeelSoWarm folder, not missing parents, and its result is not
            // checked. The file is named IMG_ plus the current milliseconds.
            appDir.mkdir();
        }
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        return new File(appDir, fileName);
    }

    public static void saveBitmapAsync(final Activity act, final Bitmap bitmap, final Consumer<Boolean> consume) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            savePngAndNotify(bitmap, act, consume);
        });
    }

    private static void savePngAndNotify(Bitmap bitmap, final Activity act, final Consumer consume) {
        // Runs on the pool thread and saves a PNG at quality 100 under the app root path. A null
        // file is treated as failure.
        final File file = FileUtils.saveBitmap(bitmap, FileUtils.getAppRootPath(), System.currentTimeMillis() + ".png", 100);
        act.runOnUiThread(() -> notifySaveResult(file, act, consume));
    }

    /**
     * 根据图片保存结果，显示Toast提示
     */
    private static void notifySaveResult(final File file, Activity act, Consumer consume) {
        if (file != null) {
            act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ToastUtils.getInstance().show(act, R.string.pic_save_success);
        } else {
            ToastUtils.getInstance().show(act, R.string.pic_save_fail);
        }

        // consume receives true exactly when the file is non-null, and it must itself be non-null.
        consume.accept(null != file);
    }

    public static void copyFileAsync(final Activity activity, File cacheFile) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            copyFileToAlbum(cacheFile, activity);
        });
    }

    private static void copyFileToAlbum(File sourceFile, Activity activity) {
        File newFile = createPhotoFile();
        boolean result = true;
        try (FileChannel inputChannel = new FileInputStream(sourceFile).getChannel();
             FileChannel outputChannel = new FileOutputStream(newFile).getChannel()) {
            // Copies the whole source in a single transferFrom call. Try-with-resources closes
            // both channels, and any exception marks the copy as failed.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        // result is reassigned above, so it is copied into a final local that the lambda can
        // capture.
        final boolean copyResult = result;
        activity.runOnUiThread(() -> notifyCopyResult(new boolean[]{copyResult}, activity, newFile));
    }

    private static void notifyCopyResult(boolean[] result, Activity activity, File newFile) {
        if (result[0]) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
            ToastUtils.getInstance().show(activity, R.string.pic_save_success);
        } else {
            ToastUtils.getInstance().show(activity, R.string.pic_save_fail);
        }
    }
}
