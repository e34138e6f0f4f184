/*
 * Gson-mapped, Serializable purchase-record row. log_id and other_send map to logId and otherSend,
 * while price and created are kept as raw strings.
 */
package com.velviria.feelsowarm.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DecorateBuyRecordModel : Serializable {
    @SerializedName("log_id")
    var logId: Int = 0
    var desc: String? = null
    var price: String? = null
    var created: String? = null
    var official: Int = 0
    var active: Int = 0
    @SerializedName("other_send")
    var otherSend: Int = 0
}
