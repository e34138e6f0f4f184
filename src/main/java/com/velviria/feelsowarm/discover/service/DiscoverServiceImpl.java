/*
 * Implements DiscoverService as the navigation and data entry for the discover channel. It
 * supplies the discover fragment class, starts discover activities with their ids in intent
 * extras, and forwards dynamic photo and detail requests to DynamicApi. Detail screens read the id
 * under "data" and the DynamicTypeEnum under "data1". Image previews are staged in the shared
 * PreviewCache.instance, and the cache must be filled before DynamicDetailImageActivity starts.
 * gotoDynamicDetailNotType first fetches a dynamic to learn its type, then calls the matching goto
 * method.
 */
package com.velviria.feelsowarm.discover.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.discover.activity.DiscoveryBrowsingActivity;
import com.velviria.feelsowarm.discover.activity.DynamicDetailActivity;
import com.velviria.feelsowarm.discover.activity.DynamicDetailImageActivity;
import com.velviria.feelsowarm.discover.activity.DynamicPhotosActivity;
import com.velviria.feelsowarm.discover.activity.LeaveSingleActivity;
import com.velviria.feelsowarm.discover.activity.ReleaseDynamicActivity;
import com.velviria.feelsowarm.discover.api2.DynamicApi;
import com.velviria.feelsowarm.discover.cache.PreviewCache;
import com.velviria.feelsowarm.discover.fragment.DynamicSquareFragment;
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager;
import com.velviria.feelsowarm.service.discover.DiscoverService;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * 发现频道服务
 */
public class DiscoverServiceImpl implements DiscoverService {

    /**
     * The discover tab is shown by DynamicSquareFragment. Callers receive the class, not an
     * instance.
     */
    @Override
    public Class<? extends Fragment> getDiscoverFragmentClass() {
        return DynamicSquareFragment.class;
    }

    /**
     * Returns the fully qualified class name of DynamicPhotosActivity, for callers that address
     * the activity by name.
     */
    @Override
    public String getDynamicPhotoClassName() {
        return DynamicPhotosActivity.class.getName();
    }

    /**
     * 打开发现浏览页
     */
    @Override
    public void openDiscoveryBrowsingActivity(Activity context, int type, String articleId) {
        // A null activity or an empty article id opens nothing, and no error is reported.
        if (context == null || TextUtils.isEmpty(articleId)) {
            return;
        }
        Intent intent = new Intent(context, DiscoveryBrowsingActivity.class);
        intent.putExtra("key_item_type", type);
        intent.putExtra("key_item_id", articleId);
        context.startActivity(intent);
    }

    @Override
    public void gotoLeaveSingleActivity(Activity mContext) {
        if (mContext == null) {
            return;
        }
        LeaveSingleActivity.start(mContext);
    }

    @Override
    public void gotoReleaseDynamicActivity(Activity context) {
        if (context == null) {
            return;
        }
        Intent i = new Intent();
        i.setClass(context, ReleaseDynamicActivity.class);
        context.startActivity(i);
    }

    @Override
    public void gotoDynamicDetail(Activity context, String uuid, DynamicTypeEnum type) {
        // When no activity is passed, the application's current activity is used. If that is also
        // null, the call does nothing.
        if (context == null) {
            context = BaseApplication.getApplication().getCurrentActivity();
        }
        if (context == null) {
            return;
        }

        Intent i = new Intent(context, DynamicDetailActivity.class);
        i.putExtra("data", uuid);
        // The enum goes in as a Serializable extra alongside the uuid.
        i.putExtra("data1", type);
        context.startActivity(i);
    }

