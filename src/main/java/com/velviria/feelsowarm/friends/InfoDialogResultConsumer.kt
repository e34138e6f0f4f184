/*
 * Sets the mute state of one position in an InfoDialog from a Boolean result, using true when the
 * result is null.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.http.Consumer
import com.velviria.feelsowarm.listen_component.dialog.InfoDialog

private class InfoDialogResultConsumer(
    private val dialog: Any?,
    private val position: Int
) : Consumer<Boolean?> {

    override fun accept(value: Boolean?) {
        (dialog as InfoDialog).setMuteState(position, value ?: true)
    }
}
