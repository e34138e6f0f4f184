/*
 * Shrinks an image taken from a bitmap, a file path or a drawable resource, and writes the result
 * out. create() makes the object, the setters fill shared fields, and compress() then runs the
 * steps: it reads the source size, picks a subsampling factor, decodes, turns JPEGs upright,
 * encodes into memory and writes the bytes to a file. It returns that file, or a bitmap decoded
 * back from it, as outputType selects. compressFile() instead hands a file to an external
 * compressor and falls back to the input file.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import oms.mmc.lib.ImageCompressor;

public class ImageCompressUtil {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TargetType {
    }

    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 100;
    /**
     * Filled by readBounds() and read by calculateInSampleSize(), which rounds odd values up to
     * even in place, so they are only meaningful during a compress() call.
     */
    private int width;
    private int height;

    @TargetType
    private int outputType;
    private Bitmap bitmap;
    private int resId;
    private String path;
    private ExifInterface exifInterface;

    /**
     * 创建ImageCompressUtil对象（在调用此方法后，请在链式调用函数压缩图片：setFormat() setQuality() setBitmap() setOutputType()）
     */
    public static ImageCompressUtil create() {
        return new ImageCompressUtil();
    }

    /***
     * 要压缩的bitmap
     * @param bitmap bitmap
     * @return {@link ImageCompressUtil}
     */
    public ImageCompressUtil setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * 返回类型
     *
     * @param outputType 1 返回Bitmap位图，其他值返回文件
     * @return {@link ImageCompressUtil}
     */
    public ImageCompressUtil setOutputType(@TargetType int outputType) {
        this.outputType = outputType;
        return this;
    }

    /**
     * 图片质量，0-100
     */
    public ImageCompressUtil setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * 图片格式， PNG, JPEG, 或 WEBP
     */
    public ImageCompressUtil setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    // 读取图片原始宽高
    private void readBounds(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; a bitmap
        // given through setBitmap then overrides these sizes.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        if (path != null && !path.isEmpty()) {
            BitmapFactory.decodeFile(path, options);
        } else if (resId != 0) {
            BitmapFactory.decodeResource(context.getResources(), resId, options);
        }
        width = options.outWidth;
        height = options.outHeight;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /**
     * 根据设置的参数压缩图片
     *
     * @return File 或者 Bitmap
     */
    @Deprecated
    public <T> T compress(Context context) throws IOException {
        readBounds(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without a path the factor always comes from the size. With a path it does so only when
        // isFileOverSize reports the file larger than the threshold, and the quality field is what
        // is passed as that kilobyte threshold, so at the default 100 a file over 102400 bytes is
        // subsampled.
        if (TextUtils.isEmpty(path)) {
            options.inSampleSize = calculateInSampleSize();
        } else if (isFileOverSize(quality, path)) {
            options.inSampleSize = calculateInSampleSize();
        } else {
            options.inSampleSize = 1;
        }

        Bitmap result = null;
        if (path != null && !path.isEmpty()) {
            result = BitmapFactory.decodeFile(path, options);
        } else if (resId != 0) {
            result = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } else {
            result = bitmap;
        }
        // outMimeType is only filled by the decode calls above, so a bitmap given through
        // setBitmap never counts as JPEG. The EXIF data is read from the same path so that
        // rotateBitmap can turn the pixels upright.
        if (isJpeg(options.outMimeType) && path != null && !path.isEmpty()) {
            this.exifInterface = new ExifInterface(path);
            result = rotateBitmap(result);
        }
        File outputFile;
        //回收
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        result.compress(this.format, 60, bos);

        // This recycles the decoded or rotated bitmap, which is the caller's own bitmap when
        // neither a path nor a resource is set, so callers must not draw it afterwards.
        result.recycle();

        // Without a path the output is a new cache file named share plus the current milliseconds,
        // ending in .png for PNG and .jpg for any other format; with a path, the source file
        // itself is overwritten.
        if (TextUtils.isEmpty(this.path)) {
            if (this.format == Bitmap.CompressFormat.PNG) {
                outputFile = new File(context.getExternalCacheDir().getPath() + File.separator + "share" + System.currentTimeMillis() + ".png");
            } else {//jpg // jpeg
                outputFile = new File(context.getExternalCacheDir().getPath() + File.separator + "share" + System.currentTimeMillis() + ".jpg");
            }
        } else {
            outputFile = new File(this.path);
        }


        FileOutputStream fos = new FileOutputStream(outputFile);
        fos.write(bos.toByteArray());
        fos.flush();
        fos.close();
        bos.close();

        // 1 表示返回Bitmap
        if (outputType == 1) {
            return (T) BitmapFactory.decodeStream(new FileInputStream(outputFile));
        }
        return (T) outputFile;
    }

    private boolean isJpeg(String mType) {
        return !TextUtils.isEmpty(mType) && mType.equals("image/jpeg");
    }

    // 根据图片宽高计算采样率
    private int calculateInSampleSize() {
        // 如果是奇数的话，要加一操作一下
        width = width % 2 == 1 ? width + 1 : width;
        height = height % 2 == 1 ? height + 1 : height;

        // 取长边和短边
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);

        // 短边与长边之比
        float scale = ((float) shortSide / longSide);

        // 比例接近方形时按长边分档计算采样率
        if (scale <= 1 && scale > 0.5625) {
            // Examples: 3000x4000 gives scale 0.75 and long side 4000, so 2; 2250x4000 gives scale
            // 0.5625, so 4000/1280 = 3; 12000x12000 passes 10240, so 12000/1280 = 9.
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            } else {
                int inSampleSize = longSide / 1280;
                return inSampleSize == 0 ? 1 : inSampleSize;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            int inSampleSize = longSide / 1280;
            return inSampleSize == 0 ? 1 : inSampleSize;
        } else {
            // longSide / (1280 / scale) equals about shortSide / 1280, so 1080x2340 gives
            // ceil(0.84) = 1. Zero sizes make scale NaN and the result 0, which BitmapFactory
            // treats like 1.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (this.exifInterface == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        int rotationAngle = 0;
        int orientation = this.exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Orientation values other than the three plain rotations, such as mirrored ones, leave
        // the angle at 0, so only those rotations are corrected.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotationAngle = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
        }

        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 根据path判断大小
     *
     * @param filePath  filePath
     * @param targetkb; 目标大小，kb
     * @return 文件存在且超过目标大小，或目标大小不大于0时为true
     */
    private static boolean isFileOverSize(long targetkb, String filePath) {
        return isFileOverSize(targetkb, new File(filePath));
    }

    /**
     * 根据File判断大小
     *
     * @param targetKb kb
     * @param file     file
     * @return 文件存在且超过目标大小，或目标大小不大于0时为true
     */
    private static boolean isFileOverSize(long targetKb, File file) {
        boolean flag;
        if (targetKb > 0) {
            // For example, 100 KB compares against 102400 bytes. A missing file is never over
            // size, while a target of 0 or less counts every file as over size.
            flag = file.exists() && file.length() > (targetKb * 1024);
        } else {
            flag = true;
        }
        return flag;
    }

    /***
     * 压缩图片文件，没有压缩结果或出错时返回原文件
     * @return result file
     */
    public static File compressFile(Activity activity, File file) {
        try {
            // The compressor's result is cast to a path string; any exception, including a failed
            // cast, is printed, and the original file is returned.
            String compressPath = (String) ImageCompressor.with(activity).load(file).get();
            if (TextUtils.isEmpty(compressPath)) {
                return file;
            }
            return new File(compressPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
