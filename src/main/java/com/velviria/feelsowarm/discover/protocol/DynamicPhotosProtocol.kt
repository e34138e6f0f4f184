/*
 * Contract for a paged list of photos from a user's dynamic posts: the presenter fetches by user
 * id, either refreshing or appending, and the view gets the photos, an empty state or an
 * end-of-list signal.
 */
package com.velviria.feelsowarm.discover.protocol

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView

interface DynamicPhotosProtocol {

    interface View : BaseView {

        fun empty(isRefresh: Boolean)

        fun showPhotos(isRefresh: Boolean, list: List<DynamicPhotosModel.DynamicPhotosItem>)

        fun loadEnd()
    }


    interface Presenter : BasePresenter {

        fun requestDynamicPictureList(isRefresh: Boolean, userId: String)

    }
}
