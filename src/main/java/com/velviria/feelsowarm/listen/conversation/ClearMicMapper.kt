/*
 * Turns any mic-clearing response string into true, for LobbyApi.clearMic.
 */
package com.velviria.feelsowarm.listen.conversation

import io.reactivex.functions.Function

object ClearMicMapper : Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return true
    }
}
