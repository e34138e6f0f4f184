/*
 * Guest user profile that Gson fills from JSON and that can travel as both a Parcelable and a
 * Serializable. The parcel constructor and `writeToParcel` must handle the six string fields in
 * exactly the same order. `CREATOR` routes unparcelling through that constructor. `isFollow` turns
 * the string flag into a boolean.
 */
package com.velviria.feelsowarm.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestModel implements Parcelable, Serializable {
  private static final long serialVersionUID = 7836496978728595817L;
  /**
   * Reads fields in the order `writeToParcel` writes them: userId, userName, avatar, signature,
   * isFollow, wf_id. Adding a field means inserting it at the same position in both methods, or
   * values shift into the wrong fields.
   */
  protected GuestModel(Parcel in) {
    userId = in.readString();
    userName = in.readString();
    avatar = in.readString();
    signature = in.readString();
    isFollow = in.readString();
    wf_id = in.readString();
  }

  /**
   * Required Parcelable factory. `createFromParcel` delegates to the protected constructor, and
   * `newArray` returns an array of nulls of the requested size.
   */
  public static final Creator<GuestModel> CREATOR = new Creator<GuestModel>() {
    @Override
    public GuestModel createFromParcel(Parcel in) {
      return new GuestModel(in);
    }

    @Override
    public GuestModel[] newArray(int size) {
      return new GuestModel[size];
    }
  };

  /**
   * Public no-arg constructor, used when building an instance by hand. It leaves every field null.
   */
  public GuestModel(){

  }
  /**
   * Fields are declared after the constructors, but Java initialises them before any constructor
   * body runs, so the parcel constructor's assignments are not overwritten.
   */
  @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    private String avatar;
    private String signature;
    @SerializedName("is_follow")
    private String isFollow;

    private String wf_id;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getWf_id() {
        return wf_id;
    }

    public void setWf_id(String wf_id) {
        this.wf_id = wf_id;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * True only for the exact lowercase string "yes". Null, "no" or "YES" all give false.
     */
    public boolean isFollow(){
      return "yes".equals(getIsFollow());
    }

  @Override
  public int describeContents() {
    // No file descriptors are written, so 0 is the correct flags value.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(userId);
    dest.writeString(userName);
    dest.writeString(avatar);
    dest.writeString(signature);
    dest.writeString(isFollow);
    dest.writeString(wf_id);
  }
}
