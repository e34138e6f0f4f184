/*
 * Warm-card list entry that always reports view type 4 and wraps a WarmCardModel, which stays null
 * until it is set.
 */
package com.velviria.feelsowarm.discover.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velviria.feelsowarm.base.bean.WarmCardModel

class DynamicWarmWordEntity : MultiItemEntity {

    private var warmCardModel: WarmCardModel? = null

    fun getWarmCardModel(): WarmCardModel? = warmCardModel

    /**
     * Accepts only non-null, so once a card is set it cannot be cleared.
     */
    fun setWarmCardModel(warmCardModel: WarmCardModel) {
        this.warmCardModel = warmCardModel
    }

    override fun getItemType(): Int = 4

}
