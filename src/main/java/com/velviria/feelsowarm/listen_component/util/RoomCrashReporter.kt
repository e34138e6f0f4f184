/*
 * Checks whether a user id appears in the mic list. If it does not, the mismatch is logged, the
 * live role may be dropped, and an exception is reported through the main service.
 */
package com.velviria.feelsowarm.listen_component.util

import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.main.MainService
import oms.mmc.util.LogUtil

object RoomCrashReporter {
    fun reportUserCrash(
        list: List<UpingMicModel.UpingMicListBean>?,
        userWfId: String,
        type: String,
        index: Int,
        hostWfId: String
    ) {
        // A null list returns early with no logging.
        if(list == null) return

        var differentRole = true

        for (uping in list) {
            if (uping.wf_id == userWfId) {
                differentRole = false
                break
            }
        }

        if (differentRole) {
            // 用户不在麦位列表中：记录日志并上报异常
            LogUtil.logDetail("$type:$index,主播暖流号:$hostWfId")
            // Only this room type also calls changeRole(false) before the report.
            if ("直播间" == type) {
                ServiceRouter.getService(LiveService::class.java).changeRole(false)
            }

            ServiceRouter.getService(MainService::class.java).postCatchedException("用户炸房", Throwable("$type:$index,主播暖流号:$hostWfId"))
        }

        // Logged on every call with a non-null list, whether or not the user was found.
        LogUtil.logWithTag("test", "differentRole $type:$index,主播暖流号:$hostWfId")
    }
}
