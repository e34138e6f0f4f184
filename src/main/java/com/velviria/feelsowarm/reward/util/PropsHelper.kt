/*
 * Flies a gift image from a sender to one or more target views and then fades it out. For each
 * target in endListView, startFlyAnimations adds a 40dp ImageView to rootView and loads the image
 * at url. When a non-null drawable arrives, ImageLoadCallback calls animateFlight. The first
 * animator set drops the view down to the sender while scaling it up to 5x. Its listener then
 * starts the second set, which moves the view to the target and scales it back to 1x. When that
 * set ends, countDownListener is told which position and wfId were reached, and fadeOutView
 * removes the view.
 */
package com.velviria.feelsowarm.reward.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.bean.reward.FlyAnimationParams
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import oms.mmc.util.DensityUtils

class PropsHelper(private val context: Context, propsPlayParams: FlyAnimationParams?) {

    /**
     * 道具赠送的动画参数
     */
    private val rewardItem: FlyAnimationParams? = propsPlayParams

    /**
     * Stays null until setOnStartCountDowListener is called, and every notification is skipped
     * while it is null.
     */
    private var countDownListener: OnStartCountDowListener? = null

    /**
     * 开始给房主佩戴的倒计时的接口回调
     */
    interface OnStartCountDowListener {
        /**
         * Receives the entry of endViewIndex and propsWfId that matches the target's index, or
         * position 0 with a null wfId when propsWfId is null or empty.
         */
        fun startCountDow(position: Int, url: String?, wfId: String?)
    }


