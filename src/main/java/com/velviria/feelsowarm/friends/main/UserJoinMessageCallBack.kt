/*
 * Fills an outgoing BaseMessageModel for a user joining: msg gets the user's name and obj gets the
 * JSON of a UserJoinInfo built from the same UserInfo.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen_component.bean.UserJoinInfo

/**
 * 封装用户进入的消息
 */
class UserJoinMessageCallBack<T> constructor(private val userInfo: UserInfo) :
    BaseCallBack<T> {
    override fun call(o: T) {
        fillMessage(o as BaseMessageModel)
    }

    fun fillMessage(it: BaseMessageModel) {
        it.msg = userInfo.userName
        var userJoinInfo = UserJoinInfo.create(userInfo)
        // When UserJoinInfo.create returns null, obj keeps whatever value it already had, while
        // msg still carries the name.
        if (userJoinInfo != null) {
            it.obj = GsonHolder.toJson(userJoinInfo)
        }
    }
}
