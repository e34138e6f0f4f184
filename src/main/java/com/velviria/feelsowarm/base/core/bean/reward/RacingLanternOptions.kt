/*
 * Serializable lantern message: the content text plus the id and type of the room it jumps to, all
 * required at construction.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import java.io.Serializable

class RacingLanternOptions : Serializable {
    var content: String
    var obj_id: String //跳转房间Id
    var obj_type: String //跳转房间类型

    constructor(content: String, obj_id: String, obj_type: String) {
        this.content = content
        this.obj_id = obj_id
        this.obj_type = obj_type
    }
}
