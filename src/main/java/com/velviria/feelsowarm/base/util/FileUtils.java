/*
 * Deletes directories, saves bitmaps, builds cache file paths, and serializes objects to those
 * files off the main thread. The cache paths all sit under a warmfelling folder inside the
 * external cache directory, or inside the internal one when external storage is unavailable; the
 * path methods do not create that folder. Object files are written and read with Java
 * serialization on AsyncTask's shared thread pool, so stored objects must be Serializable, and
 * read results arrive through a callback.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.velviria.feelsowarm.base.core.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oms.mmc.pay.OrderAsync;

/**
 * 文件帮助类
 */
public class FileUtils {

    public static void deleteDirectory(String path, boolean deleteSelf) {
        deleteDirectory(new File(path), deleteSelf);
    }

    /**
     * 删除目录
     */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        // Files are deleted at every level, and subdirectories are recursed into with the same
        // deleteSelf, so with false the whole tree is emptied of files but every directory stays.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirectory(file, deleteSelf);
        }
        if (deleteSelf)
            dir.delete();
    }


    /**
     * 保存bitmap到指定目录
     */
    public static File saveBitmap(Bitmap bitmap, String path, String name, int qualit) {
        return saveBitmap(bitmap, path, name, qualit, true);
    }

    /**
     * 保存bitmap到指定目录
     */
    public static File saveBitmap(Bitmap bitmap, String path, String name, int qualit, boolean isRecycle) {
        File bmpFileDir = new File(path);
        if (!bmpFileDir.exists()) {
            // mkdir creates only the last path segment; if the parent is missing, the stream below
            // throws and the method returns null.
            bmpFileDir.mkdir();
        }

        File bmpFile = new File(bmpFileDir, name);
        try {
            FileOutputStream out = new FileOutputStream(bmpFile);
            // With PNG, which is lossless, compress ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, qualit, out);
            if (isRecycle) {
                // The bitmap is recycled right after compressing, so the caller must not draw it
                // again when isRecycle is true, which is what the four-argument overload passes.
                bitmap.recycle();
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            bmpFile = null;
            e.printStackTrace();
        }

        return bmpFile;
    }

    /**
     * 获取应用程序根目录
     */
    public static String getAppRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "warmfelling";
    }

    public static String getCacheRootPath() {
        // getExternalCacheDir is null when shared storage is unavailable, so the app-private
        // internal cache is used instead.
        File externalDir = BaseApplication.getApplication().getExternalCacheDir();
        if (externalDir == null) {
            externalDir = BaseApplication.getApplication().getCacheDir();
        }
        return externalDir.getAbsolutePath() + File.separator + "warmfelling";
    }


    /**
     * 广告
     */
    public static File getAdCacheFile() {
        String filePath = getCacheRootPath() + File.separator + "ad_v1";
        return new File(filePath);
    }

    /**
     * 用户信息
     */
    public static File getUserInfoFile() {
        String filePath = getCacheRootPath() + File.separator + "UserInfo";
        return new File(filePath);
    }

    /**
     * 心声记录文件
     */
    public static File getMagicFingerMessageFile() {
        String filePath = getCacheRootPath() + File.separator + "MagicFingerMessage";
        return new File(filePath);
    }

    public static void writeObjectAsync(File file, Object obj) {
        // Runs on AsyncTask's shared executor and returns at once; there is no completion signal,
        // and errors are only printed.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> writeObject(file, obj));
    }

    /**
     * 写入文件内容
     */
    private static void writeObject(File file, Object obj) {
        try {
            // try-with-resources closes the whole stream chain, flushing the buffer, even if
            // writeObject throws.
            try (ObjectOutputStream objectOutputStream =
                         new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                objectOutputStream.writeObject(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readObjectAsync(File file, OrderAsync.OnDataCallBack<Object> callBack) {
        // A missing file calls back immediately on the calling thread with null; otherwise the
        // callback runs on a pool thread.
        if (!file.exists()) {
            callBack.onCallBack(null);
            return;
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> readObject(file, callBack));
    }

    /**
     * 读取文件内容
     */
    private static void readObject(File file, OrderAsync.OnDataCallBack callBack) {
        Object obj = null;
        try (ObjectInputStream objectInputStream =
                     new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            obj = objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read or deserialization failure still calls back, with null.
        callBack.onCallBack(obj);
    }

    /**
     * 清除图片缓存
     */
    public static void clearImageCache(Context context) {
        File cacheRoot = context.getCacheDir();
        File pictureCameraFile = new File(context.getCacheDir() + "/picture_cache");//图片缓存
        File luBanFile = new File(context.getCacheDir() + "/luban_disk_cache");

        // Only plain files at the top of the cache directory are removed here; picture_cache and
        // luban_disk_cache are subdirectories, so they are kept and their files are cleared by the
        // loops below.
        if (cacheRoot != null) {
            for (File file : cacheRoot.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }

        // listFiles returns null when a folder does not exist, and the null checks cover that
        // case.
        File[] pictureFiles = pictureCameraFile.listFiles();
        if (pictureFiles != null) {
            for (File file : pictureFiles) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }

        File[] luBanFiles = luBanFile.listFiles();
        if(luBanFiles != null){
            for (File file : luBanFiles) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

}
