/*
 * A horizontal banner that inflates a pager and an indicator container, moves the pager forward
 * one page every 15 seconds and highlights the indicator matching the selected page. The shared
 * handler, the single task and the paused flag work together: cancelAutoScroll sets paused and
 * removes the pending task, scheduleAutoScroll clears paused and posts the task again, and the
 * task reposts itself only while not paused. Touching the pager cancels the countdown, and lifting
 * the finger or the pager settling restarts it. Detaching records whether scrolling was running
 * and stops it, and attaching restarts it only in that case.
 */
package com.velviria.feelsowarm.listen_component

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * 自定义广告条
 */
class AdvertisementBanner : LinearLayout {

    private lateinit var context: Context
    private var viewPager: ViewPager? = null
    /**
     * 焦点指示器容器
     */
    private lateinit var viewGroup: ViewGroup
    /**
     * Handler() with no arguments binds to the Looper of the thread that builds the view, so the
     * task runs on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * A single instance is needed so that removeCallbacks finds and removes exactly the runnable
     * that was posted.
     */
    private val autoScrollTask = AutoScrollTask()
    /**
     * 图片广告集合
     */
    private var mImageViews: Array<ImageView?> = arrayOf()

    /**
     * 是否暂停
     */
    private var paused = false

    private var density = 0f

    /**
     * 脱离窗口时轮播是否在运行
     */
    private var resumeOnAttach = false

    constructor(context: Context) : super(context) {
        this.context = getContext()
    }

    @SuppressLint("ClickableViewAccessibility")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = getContext()
        this.context = context
        this.density = context.resources.displayMetrics.density
        LayoutInflater.from(context).inflate(R.layout.advertisement_banner_layout, this)
        viewPager = findViewById(R.id.advertisement_pager)
        // The page listener keeps the indicators in step and restarts the countdown whenever
        // scrolling stops.
        viewPager!!.setOnPageChangeListener(IndicatorPageListener())
        viewPager!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Every action other than ACTION_UP stops the countdown, including down, move and
                // cancel. A cancelled gesture is restarted later by the idle scroll state.
                if (event.action != MotionEvent.ACTION_UP) {
                    //暂停轮播
                    cancelAutoScroll()
                } else {
                    //启动轮播
                    scheduleAutoScroll()
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false
            }
        })
        viewGroup = findViewById(R.id.advertisement_viewGroup)
    }

    /**
     * 图片轮播设置
     */
    private inner class AutoScrollTask : Runnable {
        override fun run() {
            // The page number always goes up by one and is never wrapped here. onPageSelected maps
            // it onto the indicators with a modulo.
            val currentItem = viewPager!!.currentItem + 1
            viewPager!!.setCurrentItem(currentItem)
            // This check ends the repost chain if a cancel happened while the task was waiting.
            if (!paused) {
                handler.postDelayed(this, 15 * 1000L)
            }
        }

    }

    /**
     * 焦点切换改变指示器监听器
     */
    private inner class IndicatorPageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Wraps the pager position onto the indicators, e.g. position 7 with 3 images selects
            // indicator 1. With no indicators there is nothing to highlight.
            if (mImageViews.isEmpty()) return
            val num = position % mImageViews.size
            val v = mImageViews[num]
            v?.setBackgroundResource(R.drawable.advertisement_select)
            for (i in mImageViews.indices) {
                if (num != i) {
                    val others = mImageViews[i]
                    others?.setBackgroundResource(R.drawable.advertisement_unselect)
                }
            }
        }

        /**
         * After the task's own setCurrentItem the pager settles to idle. scheduleAutoScroll then
         * replaces the task's repost, so each settled page gets a full 15 s.
         */
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_IDLE ->
                    scheduleAutoScroll()
            }
        }
    }

    /**
     * 重新启动图片轮播
     */
    private fun scheduleAutoScroll() {
        // Cancelling first means the task is never queued twice.
        cancelAutoScroll()
        paused = false
        handler.postDelayed(autoScrollTask, 15 * 1000L)
    }

    /**
     * 暂停图片轮播
     */
    private fun cancelAutoScroll() {
        paused = true
        handler.removeCallbacks(autoScrollTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            scheduleAutoScroll()
        }
    }

    override fun onDetachedFromWindow() {
        // This is read before cancelAutoScroll, which always sets paused to true.
        resumeOnAttach = !paused
        cancelAutoScroll()
        super.onDetachedFromWindow()
    }

    interface AdvertisementBannerListener {
        fun onImageClick(position: Int, imageView: View)
    }
}
