package omg.xingzuo.liba_core.util

import android.os.SystemClock
import android.view.View

/**
 * A click listener that lets one click through and drops the clicks that follow it within
 * MIN_INTERVAL_MS, so a quick double tap opens a screen or sends a request only once.
 * Each listener keeps its own last-click time.
 */
abstract class SingleClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onSingleClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now
            onSingleClick(v)
        }
    }

    companion object {
        const val MIN_INTERVAL_MS = 500L
    }
}
