package com.velviria.feelsowarm.base.ui.photoview;

import android.util.SparseArray;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;

import java.util.List;

/**
 * Callbacks from UserPhotoView for taps on a photo cell, the invite-to-upload cell and the "more
 * photos" cell.
 */
public interface IUserPhotoViewClickListener {
    /**
     * 图片项的点击事件
     * @param imageView 当前的图片View
     * @param photosItem 当前的点击项
     * @param imageViews 全部的View用于获得坐标
     * @param imgUrls 全部的图片用于查看大图
     * @param position 当前点击的位置
     */
    void clickImgItem(ImageView imageView, DynamicPhotosModel.DynamicPhotosItem photosItem,SparseArray<ImageView> imageViews, List<String> imgUrls, int position);
    void clickInviteUpload();
    void clickMore();
}
