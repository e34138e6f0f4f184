package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.callback.BaseCallBack

/**
 * Shared no-op callback for calls whose Boolean result, possibly null, is not needed.
 */
object IgnoreBooleanCallback: BaseCallBack<Boolean> {

  override fun call(b: Boolean?) {
    ignoreResult(b)
  }

  // The result is deliberately not used.
  private fun ignoreResult(b: Boolean?) {

  }
}
