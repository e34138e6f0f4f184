/*
 * Serializable sample feed entry whose list view type comes from its type string: live maps to 6,
 * audio maps to 2, and any other value, including null, maps to 1.
 */
package com.velviria.feelsowarm.discover.model

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class DynamicSquareTestModel : MultiItemEntity, Serializable {

    var userName: String? = null
    var avatar: String? = null
    var url: String? = null
    var imageUrls: List<String>? = null

    var userType: String? = null

    var id = 0
    var type: String? = null

    companion object {
        /**
         * Fixed so that serialized instances stay readable across class changes.
         */
        private const val serialVersionUID = -3623951636635915037L

        val TYPE_LIVE = "live"

        val TYPE_AUDIO = "audio"
        val TYPE_NORMAL = "normal"
    }

    override fun getItemType(): Int {
        if (TextUtils.equals(TYPE_LIVE, type)) {
            return 6
        } else if (TextUtils.equals(TYPE_AUDIO, type)) {
            return 2
        }
        return 1
    }
}
