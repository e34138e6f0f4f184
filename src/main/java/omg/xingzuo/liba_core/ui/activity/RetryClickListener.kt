/*
 * Retries a failed friend list load from the fail view by calling FriendListManager.refresh().
 */
package omg.xingzuo.liba_core.ui.activity

import android.view.View
import omg.xingzuo.liba_core.util.FriendListManager

internal object RetryClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FriendListManager.refresh()
    }
}
