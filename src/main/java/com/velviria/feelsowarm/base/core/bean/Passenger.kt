/*
 * Passenger data that Gson reads from JSON, with every property nullable.
 */
package com.velviria.feelsowarm.base.core.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Snake_case JSON keys map to camelCase properties; avatar keeps its own name as its key.
 */
class Passenger(

        @SerializedName("park_id")
        var parkId: String?,
        @SerializedName("wf_id")
        var wfId: String?,
        @SerializedName("user_id")
        var userId: String?,
        @SerializedName("user_name")
        var userName: String?,
        var avatar: String?
) : Serializable
