package com.velviria.feelsowarm.base.core.kt

import android.os.Handler
import android.os.Looper

/**
 * The main thread and a handler on it, for runOnUiThread.
 */
object UiThreadHelper {
    @JvmStatic
    val mainThread: Thread = Looper.getMainLooper().thread

    @JvmStatic
    val handler: Handler = Handler(Looper.getMainLooper())
}
