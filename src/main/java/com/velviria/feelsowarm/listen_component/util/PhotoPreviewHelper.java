/*
 * Opens the full-screen photo preview for a user from their profile dialog, with the avatar first
 * and then the picture URLs returned by the discover service's photo request. The preview opens
 * only once the request finishes; on error it shows the avatar alone. If the dialog is hidden by
 * then, nothing happens; otherwise the preview starts and the dialog is dismissed.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.pictureselector.PicturePreviewV2Activity;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo;
import com.velviria.feelsowarm.service.discover.DiscoverService;

import java.util.ArrayList;

public class PhotoPreviewHelper {

    //用户首页头像预览
    public static void showUserPhotoPreview(Context context, DialogFragment dialog, ImageView
            header, final LiveUserInfo liveUserInfo) {
        // The observer below appends to this same list, so the avatar stays at index 0.
        ArrayList<String> data = new ArrayList<>();
        data.add(liveUserInfo.getAvatar());
        //接口请求
        ServiceRouter.getService(DiscoverService.class)
                .requestDynamicPictureList(liveUserInfo.getId(), 1, 8)
                .subscribe(new ResultObserver<DynamicPhotosModel>() {
                    @Override
                    public void onNext(DynamicPhotosModel photosModel) {
                        handlePhotos(photosModel);
                    }

                    @Override
                    public void onError(int errorCode, int
                            subCode, String errorMessage) {
                        if (!dialog.isHidden()) {
                            openPhotoPreview(context, header, data);
                            dialog.dismiss();
                        }
                    }

                    public void handlePhotos(DynamicPhotosModel photosModel) {
                        if (!dialog.isHidden()) {
                            // A null model or a null item list is treated as having no extra
                            // photos.
                            if (photosModel != null && photosModel.getPhotoItems() != null) {
                                for (DynamicPhotosModel.DynamicPhotosItem item : photosModel.getPhotoItems()) {
                                    final String picUrl = item.getPic_url();
                                    data.add(picUrl);
                                }
                            }

                            openPhotoPreview(context, header, data);
                            dialog.dismiss();
                        }
                    }
                });
    }

    public static void openPhotoPreview(Context context, ImageView header, ArrayList<String>
            photo) {
        //埋点
        PageLoadTracker.onEvent("V110_Studio_profilepage_personimage_click");
        // The tracking event is logged on every call, before the preview starts.
        PicturePreviewV2Activity.start(context, header, photo, "infoHead");
    }

}
