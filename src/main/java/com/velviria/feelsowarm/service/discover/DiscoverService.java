/*
 * Declares the discover module's navigation and data surface. It opens detail, photo, release and
 * browsing screens from an Activity, stops dynamic audio, and names its fragment and photo
 * classes. It also fetches paged photo lists as an RxJava Observable.
 */
package com.velviria.feelsowarm.service.discover;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum;

import io.reactivex.Observable;

import java.util.List;

public interface DiscoverService {
    void goDetail(Activity mActivity);

    void gotoLeaveSingleActivity(Activity mActivity);

    //跳转到单条瞬间界面
    void gotoDynamicDetailNotType(Activity mActivity, String dynamicId);

    void stopDynamicAudio();

    void gotoDynamicDetailImage(Activity mActivity, String dynamicId, ImageView imageView);

    /**
     * This overload also takes the other image views, held in a SparseArray keyed by int, along
     * with a list of image URLs.
     */
    void gotoDynamicDetailImage(Activity context, String dynamicId, ImageView imageView, SparseArray<ImageView> spaceImages, List<String> imagesUrls);

    /**
     * The dynamic type is passed as a DynamicTypeEnum, so only the enum's constants can be
     * supplied.
     */
    void gotoDynamicDetail(Activity activity, String dynamicId, DynamicTypeEnum dynamicType);

    void gotoReleaseDynamicActivity(Activity mActivity);

    Class<? extends Fragment> getDiscoverFragmentClass();

    String getDynamicPhotoClassName();

    //根据动态id获取照片列表对象
    Observable<DynamicPhotosModel> requestDynamicPictureList(String dynamicId, int page, int size);

    void gotoDynamicPhotos(final Activity mActivity, String dynamicId);

    //评论大图
    void openDiscoveryBrowsingActivity(Activity activity, int goType, String imgUrl);
}