    @Override
    public void gotoDynamicDetailImage(Activity context,
                                       String uuid,
                                       ImageView previewImage,
                                       SparseArray<ImageView> previewImages,
                                       List<String> urls) {
        if (context == null) {
            context = BaseApplication.getApplication().getCurrentActivity();
        }
        if (context == null) {
            return;
        }
        // A null or empty url list returns before the cache is touched, so whatever PreviewCache
        // held before stays in place.
        if (urls == null || urls.size() == 0) {
            return;
        }

        // Each url is parsed into a Uri, keeping list order.
        List<Uri> uris = new ArrayList<>(urls.size());
        for (String url : urls) {
            uris.add(Uri.parse(url));
        }

        // All three cache fields are set before startActivity, so the image activity finds them
        // when it starts. Unlike the single-image variant, the cache is not cleared first.
        PreviewCache.instance.setPreviewImage(previewImage);
        PreviewCache.instance.setPhotoUris(uris);
        PreviewCache.instance.setPreviewImages(previewImages);

        Intent i = new Intent(context, DynamicDetailImageActivity.class);
        i.putExtra("data", uuid);
        i.putExtra("data1", DynamicTypeEnum.IMAGE);
        context.startActivity(i);
        // Passing 0, 0 removes the default transition animation for this launch.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void gotoDynamicDetailImage(Activity context, String uuid, ImageView view) {
        if (context == null) {
            context = BaseApplication.getApplication().getCurrentActivity();
        }
        if (context == null) {
            return;
        }

        // Clears the shared cache before storing the one preview view, whereas the list variant
        // overwrites its fields instead.
        PreviewCache.instance.clear();
        PreviewCache.instance.setPreviewImage(view);

        Intent i = new Intent(context, DynamicDetailImageActivity.class);
        i.putExtra("data", uuid);
        i.putExtra("data1", DynamicTypeEnum.IMAGE);
        context.startActivity(i);
    }

    @Override
    public void gotoDynamicPhotos(Activity context, String uuid) {
        // Only the uuid is passed, under "data", with no type extra.
        Intent i = new Intent(context, DynamicPhotosActivity.class);
        i.putExtra("data", uuid);
        context.startActivity(i);
    }

    @Override
    public Observable<DynamicPhotosModel> requestDynamicPictureList(String uuid, int width, int height) {
        // Delegates to DynamicApi, forwarding the requested width and height. The caller
        // subscribes to the returned Observable.
        return DynamicApi.INSTANCE.getDynamicPhotos(uuid, width, height);
    }

    @Override
    public void stopDynamicAudio() {
        // Stops the shared DynamicAudioPlayerManager player.
        DynamicAudioPlayerManager.getInstance().stop();
    }

    @Override
    public void gotoDynamicDetailNotType(final Activity context, final String uuid) {
        // Opens the detail screen for a dynamic whose type is not known yet: it fetches the
        // dynamic, then routes by its type string. On error nothing is opened.
        DynamicApi.INSTANCE.getDynamicDetail(uuid)
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object value) {
                        // The value is cast to DynamicSquareModel.ListBean, so the detail
                        // observable must emit that type.
                        DynamicSquareModel.ListBean data = (DynamicSquareModel.ListBean) value;
                        handleBean(data);
                    }

                    @Override
                    public void onError(int code, int subCode, String errorMessage) {

                    }

                    void handleBean(DynamicSquareModel.ListBean d) {
                        // "audio" and "text" open DynamicDetailActivity with the matching enum,
                        // "img_text" and "img" open the image screen, and any other type opens
                        // nothing.
                        if (TextUtils.equals("audio", d.getType())) {
                            gotoDynamicDetail(context, uuid, DynamicTypeEnum.AUDIO);
                        } else if (TextUtils.equals("img_text", d.getType()) ||
                                TextUtils.equals(d.getType(), "img")) {
                            try {
                                // The first entry of the image list is loaded as a drawable. A
                                // null or empty list throws here and is caught, so nothing opens.
                                ImageLoadUtils.loadDrawable(context, d.getImg_list().get(0), new BaseCallBack() {
                                    @Override
                                    public void call(Object drawable) {
                                        showImage((Drawable) drawable);
                                    }

                                    void showImage(Drawable drawable) {
                                        ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();
                                        // A new ImageView holding the loaded drawable serves as
                                        // the preview view passed to the image screen. It is never
                                        // added to the layout.
                                        ImageView imageView = new ImageView(context);
                                        imageView.setImageDrawable(drawable);
                                        DensityUtils.dp2px(decorView.getContext(), 60.0F);
                                        gotoDynamicDetailImage(context, uuid, imageView);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals("text", d.getType())) {
                            gotoDynamicDetail(context, uuid, DynamicTypeEnum.TEXT);
                        }
                    }
                });
    }

    @Override
    public void goDetail(Activity context) {

    }
}
