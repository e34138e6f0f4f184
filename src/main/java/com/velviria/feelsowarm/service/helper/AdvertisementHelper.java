/*
 * Loads advertisement data from the server and keeps the last successful response in a static
 * field for the per-page getters. It also persists the launch advertisement to a serialized cache
 * file that readCachedAdvertisement reads back. Every file change goes through
 * requestStoragePermission, which runs the file work on AsyncTask's thread pool only after
 * write-storage permission is granted. Launch images are preloaded through Glide. A separately
 * stored pending advertisement is opened once through MainService, and mergeAdvertisements splices
 * advertisement items into feed lists at their configured intervals.
 */
package com.velviria.feelsowarm.service.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementData;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.service.R;
import com.velviria.feelsowarm.service.main.MainService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.model.StringPair;
import oms.mmc.permissionshelper.callback.PermissionCallback;

public class AdvertisementHelper {

    /**
     * Tag passed with the advertisement request to HttpApi.
     */
    private static final String requestTag = "a";

    /**
     * Set by setPendingAdvertisement and consumed once by openPendingAdvertisement, which nulls it
     * after handing it to MainService.
     */
    private static AdvertisementModel pendingAdvertisementModel;
    /**
     * Last successful response; it stays null until a load succeeds and is left unchanged when a
     * later load fails, so the getters below return null or the previous lists accordingly.
     */
    @Nullable
    private static AdvertisementData advertisementData;

    /**
     * 异步加载广告数据
     */
    public static void loadAdvertisement(final FragmentActivity activity) {
        // The response arrives through the callback, so the getters are populated only after
        // onAdvertisementLoaded has run.
        HttpApi.requestAdvertisement(activity, requestTag, advertisementData -> onAdvertisementLoaded(activity, advertisementData));
    }

    private static void onAdvertisementLoaded(final FragmentActivity activity, AdvertisementData advertisementData) {
        // A null or errored response leaves both the cache file and the previously stored data
        // untouched.
        if (advertisementData == null || advertisementData.isRequestError()) {
            return;
        }
        // The launch advertisement is cached, or its cache cleared, before the new data is
        // published to the getters.
        showAdvertisement(activity, advertisementData.getLaunchAdvertisement());
        AdvertisementHelper.advertisementData = advertisementData;
    }

    /**
     * 获取直播页广告图
     */
    @Nullable
    public static AdvertisementModel getLiveAdvertisement() {
        return advertisementData == null ? null : advertisementData.getLiveAdvertisement();
    }

    /**
     * 获取发现页广告图
     */
    @Nullable
    public static List<AdvertisementModel> getDiscoveryAdvertisements() {
        return advertisementData == null ? null : advertisementData.getDiscoveryAdvertisement();
    }

    /**
     * 获取伴随页广告图
     */
    public static List<AdvertisementModel> getAccompanyAdvertisements() {
        return advertisementData == null ? null : advertisementData.getAccompanyAdvertisement();
    }

    /**
     * 获取 Hear 页广告图
     */
    @Nullable
    public static List<AdvertisementModel> getHearAdvertisements() {
        return advertisementData == null ? null : advertisementData.getHearAdvertisement();
    }

    /**
     * 获取动态页广告图
     */
    @Nullable
    public static List<AdvertisementModel> getDynamicAdvertisements() {
        return advertisementData == null ? null : advertisementData.getDynamicAdvertisement();
    }

    public static void setPendingAdvertisement(AdvertisementModel advertisementModel) {
        pendingAdvertisementModel = advertisementModel;
    }

    public static void showAdvertisement(FragmentActivity activity, AdvertisementModel advertisementModel) {
        // Anything without a usable image URL clears the cached launch advertisement, so
        // readCachedAdvertisement then yields null rather than an outdated entry.
        if (advertisementModel == null || advertisementModel.isRequestError() || TextUtils.isEmpty(advertisementModel.getImageUrl())) {
            clearAdvertisementCache(activity);
            return;
        }
        // The preload starts at once, while the file write waits for storage permission.
        preloadImage(advertisementModel, activity);
        saveAdvertisementCache(activity, advertisementModel);
    }

    private static void clearAdvertisementCache(FragmentActivity activity) {
        requestStoragePermission(activity, () -> deleteCacheFile());
    }

    /**
     * Runs on the thread pool; a missing file just makes delete return false.
     */
    private static void deleteCacheFile() {
        File cacheFile = FileUtils.getAdCacheFile();
        cacheFile.delete();
    }

    private static void saveAdvertisementCache(FragmentActivity activity, AdvertisementModel advertisementModel) {
        requestStoragePermission(activity, () -> writeAdvertisementFile(advertisementModel));
    }

