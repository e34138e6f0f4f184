/*
 * Combines three Boolean values into true only when all three are true.
 */
package com.velviria.feelsowarm.friends.main

import io.reactivex.functions.Function3

object AllTrueFunction3 : Function3<Boolean, Boolean, Boolean, Boolean> {
    override fun apply(t1: Boolean, t2: Boolean, t3: Boolean): Boolean {
        return t1 && t2 && t3
    }
}
