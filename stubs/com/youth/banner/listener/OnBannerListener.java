// Replacement for the unserved library youth banner 1.4.10: click on a banner page (position in the image list).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
