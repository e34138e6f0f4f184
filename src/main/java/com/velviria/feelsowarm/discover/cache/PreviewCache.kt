/*
 * Holds, in one process-wide object, the image views and photo URIs that one screen sets before
 * opening a preview and the preview reads back. Every setter replaces the stored value, and clear
 * sets all three to null so the views are no longer referenced.
 */
package com.velviria.feelsowarm.discover.cache

import android.annotation.SuppressLint
import android.net.Uri
import android.util.SparseArray
import android.widget.ImageView

/**
 * 静态保存预览用的图片控件和图片地址
 */
@SuppressLint("StaticFieldLeak")
object PreviewCache {

    /** The object itself, as callers reach it (X.instance). */
    @JvmField
    val instance: PreviewCache = this

    private var previewImage: ImageView? = null
    /**
     * Image views keyed by list position, so the preview can find the view that matches the photo
     * being shown.
     */
    private var previewImages: SparseArray<ImageView>? = null
    private var photoUris: List<Uri>? = null

    fun getPreviewImage(): ImageView? {
        return previewImage
    }

    fun setPreviewImage(previewImage: ImageView?) {
        this.previewImage = previewImage
    }

    fun setPreviewImages(previewImages: SparseArray<ImageView>?) {
        this.previewImages = previewImages
    }

    fun getPreviewImages(): SparseArray<ImageView>? {
        return previewImages
    }

    fun setPhotoUris(photoUris: List<Uri>?) {
        this.photoUris = photoUris
    }

    fun getPhotoUris(): List<Uri>? {
        return photoUris
    }

    fun clear() {
        previewImage = null
        previewImages = null
        photoUris = null
    }

    /**
     * This is true before any views are set and after clear.
     */
    fun isPreviewImagesNull(): Boolean {
        return previewImages == null
    }
}
