/*
 * Fills a BaseMessageModel in place from a friends detail record: the introduction becomes both
 * the message text and the announcement, and the theme and cover URL are copied across.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.friends.model.FriendsDetailModel

private class DetailMessageCallback(
    private val data: FriendsDetailModel.DataBean
) : BaseCallBack<BaseMessageModel> {

    override fun call(model: BaseMessageModel) {
        model.apply {
            msg = data.introduction
            setTheme(data.theme)
            setCoverURL(data.cover_url)
            setAnnouncement(data.introduction)
        }
    }
}
