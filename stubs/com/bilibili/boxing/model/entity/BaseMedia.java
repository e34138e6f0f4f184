// Replacement for the unserved library Boxing (com.bilibili:boxing): a picked media file (its id and
// absolute path).
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseMedia implements Parcelable {
    protected enum TYPE {
        IMAGE, VIDEO
    }

    protected String mPath;
    protected String mId;

    public BaseMedia() {
    }

    public BaseMedia(String id, String path) {
        mId = id;
        mPath = path;
    }

    public abstract TYPE getType();

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mId);
    }

    protected BaseMedia(Parcel in) {
        mPath = in.readString();
        mId = in.readString();
    }
}
