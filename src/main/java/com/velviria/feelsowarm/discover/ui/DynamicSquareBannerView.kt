/*
 * Shows a rotating strip of advertisement images from AdvertisementHelper and hides itself when
 * there are none. The constructor inflates the layout and configures the banner, which already
 * loads data once; refresh loads it again. setData stores the ad list in bannerData and gives the
 * banner the image URLs in the same order. Because of that shared order, a clicked position maps
 * to the ad at that index, which handleBannerClick passes to MainService inside the hosting
 * activity.
 */
package com.velviria.feelsowarm.discover.ui

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.annimon.stream.function.Consumer
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.bean.AdvertisementModel
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.dynamic.R
import com.velviria.feelsowarm.service.helper.AdvertisementHelper
import com.velviria.feelsowarm.service.main.MainService
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class DynamicSquareBannerView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0)
    :ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.discover_dynamic_square_banner_view, this, true)
        initBanner()
    }

    fun refresh(){
        getData()
    }

    private fun getData(){
        var adData = AdvertisementHelper.getDynamicAdvertisements()
        setData(adData)
    }

    private fun setData(data: List<AdvertisementModel>?) {
        // Null and empty lists both hide the view and stop auto-play, so no empty banner stays on
        // screen or keeps cycling.
        if (data == null || data.isEmpty()) {
            hideBanner()
            return
        }
        visibility = View.VISIBLE
        bannerData = data
        setBannerData(bannerData)
    }

    private fun hideBanner() {
        visibility = View.GONE
        findViewById<Banner>(R.id.mDynamicSquareBanner)?.stopAutoPlay()
    }

    private var bannerData: List<AdvertisementModel>? = null
    private fun setBannerData(data: List<AdvertisementModel>?) {
        if (data == null || data.isEmpty()) {
            return
        }

        // URLs are added in list order, so banner page i shows data[i].imageUrl.
        val url = ArrayList<String>()
        for (i in data.indices) {
            url.add(data[i].imageUrl)
        }
        findViewById<Banner>(R.id.mDynamicSquareBanner)?.update(url)
    }

    private fun initBanner() {
        val mBanner = findViewById<Banner>(R.id.mDynamicSquareBanner)
        mBanner.setBannerStyle(1)
        // Pages change every 5000 ms while auto-play runs.
        mBanner.setDelayTime(5000)
        mBanner.setIndicatorGravity(BannerConfig.CENTER)
        mBanner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                handleBannerClick(position)
            }
        })
        mBanner.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                ImageLoadUtils.load(imageView, path)
            }

            override fun createImageView(context: Context): ImageView {
                val roundedImageView = RoundedImageView(context)
                roundedImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // Each page is a center-cropped image whose corners are rounded by 6 dp, converted
                // to pixels for the screen density.
                val radius = DensityUtil.dp2px(6f)
                roundedImageView.setCornerRadius(radius)
                return roundedImageView
            }
        })
        // Data is loaded only after the click listener and image loader are set, so the first
        // update already uses them.
        getData()

    }

    private fun handleBannerClick(position: Int) {
        ViewBackgroundUtils.runWithActivity(this@DynamicSquareBannerView, object : Consumer<Activity> {
            override fun accept(activity: Activity?) {
                openOperation(activity)
            }

            private fun openOperation(activity: Activity?) {
                // Indexes the stored list with the banner position; if the list is null, the
                // router and tracker receive null fields.
                val data = bannerData?.get(position)
                var controller = Router.getInstance().getService(MainService::class.java.simpleName) as MainService
                controller.operateIMMessage(activity, data?.type, data?.link, data?.objId)
                PageLoadTracker.onEventWithLabel("V110_Dynamicsquare_operationdiagram_click",data?.id)
            }
        })
    }
}
