/*
 * Shows prop icons on ImageViews and hides each one after its end time on
 * SystemClock.elapsedRealtime(). Show calls store that time as a view tag and add the view to
 * timedViews. A main-looper Handler then scans these views about once a second, hides expired ones
 * through hide, and stops once the set is empty. A second tag stops an icon from reloading until
 * hide clears it.
 */
package com.velviria.feelsowarm.listen_component.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.RewardPropMsgModel

/**
 * 用 Handler 每秒检查一次，隐藏到期的道具图标
 */
class PropTimerHelperV2 private constructor() {

    companion object{
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {PropTimerHelperV2()}
    }
    /**
     * Views waiting to expire; the handler scans only these.
     */
    private val timedViews = HashSet<ImageView>()
    val expiredViews = HashSet<ImageView>()
    /**
     * True while a tick is pending, so showUntil starts the loop only once.
     */
    private var handlerRunning = false

    /**
     * 显示打赏道具
     */
    fun showRewardProp(view: ImageView?, model: RewardPropMsgModel?) {
        if (view == null) return
        if (model == null) return

        // duration is in seconds: 5 gives an end time 5000 ms after now. A duration of zero or
        // less makes the view INVISIBLE without touching timers.
        if (model.duration>0){
            // Loads directly, without the first-show tag that showIcon checks.
            ImageLoadUtils.loadWithSize(view, model.giftUrl, 0)
            scheduleHide(view, model.duration)
        }else{
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * 显示道具
     */
    fun showProp(view: ImageView?, bean: UpingMicModel.UpingMicListBean.PropBean?) {
        if (view == null) return
        if (bean == null) {
            hide(view)
            return
        }

        val endTime = bean.endTime
        if (endTime>0){
            val url = bean.icon_url
            showIcon(view, url)
            // endTime is used as an elapsedRealtime timestamp in milliseconds, not as a duration.
            showUntil(view, endTime)
        }else{
            hide(view)
        }
    }

    /**
     * 按时长（秒）显示指定图标
     */
    fun showPropWithUrl(view: ImageView?, duration:Long, url:String) {
        if (view == null) return

        if (duration>0){
            showIcon(view, url)
            scheduleHide(view, duration)
        }else{
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * 显示图标
     */
    private fun showIcon(view: ImageView, url: String) {
        // The image loads only while the tag is unset; hide clears it, so the next show reloads.
        val tag = view.getTag(R.id.animator_view_first_show)
        if (tag == null){
            ImageLoadUtils.loadWithSize(view, url, 0)
            view.setTag(R.id.animator_view_first_show, false)
        }
    }

    /**
     * 展示资源，展示到某个时间点
     */
    fun showUntil(view: ImageView, l:Long) {
        // Zero means no end time; the view is left as it is and no ticking starts.
        if (l==0L) return

        // An end time already past goes to hide, which changes visibility only when the view was
        // being timed.
        if (SystemClock.elapsedRealtime()>l){
            hide(view)
        }else{
            // l is at least the current clock here, so setEndTime makes the view VISIBLE.
            setEndTime(view, l)
            if (!timedViews.contains(view)){
                timedViews.add(view)
            }
        }

        if (!handlerRunning){
            // Clears stray messages before the immediate first tick (what 0). Later ticks use what
            // 1, which handleMessage does not tell apart.
            handler.removeCallbacksAndMessages(null)
            handler.sendEmptyMessage(0)
            handlerRunning = true
        }
    }

    /**
     * 隐藏view
     */
    fun hide(view: ImageView?) {
        if (view == null) return
        // 此tag影响图片是否加载
        view.setTag(R.id.animator_view_first_show, null)

        if (timedViews.contains(view)){
            try {
                timedViews.remove(view)
                setEndTime(view, null)

                if (timedViews.isEmpty()){
                    handlerRunning = false
                    handler.removeCallbacksAndMessages(null)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    /**
     * 读取View标记的关闭时间
     */
    private fun readEndTime(view: View):Long{
        val tag = view.getTag(R.id.animator_view_hide_end_time)
        // A missing or non-Long tag reads as 0, and the handler never expires such a view.
        return (tag as? Long)?:0
    }

    /**
     * 保存关闭时间并更新可见性
     */
    private fun setEndTime(view: View, endTime:Long?){
        view.visibility = if ((endTime?:0)>0) View.VISIBLE else View.GONE
        view.setTag(R.id.animator_view_hide_end_time, endTime)
    }

    /**
     * 延迟时间后关闭view
     */
    private fun scheduleHide(view: ImageView, l: Long) {
        // Turns seconds into an absolute deadline: at clock 10000 with l = 3 the deadline is
        // 13000.
        showUntil(view, SystemClock.elapsedRealtime()+l*1000)
    }


    /**
     * 定时检查并隐藏到期的view
     */
    private val handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            try {
                for (view in timedViews) {
                    val endTime = readEndTime(view)
                    if (endTime>0) {
                        val currentTime = SystemClock.elapsedRealtime()
                        // Because the scan runs once a second, a view can stay visible up to about
                        // a second past its end time.
                        if (currentTime>endTime){
                            expiredViews.add(view)
                        }
                    }
                }

                // Hiding happens in a second pass because hide removes views from timedViews,
                // which the first loop iterates.
                for (view in expiredViews){
                    hide(view)
                }
                expiredViews.clear()

                // Rescheduling depends on what remains after hiding, so the loop ends once every
                // timed view has expired.
                handlerRunning = timedViews.isNotEmpty()
                if (handlerRunning) {
                    sendEmptyMessageDelayed(1, 1000L)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * 恢复初始状态
     */
    fun reset() {
        try {
            // Stops the loop and forgets all timed views, but their visibility and tags stay as
            // they are.
            handlerRunning = false
            handler.removeCallbacksAndMessages(null)
            timedViews.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
