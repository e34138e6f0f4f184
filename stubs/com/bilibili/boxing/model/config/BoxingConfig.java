// Replacement for the unserved library Boxing (com.bilibili:boxing): what the picker picks (one image,
// several images or a video), how many, whether it offers the camera and how it crops.
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class BoxingConfig implements Parcelable {
    public static final int DEFAULT_SELECTED_COUNT = 9;

    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO
    }

    private Mode mMode = Mode.SINGLE_IMG;
    private BoxingCropOption mCropOption;
    private boolean mNeedCamera;
    private int mCameraRes;
    private int mMaxCount = DEFAULT_SELECTED_COUNT;

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    /**
     * Offers taking a photo as the first cell of the list, shown with cameraRes.
     */
    public BoxingConfig needCamera(@DrawableRes int cameraRes) {
        mNeedCamera = true;
        mCameraRes = cameraRes;
        return this;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        mCropOption = cropOption;
        return this;
    }

    /**
     * The most media that may be chosen in {@link Mode#MULTI_IMG}; counts below 1 are ignored.
     */
    public BoxingConfig withMaxCount(int count) {
        if (count >= 1) {
            mMaxCount = count;
        }
        return this;
    }

    public Mode getMode() {
        return mMode;
    }

    public boolean isNeedCamera() {
        return mNeedCamera;
    }

    public int getCameraRes() {
        return mCameraRes;
    }

    public BoxingCropOption getCropOption() {
        return mCropOption;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public boolean isVideoMode() {
        return mMode == Mode.VIDEO;
    }

    public boolean isSingleImageMode() {
        return mMode == Mode.SINGLE_IMG;
    }

    /**
     * Cropping applies to single image picks that carry a crop option.
     */
    public boolean isNeedCrop() {
        return mCropOption != null && mMode == Mode.SINGLE_IMG;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode.ordinal());
        dest.writeParcelable(mCropOption, flags);
        dest.writeByte(mNeedCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(mCameraRes);
        dest.writeInt(mMaxCount);
    }

    protected BoxingConfig(Parcel in) {
        mMode = Mode.values()[in.readInt()];
        mCropOption = in.readParcelable(BoxingCropOption.class.getClassLoader());
        mNeedCamera = in.readByte() != 0;
        mCameraRes = in.readInt();
        mMaxCount = in.readInt();
    }

    public static final Creator<BoxingConfig> CREATOR = new Creator<BoxingConfig>() {
        @Override
        public BoxingConfig createFromParcel(Parcel source) {
            return new BoxingConfig(source);
        }

        @Override
        public BoxingConfig[] newArray(int size) {
            return new BoxingConfig[size];
        }
    };
}
