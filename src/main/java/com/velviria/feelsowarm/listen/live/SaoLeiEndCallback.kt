/*
 * Forwards the string it receives to ImMessageManager's sendSaoLeiEnd, passing null through
 * unchanged.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.listen_component.util.ImMessageManager

object SaoLeiEndCallback: BaseCallBack<String> {
  override fun call(str: String?) {
    ImMessageManager.getInstance().sendSaoLeiEnd(str)
  }
}
