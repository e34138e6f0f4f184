/*
 * Holds one mutable integer status, which starts at zero.
 */
package com.velviria.feelsowarm.accompany.state

class AccompanyStatus {
    var status: Int = 0
}
