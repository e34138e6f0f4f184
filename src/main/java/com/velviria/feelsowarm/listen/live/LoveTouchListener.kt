/*
 * Turns taps on the love layer into floating hearts and, after growing batches of taps, sends a
 * praise chat message. Each press first passes a throttle check and a soft-keyboard check, then
 * adds a heart and counts toward the current batch. A finished batch goes to sendPraise. That
 * sends either a random preset text or, for users with the magic-finger flag, the helper's next
 * content, and it may also upload the magic-finger event.
 */
package com.velviria.feelsowarm.listen.live

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.util.AppUtils
import com.velviria.feelsowarm.base.util.ClickThrottle
import com.velviria.feelsowarm.base.util.MagicFingerManager
import com.velviria.feelsowarm.base.util.SoftInputUtils
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen.R
import com.velviria.feelsowarm.listen.love.LoveLayout
import com.velviria.feelsowarm.listen_component.util.ImMessageManager

import java.util.Random

class LoveTouchListener(
    private val loveLayout: LoveLayout, private val userInfo: UserInfo?, private val liveModel: LiveModel?
) : View.OnTouchListener {
    /**
     * Taps counted toward the current batch; reset to 0 each time a batch sends praise.
     */
    private var clickCount = 0
    /**
     * Number of batches sent in the current cycle; batch n needs n*10 taps.
     */
    private var batchCount = 0
    private var nextTapTime: Long = 0

    private val random = Random()
    private val loveTexts: Array<String> =
        loveLayout.resources.getStringArray(R.array.listen_love_text)

    private val praiseHelper: MagicFingerManager?

    init {
        praiseHelper = MagicFingerManager()
        praiseHelper.requestMagicFinger( AppUtils.findActivity(loveLayout.context) as FragmentActivity?)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val now = System.currentTimeMillis()
            // Presses arriving before the throttle time are ignored entirely: no heart and no
            // count.
            if (nextTapTime > now) return false

            // When this call reports true, the press only dismisses the keyboard and is not
            // counted.
            if (SoftInputUtils.hideSoftInputIfActive(loveLayout)) return false
            
            // Sets the earliest time the next press may be counted.
            nextTapTime = ClickThrottle.getInstance().nextAllowedTime(now)
            loveLayout.addHeart()
            clickCount++
            if (clickCount % 10 == 0) {
                // Praise needs clickCount/10 to equal batchCount+1. So batch 1 fires at 10 taps,
                // batch 2 at 20, up to batch 5 at 50. Example: after batch 1, batchCount is 1. At
                // 10 taps, 10/10=1 is not 2, so nothing happens and counting continues to 20.
                if (clickCount / 10 == batchCount + 1) {
                    sendPraise()
                    batchCount++
                    if (clickCount >= 50) {
                        batchCount = 0
                    }
                    clickCount = 0
                }
            }
        }
        // Always returns false, so this listener never consumes the touch.
        return false
    }

    private fun sendPraise() {
        // Without a user or the magic-finger flag, praise falls back to a random entry from the
        // preset text array.
        if (userInfo == null || !userInfo.isMagicFinger || praiseHelper == null) {
            ImMessageManager.getInstance().sendTextWithTypeMessage(
                loveTexts[random.nextInt(loveTexts.size)], "live_praise"
            )
            return;
        }

        // 发送魔法手指消息
        val msg = praiseHelper.nextContent()
        // Empty helper content sends no chat message, though the upload below still runs.
        if (!TextUtils.isEmpty(msg)) {
            ImMessageManager.getInstance().sendTextWithColorMessage(msg, "live_praise", "#AE7564")
        }

        // 上传消息
        if (liveModel != null) {
            praiseHelper.sendMagicFinger(
                loveLayout.context,
                liveModel.chatroomId,
                0,
                liveModel.id.toString(),
                liveModel.theme
            )
        }
    }
}
