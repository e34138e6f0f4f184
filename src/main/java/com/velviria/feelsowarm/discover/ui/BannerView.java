/*
 * Shows a looping image carousel of advertisements and routes taps to the main module. setData
 * must run before any tap: it stores the ad list and builds an image URL list in the same order,
 * so the carousel position given to OnBannerClick indexes the stored ads directly. Images are
 * drawn through an ImageLoadUtils-backed loader that initView sets once.
 */
package com.velviria.feelsowarm.discover.ui;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.main.MainService;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends ConstraintLayout implements OnBannerListener {

    private Activity activity;
    private List<AdvertisementModel> advertisements;
    private Banner banner;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so the carousel is configured and this view is registered as
     * its click listener before any data arrives.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.discover_activity_leavesingle_banner_content, this, true);
        banner = this.findViewById(R.id.discover_activity_leavesingle_banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(this);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Only String paths are loaded; a path of any other type leaves the ImageView
                // untouched.
                Object url;
                if (path instanceof String) {
                    url = path;
                    ImageLoadUtils.load(imageView,  url);
                }
            }
        });
    }

    public void setData(Activity activity, List<AdvertisementModel> advertisements) {
        this.activity = activity;
        this.advertisements = advertisements;
        // Builds one URL per ad in list order, and advertisements must be non-null. An ad with a
        // null image URL still takes a slot, so positions stay aligned with the ad list.
        List<String> images = new ArrayList<>(advertisements.size());

        for (AdvertisementModel model : advertisements) {
            images.add(model.getImageUrl());
        }
        banner.setImages(images);
        banner.start();

    }

    @Override
    public void OnBannerClick(int position) {
        // The position comes from the carousel and follows the order built in setData, so it picks
        // the ad whose image was tapped.
        AdvertisementModel advertisement = advertisements.get(position);
        // The main module's service is looked up by its simple class name, and the stored activity
        // plus the ad's type, link and object id are handed to operateIMMessage.
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mainService.operateIMMessage(activity, advertisement.getType(), advertisement.getLink(), advertisement.getObjId());
    }
}
