/*
 * Turns any mic-removal response string into true, for LobbyApi.removeMicChecked.
 */
package com.velviria.feelsowarm.listen.conversation

import io.reactivex.functions.Function

object RemoveMicMapper : Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return true
    }
}
