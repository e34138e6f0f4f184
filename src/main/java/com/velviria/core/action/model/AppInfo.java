package com.velviria.core.action.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An app a push message offers to download: {"title":..,"content":..,"image_url":..,
 * "download_url":..,"package_name":..,"version_code":..}.
 */
public class AppInfo {

    public String title;
    public String content;
    /** Picture for the download notification; may be empty. */
    public String imageUrl;
    public String downloadUrl;
    public String packageName;
    public int versionCode;

    /**
     * Null for text that is not such an object or lacks the download url or package name.
     */
    public static AppInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            AppInfo info = new AppInfo();
            info.title = o.optString("title");
            info.content = o.optString("content");
            info.imageUrl = o.optString("image_url");
            info.downloadUrl = o.optString("download_url");
            info.packageName = o.optString("package_name");
            info.versionCode = o.optInt("version_code");
            if (TextUtils.isEmpty(info.downloadUrl) || TextUtils.isEmpty(info.packageName)) {
                return null;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "AppInfo{title='" + title + "', packageName='" + packageName + "', versionCode=" + versionCode
                + ", downloadUrl='" + downloadUrl + "', imageUrl='" + imageUrl + "'}";
    }
}
