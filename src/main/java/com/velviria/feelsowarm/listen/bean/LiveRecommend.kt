/*
 * Carries one recommended live entry and converts it into a LiveItemModel for display, deriving
 * the participant count from the LiveRecommendExt counters.
 */
package com.velviria.feelsowarm.listen.bean

import com.velviria.feelsowarm.base.bean.LiveItemModel

/**
 * 直播推荐数据
 */
data class LiveRecommend(
        var id: Int,

        var theme: String?,
        var image_url: String?,

        var chatroom_id: String?,
        var user_id: String?,
        var user_name: String?,
        var avatar: String?,
        var wf_id: String?,

        var room_id: String?,

        var type: String?,//直播类型
        var extend: LiveRecommendExt?,
        var channel: String?,
        var live_compere_tag: String?,// 主持人标签

        var mic_id: Int
) {

    /**
     * Copies fields one by one; personNum is assigned only when extend is non-null.
     */
    fun transToItemModel(): LiveItemModel {
        val model = LiveItemModel()
        model.id = id
        model.avatar = avatar
        model.imageUrl = image_url
        model.type = type
        model.userId = user_id
        model.userName = user_name
        model.channel = channel
        // The default join_base is written back into extend, so the stored record changes too; for
        // example, listened_num 10 with join_base 0 gives personNum 30.
        extend?.run {
            // 参与基数未设置时按3计算
            if (join_base == 0) extend!!.join_base = 3
            model.personNum = listened_num * join_base
        }
        model.theme = theme
        return model
    }

    fun isTypeLive(): Boolean {
        return "live" == type
    }
}
