/*
 * Response model holding a tag list, which starts empty rather than unset.
 */
package com.velviria.feelsowarm.discover.model

import com.velviria.feelsowarm.base.http.HttpBaseModel
import java.io.Serializable

/**
 * Description: 标签列表
 */
class DynamicTagModel : HttpBaseModel() {

    var list: MutableList<DynamicTag>

    init {
        list = ArrayList()
    }

    companion object {
        private const val serialVersionUID = 7948020172766622117L
    }

    /**
     * Inner class, so each tag keeps a reference to the model instance that created it.
     */
    inner class DynamicTag : Serializable {
        var id: Int = 0
        var tag_name: String? = null
    }
}
