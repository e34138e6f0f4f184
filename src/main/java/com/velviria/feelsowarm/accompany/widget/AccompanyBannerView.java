/*
 * Shows the accompany-page advertisements as an auto-rotating carousel of rounded images, and
 * hides itself when there are none. Construction inflates the layout, configures the Banner, then
 * loads the ads from AdvertisementHelper; refresh repeats that load. The loaded list is kept so
 * that a tapped page position can be mapped back to its model. That model is handed to MainService
 * through the Router to open its target, and the tap is recorded as a tracking event.
 */
package com.velviria.feelsowarm.accompany.widget;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.main.MainService;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner view
 */
public class AccompanyBannerView extends ConstraintLayout {
    private static final String TAG = "AccompanyBannerView";

    private Banner banner;
    /**
     * Last non-empty list given to setData; carousel positions index into it because updateImages
     * builds the URLs in the same order. A null or empty load hides the view but leaves this list
     * unchanged.
     */
    private List<AdvertisementModel> advertisements;

    public AccompanyBannerView(Context context) {
        super(context);
        initView();
    }

    public AccompanyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccompanyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates without a parent, so layout params on the XML root are ignored. The banner must be
     * configured before getData, because a non-empty result goes straight to banner.update.
     */
    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.
                accompany_banner_view_layout, null);
        banner = view.findViewById(R.id.accompany_banner);
        initBanner();
        addView(view);
        getData();
    }

    /**
     * 刷新内容
     */
    public void refresh() {
        getData();
    }

    private void initBanner() {
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置轮播时间
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(position -> onBannerClick(position));
        // The Banner builds each page with createImageView, giving 6 dp rounded corners and
        // center-crop scaling, then fills it through displayImage with one of the URL strings from
        // updateImages.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                ImageLoadUtils.load(imageView, path);
            }

            @Override
            public ImageView createImageView(Context context) {
                RoundedImageView imageView = new RoundedImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setCornerRadius(DensityUtil.dp2px(6.0F));
                return imageView;
            }
        });
    }

    private void onBannerClick(int position) {
        // ViewBackgroundUtils finds the activity, and the jump receives that activity rather than
        // the view's context.
        ViewBackgroundUtils.runWithActivity(this, (activity) -> jumpToAdvertisement(position, activity));
    }

    private void jumpToAdvertisement(int position, Activity activity) {
        // The position comes from the banner and matches the list index, since the URLs were added
        // in list order.
        AdvertisementModel advertisementModel = advertisements.get(position);
        ((MainService) Router.getInstance()
                .getService(MainService.class.getSimpleName()))
                .operateIMMessage(activity, advertisementModel.getType(),
                        advertisementModel.getLink(), advertisementModel.getObjId());
        // The click event is labelled with the advertisement's id.
        PageLoadTracker.onEventWithLabel("V093_Company_Shufflingfigure_click", advertisementModel.getId());
    }

    private void getData() {
        setData(AdvertisementHelper.getAccompanyAdvertisements());
    }

    /**
     * A null or empty list hides the view and stops autoplay without touching the stored list.
     * Otherwise the view is made visible again, the list is stored, and the pages are rebuilt.
     */
    private void setData(List<AdvertisementModel> advertisements) {
        if (advertisements == null || advertisements.isEmpty()) {
            hideBanner();
            return;
        }

        setVisibility(VISIBLE);
        this.advertisements = advertisements;
        updateImages();
    }

    private void hideBanner() {
        setVisibility(GONE);
        banner.stopAutoPlay();
    }

    /**
     * Example: three ads give three URLs in the same order, so tapping the second page resolves to
     * advertisements.get(1).
     */
    private void updateImages() {
        List<String> urls = new ArrayList<>(advertisements.size());
        for (AdvertisementModel advertisement : advertisements) {
            urls.add(advertisement.getImageUrl());
        }

        banner.update(urls);
    }
}
