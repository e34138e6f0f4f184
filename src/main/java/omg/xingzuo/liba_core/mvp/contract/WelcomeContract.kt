/*
 * Links a welcome screen to its presenter. The presenter picks birth time, location and a photo,
 * then saves the user's info, and the View receives each result. Unlike the other contracts, the
 * View must implement three of its four callbacks, because only takePhotoSuccess has a default.
 */
package omg.xingzuo.liba_core.mvp.contract

import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.base.basemvp.BasePresenterImpl
import omg.xingzuo.liba_core.bean.TalvavanUserInFo

/**
 * 欢迎页
 */
interface WelcomeContract {

    interface View : BaseContract.BaseView {

        fun chooseBornTimeSuccess(date: String, time: Long, timeZone: Int)

        fun chooseBornLocation(
            firstText: String,
            secondText: String,
            thirdText: String
        )

        fun takePhotoSuccess(cropPath: String) {

        }

        /**
         * The saved user info is nullable, so a view must handle a null result.
         */
        fun saveUserInfoDataSuccess(userInfo: TalvavanUserInFo?)


    }

    abstract class WelcomePresenter : BasePresenterImpl<View>() {

        abstract fun chooseBornTime()

        abstract fun takePhoto()

        abstract fun chooseBornLocation()

        /**
         * 保存个人信息
         */
        abstract fun saveUserInfo(
            mode: Boolean,
            mTalvavanUserInFo: TalvavanUserInFo?,
            cropPath: String?
        )


    }
}
