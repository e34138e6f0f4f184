/*
 * Slides a header view up and a bottom view down out of sight, or back into place, over 500 ms,
 * and pauses or resumes the shared ScrollCommentQueue to match. toggle is the entry point: it
 * returns early while the bottom view's animation runs, picks hide or show from isExpanded, then
 * switches the queue using the state just set. The callback receives false on hide and true on
 * show, before the animations start. The helper also observes the activity's lifecycle, pausing
 * the queue on ON_PAUSE and resuming it on ON_RESUME.
 */
package com.velviria.feelsowarm.discover.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.support.v4.app.FragmentActivity
import android.view.View
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue

class DynamicDetailAnimatorHelper(private val activity: FragmentActivity?) : LifecycleObserver {
    /**
     * Set only by animatorListener, which is attached to the bottom view's animator alone, so with
     * a null bottom view toggle is never blocked.
     */
    private var isAnimating = false
    private var callback: BaseCallBack<Boolean>? = null
    /**
     * Starts true, so the first toggle hides.
     */
    private var isExpanded = true
    private var isDestroyed = false
    private val animationDuration = 500L

    init {
        // With a null activity no lifecycle events arrive, and the queue is switched only by
        // toggle.
        activity?.lifecycle?.addObserver(this)
    }

    private fun setAnimating(animating: Boolean) {
        isAnimating = animating
    }

    fun toggle(headView: View?, lyBottomView: View?) {
        if (isAnimating) {
            return
        }
        if (isExpanded) {
            hide(headView, lyBottomView)
        } else {
            show(headView, lyBottomView)
        }
        // Reads isExpanded after hide or show changed it: hiding passes false and pauses the
        // queue, showing passes true and resumes it.
        switchCommentQueue(isExpanded)
    }

    fun hide(headView: View?, lyBottomView: View?) {
        // This guard stops a direct call on an already hidden state from restarting the animations
        // or notifying the callback again.
        if (!isExpanded) {
            return
        }
        isExpanded = false
        callback?.call(false)
        lyBottomView?.let {
            // Moves down by the view's own height, e.g. a 120 px bar ends at translationY 120,
            // just below its resting place.
            createTranslationAnimator(it, 0f, it.height.toFloat(), animationDuration, animatorListener).start()
        }
        headView?.let {
            createTranslationAnimator(it, 0f, -it.height.toFloat(), animationDuration).start()
        }
    }

    /**
     * Has no guard of its own and is reached only through toggle when isExpanded is false.
     */
    private fun show(headView: View?, lyBottomView: View?) {
        callback?.call(true)
        isExpanded = true
        lyBottomView?.let {
            createTranslationAnimator(it, it.height.toFloat(), 0f, animationDuration, animatorListener).start()
        }
        headView?.let {
            createTranslationAnimator(it, -it.height.toFloat(), 0f, animationDuration).start()
        }
    }

    fun setCallback(callback: BaseCallBack<Boolean>) {
        this.callback = callback
    }

    private val animatorListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            setAnimating(false)
        }

        override fun onAnimationCancel(animation: Animator?) {
            setAnimating(false)
        }

        override fun onAnimationStart(animation: Animator?) {
            setAnimating(true)
        }
    }

    private fun switchCommentQueue(isOpen: Boolean) {
        if (isOpen) {
            ScrollCommentQueue.getInstance().resume()
        } else {
            ScrollCommentQueue.getInstance().pause()
        }
    }

    private fun createTranslationAnimator(view: View, from: Float, to: Float, duration: Long = 300L, listener: Animator.AnimatorListener? = null): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "translationY", from, to)
        animator.duration = duration
        listener?.let {
            animator.addListener(it)
        }
        return animator
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun start() {
        // Runs on ON_PAUSE despite its name, pausing the queue while the screen is not in front.
        switchCommentQueue(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun stop() {
        // Resumes the queue on every ON_RESUME, whatever isExpanded holds.
        switchCommentQueue(true)
        isDestroyed = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        isDestroyed = true
    }
}
