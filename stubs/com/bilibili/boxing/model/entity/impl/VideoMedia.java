// Replacement for the unserved library Boxing (com.bilibili:boxing): a picked video with its length
// in milliseconds.
package com.bilibili.boxing.model.entity.impl;

import android.os.Parcel;

import com.bilibili.boxing.model.entity.BaseMedia;

public class VideoMedia extends BaseMedia {
    private long mDuration;

    public VideoMedia(String id, String path, long duration) {
        super(id, path);
        mDuration = duration;
    }

    @Override
    public TYPE getType() {
        return TYPE.VIDEO;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mDuration);
    }

    protected VideoMedia(Parcel in) {
        super(in);
        mDuration = in.readLong();
    }

    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel source) {
            return new VideoMedia(source);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };
}
