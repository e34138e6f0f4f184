/*
 * Serializable holder of four required strings: a type, a room type, a room id and a park id, all
 * set at construction.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import java.io.Serializable

class Options : Serializable {
    var type: String
    var room_type: String
    var room_id: String
    var park_id: String

    constructor(type: String, room_type: String, room_id: String, park_id: String) {
        this.type = type
        this.room_type = room_type
        this.room_id = room_id
        this.park_id = park_id
    }
}
