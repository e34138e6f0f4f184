/*
 * An Rx error consumer that logs a fixed message and drops the throwable's details.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.functions.Consumer
import oms.mmc.util.LogUtil

object UnreadCountErrorConsumer: Consumer<Throwable?> {
  override fun accept(throwable: Throwable?) {
    LogUtil.error("fetchPureContactMsgUnreadCount in rx Error ~")
  }
}
