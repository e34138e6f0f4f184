/*
 * Defines the callback contract for gift list loading, with separate signals for locally cached
 * data, the latest backend data and a load error.
 */
package com.velviria.feelsowarm.listen_component.repository

import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel

/**
 * @desc: 打赏礼物数据控制中心
 */
class RewardRepository {
    interface LoadGiftListCallback {
        /* 从本地拿到缓存数据*/
        fun loadCacheGiftList(model:RewardGiftListModel?)
        /* 拉取到后台最新的数据*/
        fun refreshGiftList(model:RewardGiftListModel?)
        fun loadError()
    }
}
