/*
 * Ignores the incoming Boolean and returns the Observable from
 * LiveChannelManager.leaveAllChannels, built from the bean's agora_channel and chatroom_id.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.friends.model.FriendsDetailModel
import com.velviria.feelsowarm.listen_component.LiveChannelManager

import io.reactivex.Observable
import io.reactivex.functions.Function

class JoinChannelFunction<T, R>(private val bean: FriendsDetailModel.DataBean) : Function<Boolean, Observable<Boolean>> {

    override fun apply(t: Boolean): Observable<Boolean> {
        return LiveChannelManager.leaveAllChannels(bean.agora_channel, bean.chatroom_id)
    }

}
