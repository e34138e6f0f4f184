/*
 * Runs a block on the main thread, inline when already there and otherwise posted through
 * UiThreadHelper.handler.
 */
@file:JvmName("UiThreadKt")

package com.velviria.feelsowarm.base.core.kt

import android.content.Context

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (UiThreadHelper.mainThread == Thread.currentThread()) f(this)
    else UiThreadHelper.handler.post { f(this) }
}
