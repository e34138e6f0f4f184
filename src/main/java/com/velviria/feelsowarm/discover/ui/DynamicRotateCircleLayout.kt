/*
 * Shows an audio cover that spins while its audio plays, with a progress ring and a play/pause
 * button whose slot can also show a loading spinner. One ValueAnimator drives the spin through
 * onAnimationUpdate. The playing and paused flags decide whether a click pauses, resumes or starts
 * audio through DynamicAudioPlayerManager. The button reacts to clicks only after setupPlayClick
 * or setAudioUrl has been called.
 */
package com.velviria.feelsowarm.discover.ui

import android.animation.ValueAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar

import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.dynamic.R
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

class DynamicRotateCircleLayout @JvmOverloads constructor(context: Context,
                                                          attrs: AttributeSet? = null,
                                                          defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    private var audioImageView: RoundedImageView?
    private var cdImageView: ImageView?
    private var progressView: DynamicCircleProgress?
    private var playerView: ImageView?
    private var loadingView: ProgressBar?

    private var animator: ValueAnimator? = null
    /**
     * True while the button shows the pause icon; the click handler sets it, and the click
     * handler, stopRotation and reset clear it.
     */
    private var playing: Boolean = false
    /**
     * Set when pauseRotation pauses a running animator, so the next play click resumes instead of
     * starting playback again.
     */
    private var paused: Boolean = false

    private var timeUpdateListener: TimeUpdateListener? = null
    private var stopAtEnd = false

    init {
        LayoutInflater.from(context).inflate(R.layout.dynamic_square_rotate_layout, this, true)
        audioImageView = findViewById(R.id.vDynamicSquareAudioIv)
        cdImageView = findViewById(R.id.vDynamicSquareAudioCd)
        progressView = findViewById(R.id.vDynamicSquareProgress)
        playerView = findViewById(R.id.vDynamicSquarePlayer)
        loadingView = findViewById(R.id.vDynamicSquarePlayerLoading)
    }

    /**
     * Brings the button back in place of the spinner. The pause icon is set only when a new
     * animator is built; later calls just restart the existing one.
     */
    fun startRotation() {
        loadingView?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0F, 360F).apply {
                addUpdateListener(this@DynamicRotateCircleLayout)
                // A full turn takes 7000 ms at constant speed, e.g. 90 degrees after 1750 ms,
                // repeating from 0 until cancelled or paused.
                duration = 7000
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                interpolator = LinearInterpolator()
            }
            playerView?.setImageResource(R.drawable.discover_ic_pause_cd)
        }
        animator?.start()
    }

   fun setImageView(cover:String? ){
       // A null or empty cover leaves the current image in place.
       if(!cover.isNullOrEmpty() && audioImageView != null){
           ImageLoadUtils.load(audioImageView, cover)
       }
   }

    fun setProgress(progress: Float) {
        progressView?.setProgress(progress)
    }

    fun updateProgress(totalTime: Long, currentTime: Long) {
        // Fraction played, e.g. 3500 of 7000 ms gives 0.5; it is not clamped.
        var progress = currentTime * 1.0f / totalTime.toFloat()
        // With stopAtEnd the ring stays just short of a full circle
        if (stopAtEnd && progress >= 1) setProgress(0.999999F) else setProgress(progress)
    }

    fun setTotalTime(totalTime: Long) {
        // The length is not stored here; it only reaches the listener, and nothing happens if none
        // is set.
        timeUpdateListener?.updateTime(totalTime)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        audioImageView?.rotation = value
    }

    fun stopRotation() {
        if (animator != null) {
            // Acts only on a running animator; nulling the field makes the next startRotation
            // build a fresh one and restore the pause icon.
            if (animator!!.isRunning) {
                animator!!.cancel()
                playing = false
                paused = false
                playerView?.setImageResource(R.drawable.discover_ic_play_cd)
                animator = null
            }
        }
    }

    /**
     * The flags are cleared after pauseRotation because that call can set paused to true, which
     * would make the next click resume rather than start playback.
     */
    fun reset() {
        loadingView?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
        playerView?.setImageResource(R.drawable.discover_ic_play_cd)
        setProgress(0f)
        pauseRotation()
        playing = false
        paused = false
    }

    /**
     * Keeps the animator so a later resume continues from the same angle; the playing flag is not
     * changed.
     */
    fun pauseRotation() {
        if (animator != null) {
            if (animator!!.isRunning) {
                animator!!.pause()
                playerView?.setImageResource(R.drawable.discover_ic_play_cd)
                paused = true
            }
        }
    }

    fun resumeRotation() {
        if (animator != null) {
            // Only a paused animator is resumed, so this never starts rotation on its own.
            if (animator!!.isPaused) {
                animator!!.resume()
                paused = false
            }
        }
    }

    fun setupPlayClick(audioUrl: String, stopAtEnd: Boolean) {
        this.stopAtEnd = stopAtEnd
        // Each call replaces the listener, so only the latest URL and stopAtEnd value take effect.
        playerView?.setOnClickListener(object : View.OnClickListener {
            @AutoDataInstrumented
            override fun onClick(view: View?) {
                AutoDataTracker.trackViewOnClick(view)
                val listenService: ListenService = ServiceRouter.getService(ListenService::class.java)
                // While the floating view is shown, the click only shows a toast and leaves every
                // flag unchanged.
                if (listenService.floatViewSate) {
                    ToastUtils.getInstance().show(R.string.no_play_when_listen)
                    return
                }
                val oldPlaying = playing
                // The branch result becomes the new playing flag. Pausing stops the player and
                // swaps the icon but does not touch the animator here. Starting resumes the
                // animator and player if paused is set; otherwise it hands the URL and this layout
                // to the manager.
                playing = when (oldPlaying) {
                    true -> {
                        PageLoadTracker.onEvent("V110_Dynamicsquare_Audiodynamicpausebutton_click")
                        DynamicAudioPlayerManager.getInstance().pause()
                        playerView?.setImageResource(R.drawable.discover_ic_play_cd)
                        false
                    }
                    false -> {
                        PageLoadTracker.onEvent("V110_Dynamicsquare_Audiodynamicplaybutton_click")
                        if (paused) {
                            animator?.resume()
                            DynamicAudioPlayerManager.getInstance().resume()
                        } else {
                            DynamicAudioPlayerManager.getInstance().playWithLayout(audioUrl, this@DynamicRotateCircleLayout)
                        }
                        playerView?.setImageResource(R.drawable.discover_ic_pause_cd)
                        true
                    }
                }
            }
        })
    }

    fun setAudioUrl(audioUrl: String) {
        setupPlayClick(audioUrl, false)
    }

    fun getPlayerStae(): Boolean {
        // Reports the click-level flag, not whether the animator is running.
        return playing
    }

    fun setTimeUpdateListener(timeUpdateListener: TimeUpdateListener) {
        this.timeUpdateListener = timeUpdateListener;
    }

    interface TimeUpdateListener {
        fun updateTime(totalTime: Long)
    }

    /**
     * startRotation and reset swap the button back in.
     */
    fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        playerView?.visibility = View.GONE
    }
}
