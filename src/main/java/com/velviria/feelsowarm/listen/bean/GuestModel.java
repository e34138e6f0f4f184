/*
 * Holds one guest's profile fields as strings, filled from JSON by Gson key mappings, and passable
 * between Android components either as a Parcelable or through Java serialization. The parcel
 * constructor and writeToParcel handle the six fields in the same order, and CREATOR relies on
 * that to rebuild instances.
 */
package com.velviria.feelsowarm.listen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestModel implements Parcelable,Serializable{
	private static final long serialVersionUID = 7836496978728595817L;
	/**
	 * Gson fills this field from the JSON key user_id rather than from the field name.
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
	
	public static final Creator<GuestModel> CREATOR = new Creator<GuestModel>() {

		@Override
		public GuestModel[] newArray(int size) {
			return new GuestModel[size];
		}

		@Override
		public GuestModel createFromParcel(Parcel source) {
			return new GuestModel(source);
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
	 * the other shifts every value into the wrong field.
	 */
	protected GuestModel(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		avatar = in.readString();
		signature = in.readString();
		isFollow = in.readString();
		wf_id = in.readString();
	}
	
	public GuestModel(){
		
	}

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
	 * True only for the exact lowercase string "yes"; null, "no", "YES" or any other value gives
	 * false.
	 */
	public boolean isFollow(){
		return "yes".equals(getIsFollow());
	}
	
	@Override
	public int describeContents() {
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
