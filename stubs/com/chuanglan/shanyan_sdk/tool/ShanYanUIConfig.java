// Stand-in for ShanYan's ShanYanUIConfig: the look of the auth page. The stand-in never shows that
// page, so the builder takes the settings and keeps none of them.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class ShanYanUIConfig {

    private ShanYanUIConfig() {
    }

    public static class Builder {

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setNavReturnImgPath(String drawableName) {
            return this;
        }

        public Builder setNavReturnImgHidden(boolean hidden) {
            return this;
        }

        public Builder setAuthBGImgPath(String drawableName) {
            return this;
        }

        public Builder setLogoImgPath(String drawableName) {
            return this;
        }

        public Builder setLogoOffsetY(int dp) {
            return this;
        }

        public Builder setLogoWidth(int dp) {
            return this;
        }

        public Builder setLogoHeight(int dp) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumFieldOffsetY(int dp) {
            return this;
        }

        public Builder setNumberSize(int sp) {
            return this;
        }

        public Builder setSloganTextColor(int color) {
            return this;
        }

        public Builder setSloganOffsetY(int dp) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            return this;
        }

        public Builder setLogBtnImgPath(String drawableName) {
            return this;
        }

        public Builder setLogBtnOffsetY(int dp) {
            return this;
        }

        public Builder setLogBtnTextSize(int sp) {
            return this;
        }

        public Builder setLogBtnWidth(int dp) {
            return this;
        }

        public Builder setLogBtnHeight(int dp) {
            return this;
        }

        public Builder addCustomView(View view, boolean finishOnClick, boolean onNavigationBar,
                                     ShanYanCustomInterface listener) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int clauseColor) {
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int dp) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setUncheckedImgPath(String drawableName) {
            return this;
        }

        public Builder setCheckedImgPath(String drawableName) {
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
