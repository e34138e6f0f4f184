/*
 * Turns the updateMicStatus reply text into true only when that text is empty.
 */
package com.velviria.feelsowarm.listen.conversation

import android.text.TextUtils

import io.reactivex.functions.Function

object MicStatusCheck : Function<String, Boolean> {

    override fun apply(s: String): Boolean {
        return TextUtils.isEmpty(s)
    }

}
