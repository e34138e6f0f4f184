/*
 * Runs a count-down or count-up timer on the main thread and pushes formatted time text to
 * registered listeners about once a second. First call startCountDown or startCountUp, which set
 * the mode and record the start (and, for count-down, the end) on the elapsedRealtime clock. Then
 * call start(), which posts a message whose what equals the current mode. The handler reads the
 * shared mode, times and offset on each tick and reposts itself until the count-down expires or
 * stop() or release() removes pending messages.
 */
package com.velviria.feelsowarm.base.core.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import java.util.Locale

class StatisticsUtil {

    companion object

    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Milliseconds added to elapsed time in count-up mode; startCountUp clamps negative values to
     * 0.
     */
    private var countUpOffset: Long = 0 //正计时初始偏移量
    /**
     * Also used as the Message.what that start() posts and as the mode value passed to listeners.
     */
    private var mode: Int = 0//0： 正计时 1： 倒计时
    /**
     * Formatted with whole minutes first, then remaining seconds.
     */
    private var countDownTips = "剩余%02d:%02d"

    /**
     * 倒计时开始时间
     */
    fun startCountDown(duration: Long): StatisticsUtil {
        // This only records state; no tick happens until start(). endTime is on the monotonic
        // clock, so wall-clock changes do not shift it: a duration of 90000 ends 90 s after this
        // call.
        this.mode = 1
        this.startTime = SystemClock.elapsedRealtime()
        this.endTime = this.startTime + duration
        return this
    }

    fun setCountDownTips(countDownTips: String): StatisticsUtil {
        this.countDownTips = countDownTips
        return this
    }

    fun start(): StatisticsUtil {
        // Clearing pending messages first keeps a single tick chain, so calling start() twice does
        // not double the tick rate.
        this.timerHandler.removeCallbacksAndMessages(null)
        this.timerHandler.sendEmptyMessage(mode)
        return this
    }

    fun stop(): StatisticsUtil {
        this.timerHandler.removeCallbacksAndMessages(null)
        return this
    }

    /**
     * 计正时开始时间
     *@params [offset] 正计时偏移量，时间数值是毫秒
     */
    fun startCountUp(offset: Long): StatisticsUtil {
        this.mode = 0
        this.startTime = SystemClock.elapsedRealtime()
        this.countUpOffset = offset
        if (this.countUpOffset < 0) {
            this.countUpOffset = 0
        }
        return this
    }

    private val listeners: MutableSet<OnCountDownTimeChangeListener> = HashSet()

    fun registerListener(listener: OnCountDownTimeChangeListener): StatisticsUtil {
        // A listener registered twice is stored once and gets one callback per tick.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener)
        }
        return this
    }

    /** registerListener under the name the live room uses. */
    fun setOnCountDownTimeChangeListener(listener: OnCountDownTimeChangeListener): StatisticsUtil = registerListener(listener)

    fun unRegisterListener(listener: OnCountDownTimeChangeListener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener)
        }
    }

    fun release() {
        timerHandler.removeCallbacksAndMessages(null)
        listeners.clear()
    }

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread called
     * start().
     */
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val now = SystemClock.elapsedRealtime()
            when (msg.what) {
                1 -> { //倒计时
                    // On expiry onFinish fires and nothing is reposted, so the tick chain ends
                    // here.
                    if (now >= endTime) {
                        if (listeners.isNotEmpty()) {
                            for (listener in listeners) {
                                listener.onFinish()
                            }
                        }
                    } else {
                        //还剩余时间
                        val surplusCount = ((endTime - now) / 1000).toInt()
                        // Integer division floors the remainder: 125400 ms left gives surplusCount
                        // 125, shown as 2 minutes and 5 seconds.
                        val str = String.format(
                            Locale.getDefault(), countDownTips,
                            surplusCount / 60,
                            surplusCount % 60
                        )
                        if (listeners.isNotEmpty()) {
                            for (listener in listeners) {
                                listener.updateTime(str, surplusCount.toLong(), msg.what)
                            }
                        }
                        // Each tick recomputes from the clock, so a late tick never accumulates
                        // error. The delay is just under a second.
                        sendEmptyMessageDelayed(1, 950)
                    }
                }
                0 -> { //正计时
                    //计时器显示格式为00:00:00，传入的时间参数为秒
                    val countUpTime = ((now - startTime + countUpOffset) / 1000).toInt()
                    // Elapsed plus offset of 3725000 ms gives 3725 s, printed as 01:02:05. Hours
                    // are not wrapped, so 100 hours prints three digits.
                    val countUpStr = String.format(
                        Locale.getDefault(), "%02d:%02d:%02d", countUpTime / 3600,
                        (countUpTime / 60) % 60,
                        countUpTime % 60
                    )
                    if (listeners.isNotEmpty()) {
                        for (listener in listeners) {
                            listener.updateTime(countUpStr, countUpTime.toLong(), msg.what)
                        }
                    }
                    // Count-up never ends by itself; only stop(), release() or another start()
                    // clears this message.
                    sendEmptyMessageDelayed(0, 950)
                }
            }
        }
    }

    /**
     * surplusTime is whole seconds: remaining in count-down, elapsed plus offset in count-up.
     */
    interface OnCountDownTimeChangeListener {
        fun updateTime(timeStr: String, surplusTime: Long, mode: Int)
        fun onFinish()
    }
}
