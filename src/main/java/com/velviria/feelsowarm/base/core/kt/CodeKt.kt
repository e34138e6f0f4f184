/*
 * Returns true only for an Int of 1; every other value gives false.
 */
package com.velviria.feelsowarm.base.core.kt

fun Int.isOne() = when (this) {
    1 -> true
    else -> false
}
