/*
 * Shows PK battle coin totals: it finds the PK container in the fragment's view and sets
 * from_live_coin and to_live_coin from the bean.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.RoomBattleBean
import com.velviria.feelsowarm.listen.R
import com.velviria.feelsowarm.listen_component.view.LiveRoomPkContainer

class PkBattleRunnable(private val bean: RoomBattleBean,
                       private val liveRoomFragment: LiveRoomFragment): Runnable {
  override fun run() {
    liveRoomFragment.view!!.findViewById<LiveRoomPkContainer>(R.id.vLiveRoomPkContainer)
        .setPkValues(bean.from_live_coin, bean.to_live_coin)
  }
}