    /**
     * The API 21 requirement comes from the ObjectAnimator.ofFloat overload that drives two
     * properties along a Path.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun startFlyAnimations() {
        // Nothing happens when rewardItem or endListView is null; otherwise each target gets its
        // own ImageView and its own load.
        rewardItem?.endListView?.let { endViews ->
            for (i in endViews.indices) {
                val endPoint = IntArray(2)
                // The target position is read in screen coordinates now, before the image loads,
                // so a target that moves afterwards is not followed.
                endViews[i].getLocationOnScreen(endPoint)
                val flyView = ImageView(context)
                val size = DensityUtils.dp2px(context, 40f)
                val params = ViewGroup.LayoutParams(size, size)
                // When rootView is null the view is never attached, but the image load and the
                // later animation still run on it.
                rewardItem.rootView?.addView(flyView, params)
                // The callback carries the view, target point and index, so the flight starts only
                // after the load returns a drawable.
                ImageLoadUtils.loadDrawable(flyView.context, rewardItem.url, ImageLoadCallback<Any>(flyView, endPoint, i, rewardItem, this))
            }
        }
    }

    /**
     * 开始飞行动画
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun animateFlight(rewardItem: FlyAnimationParams, endPoint: IntArray, flyView: ImageView, index: Int) {
        //得到容器的坐标
        val containerPoint = IntArray(2)
        // The container's screen origin is subtracted from the target point so the translation is
        // relative to rootView; for example, a target at (300, 800) in a container at (0, 200)
        // gives a translation of (300, 600).
        rewardItem.rootView?.getLocationOnScreen(containerPoint)
        //得到送礼人的坐标
        val startPoint = IntArray(2)
        rewardItem.startView?.getLocationOnScreen(startPoint)

        //创建两段路径的path
        val beginPath = Path()
        val endPath = Path()
        // The first segment starts at y = 0 above the sender's x and runs straight down to the
        // sender's screen position.
        beginPath.moveTo(startPoint[0].toFloat(), 0f)
        beginPath.lineTo(startPoint[0].toFloat(), startPoint[1].toFloat())
        endPath.moveTo(startPoint[0].toFloat(), startPoint[1].toFloat())
        endPath.lineTo((endPoint[0] - containerPoint[0]).toFloat(), (endPoint[1] - containerPoint[1]).toFloat())
        //创建第一段路径的位移动画
        val beginPathAnimator = ObjectAnimator.ofFloat(flyView, "translationX",
                "translationY", beginPath)
        //创建第二段路径的位移动画
        val endPathAnimator = ObjectAnimator.ofFloat(flyView, "translationX",
                "translationY", endPath)
        //创建第一段路径的放大动画
        val beginScaleXAnimator = ObjectAnimator.ofFloat(flyView, "scaleX", 1.0f, 2.5f, 5.0f)
        // Both phases pass through 2.5x, so the first ends at 5x and the second starts from 5x
        // with no jump in size.
        val beginScaleYAnimator = ObjectAnimator.ofFloat(flyView, "scaleY", 1.0f, 2.5f, 5.0f)
        //创建第二段路径的缩小动画
        val endScaleXAnimator = ObjectAnimator.ofFloat(flyView, "scaleX", 5.0f, 2.5f, 1.0f)
        val endScaleYAnimator = ObjectAnimator.ofFloat(flyView, "scaleY", 5.0f, 2.5f, 1.0f)
        //播放第一段路径动画
        val beginSet = AnimatorSet()
        val endSet = AnimatorSet()
        // Movement and scaling share one duration and a linear interpolator, so the view reaches
        // 5x exactly as it arrives at the sender.
        beginSet.play(beginPathAnimator).with(beginScaleXAnimator).with(beginScaleYAnimator)
        beginSet.duration = 540
        beginSet.interpolator = LinearInterpolator()
        // The second set starts only from this listener, when the first set ends. It can be
        // configured after start() below because the first set cannot end before this call
        // returns.
        beginSet.addListener(RestartAnimatorListener(endSet))
        beginSet.start()
        //播放第二段路径动画
        endSet.play(endPathAnimator).with(endScaleXAnimator).with(endScaleYAnimator)
        endSet.duration = 350
        endSet.interpolator = LinearInterpolator()
        // After the 540ms first phase, the view waits 100ms and then travels for 350ms.
        endSet.startDelay = 100
        endSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                val endViewIndex = rewardItem.endViewIndex
                val wfIds = rewardItem.propsWfId
                // A null endViewIndex skips the notification entirely. A non-empty propsWfId is
                // read at the same index as endViewIndex, so both must be at least as long as
                // endListView.
                if (endViewIndex != null) {
                    if (wfIds != null && wfIds.isNotEmpty()) {
                        if (countDownListener != null) {
                            countDownListener!!.startCountDow(endViewIndex[index], rewardItem.url, wfIds[index])
                        }
                    } else {
                        if (countDownListener != null) {
                            countDownListener!!.startCountDow(0, rewardItem.url, null)
                        }
                    }
                }
                // The fade runs whether or not the listener was notified.
                fadeOutView(flyView, rewardItem.rootView)
            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationRepeat(animator: Animator?) {

            }
        })
    }

    /**
     * 动画播放完毕继续播放渐变消失的动画
     */
    private fun fadeOutView(flyView: ImageView, rootView: ViewGroup?) {
        // The fade starts from scale 1.0, where the second flight phase ends, and grows the view
        // to 2x while its alpha goes to 0 over 300ms.
        val scaleXAnimator = ObjectAnimator.ofFloat(flyView, "scaleX", 1.0f, 2.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(flyView, "scaleY", 1.0f, 2.0f)
        val alphaAnimator = ObjectAnimator.ofFloat(flyView, "alpha", 1.0f, 0.0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator)
        animatorSet.duration = 300
        animatorSet.interpolator = LinearInterpolator()
        // The view is removed from rootView only after the fade ends.
        animatorSet.addListener(RemoveViewListener(rootView, flyView))
        animatorSet.start()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnStartCountDowListener(onCountDowListener: OnStartCountDowListener) {
        this.countDownListener = onCountDowListener
    }

    /**
     * Chains two animator sets: when the observed animator ends, the stored set is started.
     */
    private class RestartAnimatorListener(private val set: AnimatorSet) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            set.start()
        }

        override fun onAnimationCancel(animator: Animator?) {

        }

        override fun onAnimationRepeat(animator: Animator?) {

        }
    }

    /**
     * Detaches the flying view from its container once its last animation ends; a null container
     * leaves it alone.
     */
    private class RemoveViewListener(private val rootView: ViewGroup?,
                                     private val imageView: ImageView) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            rootView?.removeView(imageView)
        }

        override fun onAnimationCancel(animator: Animator?) {

        }

        override fun onAnimationRepeat(animator: Animator?) {

        }
    }

    /**
     * Connects the image loader to the flight: a non-null drawable is set on the view and
     * animateFlight is started with the stored target point and index, while a null drawable
     * starts no flight.
     */
    private class ImageLoadCallback<T>(private val imageView: ImageView,
                                       private val position: IntArray,
                                       private val index: Int,
                                       private val params: FlyAnimationParams,
                                       private val helper: PropsHelper) : BaseCallBack<Drawable> {


        override fun call(imgDrawable: Drawable?) {
            applyDrawable(imgDrawable)
        }


        private fun applyDrawable(imgDrawable: Drawable?) {
            if (imgDrawable != null) {
                imageView.setImageDrawable(imgDrawable)
                helper.animateFlight(params, position, imageView, index)
            }
        }
    }

}
