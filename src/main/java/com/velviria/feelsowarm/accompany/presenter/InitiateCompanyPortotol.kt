/*
 * Defines the contract for starting an accompany session. The presenter loads a LinkMicConfig and
 * then initiates a session for a room with source type, duration, price, intro text and a separate
 * shown duration. The View receives the config, a created ChatRoomModel or an error.
 */
package com.velviria.feelsowarm.accompany.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.LinkMicConfig

/**
 * 约陪老师
 * @ClassName: InitiateCompanyPortotol
 *
 */
interface InitiateCompanyPortotol {
    interface View : BaseView {

        fun onLoadingConfigSuccess(config: LinkMicConfig)

        fun onLoadingConfigError()

        fun onInitiatingCompanySuccess(chatRoomModel: ChatRoomModel)

        fun onInitiatingCompanyFailure(errMsg: String)
    }

    interface Presenter : BasePresenter {

        fun loadConfig()

        fun initiateCompany(
            roomId: Int,
            fromType: String,
            duration: Int,
            price: Int,
            serveIntro: String,
            showDuration: Int
        )


    }
}
