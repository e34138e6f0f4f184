/*
 * Shows a rotating banner of advertisement images at the top of the listen page, and hides itself
 * when there are none. On construction it inflates its layout, configures the Banner widget, and
 * loads ads from AdvertisementHelper. refresh() repeats that load. setData stores the ad list and
 * feeds the banner its image URLs in the same order, so a tapped page position indexes straight
 * back into the stored ads. That ad is then opened through MainService and reported to
 * PageLoadTracker.
 */
package com.velviria.feelsowarm.listen.view;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.main.MainService;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 听-首页Banner
 */
@SuppressWarnings("all")
public class ListenBannerView extends ConstraintLayout {
    /**
     * Replaced only when a non-empty list arrives; an empty or null load hides the view but keeps
     * the previous list.
     */
    private List<AdvertisementModel> advertisements;
    private Banner banner;

    public ListenBannerView(Context context) {
        super(context);
        init();
    }

    public ListenBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListenBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.listen_banner_view_layout, this, true);
        // Must run before getData, because setData calls banner.update or banner.stopAutoPlay and
        // would hit a null banner otherwise.
        setupBanner();
        getData();
    }

    public void refresh() {
        getData();
    }

    private void setupBanner() {
        banner = findViewById(R.id.listen_banner);
        banner.setBannerStyle(1);
        // Each page stays 5000 ms before the banner advances.
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(this::onBannerClick);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                ImageLoadUtils.load(imageView, path);
            }

            @Override
            public ImageView createImageView(Context context) {
                // Every page is a center-cropped RoundedImageView with a 6 dp corner radius,
                // converted to pixels for the current screen density.
                final RoundedImageView imageView = new RoundedImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setCornerRadius(DensityUtil.dp2px(6.0F));
                return imageView;
            }
        });
    }

    private void onBannerClick(int position) {
        // openAdvertisement needs an Activity to launch its target, so the click is routed through
        // runWithActivity, which hands one to the callback along with the position.
        ViewBackgroundUtils.runWithActivity(this, activity -> openAdvertisement(position, activity));
    }

    private void openAdvertisement(int position, Activity activity) {
        AdvertisementModel advertisement = advertisements.get(position);
        // The service is looked up by its simple class name. The ad's type, link and objId are
        // what decide what operateIMMessage opens.
        MainService serviceImpl = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        serviceImpl.operateIMMessage(activity, advertisement.getType(), advertisement.getLink(), advertisement.getObjId());
        PageLoadTracker.onEventWithLabel("V093_Listen_Shufflingfigure_click", advertisement.getId());
    }

    private void getData() {
        setData(AdvertisementHelper.getHearAdvertisements());
    }

    private void setData(List<AdvertisementModel> advertisements) {
        // A null or empty list hides the whole view and stops autoplay instead of leaving a blank
        // banner rotating.
        if (advertisements == null || advertisements.isEmpty()) {
            hideBanner();
            return;
        }
        setVisibility(VISIBLE);
        this.advertisements = advertisements;
        updateBannerImages();
    }

    private void hideBanner() {
        setVisibility(GONE);
        banner.stopAutoPlay();
    }

    private void updateBannerImages() {
        // URLs are collected in list order, so banner page N shows advertisements.get(N).
        List<String> imageUrls = new ArrayList<>(advertisements.size());
        for (AdvertisementModel advertisement : advertisements) {
            imageUrls.add(advertisement.getImageUrl());
        }
        banner.update(imageUrls);
    }
}
