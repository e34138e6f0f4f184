/*
 * Merges four boolean results into one, which is true only when all four are true. A single shared
 * instance is created lazily and can be passed wherever a four-argument combining function is
 * expected.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.functions.Function4

class AllTrueCombiner : Function4<Boolean, Boolean, Boolean, Boolean, Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AllTrueCombiner() }
    }

    
    override fun apply(roomResult: Boolean, micResult: Boolean, chatResult: Boolean, songResult: Boolean): Boolean {
        return combine(roomResult, micResult, chatResult, songResult)
    }

    
    open fun combine(roomResult: Boolean, micResult: Boolean, chatResult: Boolean, songResult: Boolean): Boolean {
        return (roomResult
                && micResult
                && chatResult
                && songResult)
    }
}
