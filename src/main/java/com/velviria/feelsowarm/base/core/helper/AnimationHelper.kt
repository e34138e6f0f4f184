/*
 * Drives entrance animations on a view by chaining TranslationY and Alpha property animators
 * inside an AnimatorSet. Both methods read the view's height first, so offsets scale with the view
 * and collapse to zero if it has not been laid out yet. playBounceIn runs rise-and-fade-in, hold,
 * then rise-and-fade-out, and reports through a callback. playLoopingSlideIn ends in a hold that
 * repeats without end.
 */
package com.velviria.feelsowarm.base.core.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.velviria.feelsowarm.base.callback.BaseCallBack

object AnimationHelper {

    /** The object itself, as callers reach it (X.instance). */
    @JvmField
    val instance: AnimationHelper = this

    /**
     * 从半个高度处上浮并淡入，停留后继续上移三分之一高度并淡出，结束后回调
     *
     * @param target 要做动画的view
     * @param duration 上浮淡入及上移淡出的时长 单位毫秒
     * @param swingDuration 停留时长 单位毫秒
     */
    fun playBounceIn(target: View, duration: Int, swingDuration: Int, callBack: BaseCallBack<Boolean>) {
        // Height is read once, at call time; for a view 90 px tall the rise starts 45 px below
        // rest and the exit ends 30 px above it.
        val height = target.height.toFloat()
        val correctInterpolator = LinearInterpolator()


        val springUp = ObjectAnimator.ofPropertyValuesHolder(
            target, PropertyValuesHolder.ofFloat("TranslationY", height / 2, 0f),
            PropertyValuesHolder.ofFloat("Alpha", 0f, 1f)
        )
        springUp.duration = duration.toLong()
        springUp.interpolator = correctInterpolator
        //停留
        val rotationAnimator = ObjectAnimator.ofFloat(target, "TranslationY", 0f, 0f)
        rotationAnimator.duration = swingDuration.toLong()
        rotationAnimator.interpolator = correctInterpolator
        //上移淡出
        val scaleFade = ObjectAnimator.ofPropertyValuesHolder(
            target, PropertyValuesHolder.ofFloat("TranslationY", 0f, -height / 3),
            PropertyValuesHolder.ofFloat("Alpha", 1f, 0f)
        )
        scaleFade.duration = duration.toLong()
        scaleFade.interpolator = correctInterpolator
        val animatorSet = AnimatorSet()
        // playSequentially starts each animator only when the previous one ends, so the total run
        // is 2 * duration + swingDuration; 300 and 1000 give 1600 ms.
        animatorSet.playSequentially(springUp, rotationAnimator, scaleFade)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The view becomes visible only when the set starts, and the first animator begins
                // at alpha 0, so the view fades in rather than popping.
                target.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // The callback always receives true. Cancelling an Android animator calls
                // onAnimationEnd after onAnimationCancel, so the callback runs on cancel too.
                callBack.call(true)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    /**
     * 从底部上浮并淡入，之后停留（停留动画无限重复）
     *
     * @param target 要做动画的view
     * @param duration 上浮淡入的时长 单位毫秒
     * @param loopDuration 停留动画单次时长 单位毫秒
     */
    fun playLoopingSlideIn(target: View, duration: Int, loopDuration: Int) {
        val height = target.height.toFloat()
        val correctInterpolator = LinearInterpolator()


        // Starts a full height below rest, e.g. 90 px for a 90 px view, instead of half as in
        // playBounceIn.
        val slideUp = ObjectAnimator.ofPropertyValuesHolder(
            target, PropertyValuesHolder.ofFloat("TranslationY", height, 0f),
            PropertyValuesHolder.ofFloat("Alpha", 0f, 1f)
        )
        slideUp.duration = duration.toLong()
        slideUp.interpolator = correctInterpolator
        //停留
        val posStay = ObjectAnimator.ofFloat(target, "TranslationY", 0f, 0f)
        posStay.duration = loopDuration.toLong()
        posStay.interpolator = correctInterpolator
        // With INFINITE repeats this animator, and so the whole sequential set, never reaches its
        // end; the view stays at TranslationY 0 with alpha 1.
        posStay.repeatCount = ValueAnimator.INFINITE

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(slideUp, posStay)
        animatorSet.start()
    }


}