    private static void writeAdvertisementFile(AdvertisementModel advertisementModel) {
        File cacheFile = FileUtils.getAdCacheFile();
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        // If creating the empty file throws, the write is skipped, and because the old file was
        // already deleted no cache remains.
        try {
            cacheFile.getParentFile().mkdirs();
            cacheFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // writeObject needs AdvertisementModel to be Serializable; any failure is only logged and
        // may leave a file that readCachedAdvertisement cannot parse and reports as null.
        try (ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)))
        ) {
            os.writeObject(advertisementModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage gate, also used by UserInfoCache. The runnable is run on
     * AsyncTask.THREAD_POOL_EXECUTOR, not on the calling thread, and only from onGranted. On final
     * denial, one toast per denied permission is shown and the runnable is not run.
     */
    public static void requestStoragePermission(FragmentActivity activity, Runnable accept) {
        // Label and explanation strings that the permission library shows for the storage request.
        StringPair[] pairs = {new StringPair(activity, R.string.base_storage_permission, R.string.base_storage_permission_intro)};
        PermissionCallback callback = new PermissionCallback(activity, pairs) {
            @Override
            public void onFinalDeniedAfter(@NonNull List<String> deniedPermission) {
                for (String per : deniedPermission) {
                    ToastUtils.getInstance().show(activity, "请打开" + per + "权限");
                }
            }

            @Override
            public void onGranted() {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(accept);
            }
        };
        PermissionHelper.requestPermissions(activity, callback, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @SuppressLint("CheckResult")
    private static void preloadImage(AdvertisementModel advertisementModel, Context context) {
        // Uses the application context, so the download is not tied to the activity's lifecycle;
        // the image file is fetched into Glide's cache and the callback discards it.
        Glide.with(context.getApplicationContext())
                .asFile()
                .load(advertisementModel.getImageUrl())
                .into(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // 仅预加载，不处理结果
                    }
                });
    }

    public static void openPendingAdvertisement(Activity activity) {
        // With nothing pending nothing opens, so repeated calls after one open do nothing.
        if (pendingAdvertisementModel == null) {
            return;
        }
        MainService service = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        // Type, link and object id of the pending model are handed to
        // MainService.operateIMMessage, which decides where to navigate.
        service.operateIMMessage(activity, pendingAdvertisementModel.getType(), pendingAdvertisementModel.getLink(), pendingAdvertisementModel.getObjId());
        // Cleared after the call returns, so each pending advertisement is opened once.
        pendingAdvertisementModel = null;
    }

    @Nullable
    public static AdvertisementModel readCachedAdvertisement() {
        AdvertisementModel advertisementModel = null;

        // Reads synchronously on the calling thread; a missing file, an unreadable stream or a
        // wrong class is caught and yields null.
        try (ObjectInputStream is = new ObjectInputStream(new BufferedInputStream(new FileInputStream(FileUtils.getAdCacheFile())))) {
            advertisementModel = (AdvertisementModel) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisementModel;
    }

    /**
     * Returns a new list built from newData with ads from adList inserted. Ads are first removed
     * in place from newData itself, so a non-null collection passed in is modified. When
     * isLoadMore is false, oldData must be non-null: ads already in it are dropped from adList,
     * and offset counts the items after its last ad so that spacing continues from the old list.
     */
    public static <T extends MultiItemEntity> List<T> mergeAdvertisements(boolean isLoadMore, List<? extends T> oldData, Collection<? extends T> newData, List<? extends T> adList) {
        if (newData == null) {
            newData = new ArrayList<T>();
        }
        for (Iterator iterator = newData.iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof AdvertisementModel) {
                iterator.remove();
            }
        }
        // Works on a copy, so removing already-shown ads never alters the caller's adList.
        List<T> adListProcessed = new ArrayList<>(adList == null ? Collections.emptyList() : adList);
        int offset = 0;
        if (!isLoadMore) {
            AdvertisementModel lastAd = null;
            for (T item : oldData) {
                if (item instanceof AdvertisementModel) {
                    adListProcessed.remove(item);
                    lastAd = (AdvertisementModel) item;
                }
            }
            // With no ad in oldData, lastAd is null, lastIndexOf gives -1 and lastPosition becomes
            // 0.
            int lastPosition = oldData.lastIndexOf(lastAd);
            if (lastPosition == -1) {
                lastPosition = 0;
            }
            // Example: 10 old items with the last ad at index 6 give offset 10 - 6 - 1 = 3, while
            // an empty oldData gives 0 - 0 - 1 = -1.
            offset = oldData.size() - lastPosition - 1;
        }

        List<T> result = new ArrayList<>(newData);
        int position = 0;
        // Each ad is placed interval items after the previous insert, and only the first has
        // offset subtracted. With offset 3 and intervals 5, 5, the first ad goes to 5 - 3 = 2,
        // position becomes 3 and the second goes to 3 + 5 = 8. With offset -1 the first ad lands
        // one slot later than its interval.
        for (T t : adListProcessed) {
            // Non-advertisement entries in adList are ignored.
            if (!(t instanceof AdvertisementModel)) {
                continue;
            }
            position += ((AdvertisementModel) t).getInterval();
            if (offset != 0) {
                position = position - offset;
                offset = 0;
            }
            // A large offset can push the index below zero; clamping puts that ad at the top.
            if (position < 0) {
                position = 0;
            }
            // Once an ad would fall past the end, it and all later ads are dropped rather than
            // appended.
            if (position > result.size()) {
                break;
            }
            result.add(position, t);
            // Steps over the inserted ad, so the next interval counts only the items after it.
            position++;
        }

        return result;
    }
}
