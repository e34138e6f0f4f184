/*
 * Routes an action to a screen: the map's actionType picks opening a web page, opening the
 * lucky-wheel page after logging an event, or showing a dialog, each reached through a service
 * from ServiceRouter.
 */
package com.velviria.feelsowarm.listen_component.util

import android.support.v4.app.FragmentActivity
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.friends.FriendsService
import com.velviria.feelsowarm.service.mine.MineService
import oms.mmc.util.LogUtil

/**
 * 根据 actionType 分发跳转
 */
object ActionDispatcher {

    fun dispatchAction(activity: FragmentActivity?, extras: Map<String, Any>?) {
        if (activity == null) return
        // A null activity or null map ends the call silently.
        if (extras == null) return

        try {
            // Compared with equals against string literals, so a missing or non-String value falls
            // to the else branch and is only logged.
            val cmd = extras["actionType"]
            if ("web" == cmd) {
                // A missing link_url becomes an empty string instead of ending the jump.
                val url = extras["link_url"]?.toString() ?: ""
                ServiceRouter.getService(MineService::class.java).goWebViewActivity(activity, "", url)
            } else if ("lottery" == cmd) {
                PageLoadTracker.onEvent("V100_live_lucky_click")
                val url = HttpApi.getLuckyWheelBaseUrl()
                ServiceRouter.getService(MineService::class.java).goWebViewActivity(activity, "", url)
            } else if ("egg_game" == cmd) {
                ServiceRouter.getService(FriendsService::class.java).showSmashingGoldenEggsDialog(activity.supportFragmentManager)
            } else {
                LogUtil.logMessage("信息没有 actionType key !")
            }
        } catch (e: Exception) {
            // Any exception from routing is printed and swallowed, so callers never see it.
            e.printStackTrace()
        }
    }
}
