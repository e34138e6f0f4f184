/*
 * Holds the current user's profile in one shared instance and updates it both on the server and in
 * the locally stored user entity. updateUserInfo sets the in-memory info at once, then sends it
 * through RemoteApi. When a response arrives, the observer saves the info into the UserService
 * entity and hands it to the caller's callback. An error only shows a toast, and the in-memory
 * info keeps the new values.
 */
package omg.xingzuo.liba_core.util

import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.api.RemoteApi
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.service.user.UserService
import omg.xingzuo.liba_core.bean.TalvavanUserInFo

class UserInfoManager {

    /**
     * Placeholder until updateUserInfo replaces it. ShareHelper reads the nickname, avatar and id
     * from here.
     */
    var userInfo: TalvavanUserInFo = TalvavanUserInFo("", "", 1, 1, "", "1")

    companion object {
        // instance and sharedInstance return this same single object.
        val instance: UserInfoManager = UserInfoManager()

        val sharedInstance: UserInfoManager
            get() = instance
    }

    fun updateUserInfo(
        userInfo: TalvavanUserInFo,
        callback: BaseCallBack<TalvavanUserInFo>
    ) {
        // Set before the request is sent, so readers see the new info even if the request later
        // fails.
        this.userInfo = userInfo
        // birthday is divided by 1000 for the request, for example 1500000 becomes 1500. userInfo
        // keeps the undivided value, and the server gets the result of the integer division.
        RemoteApi.updateUserInfo(
            userInfo.avatar,
            userInfo.nickName,
            userInfo.gender,
            userInfo.birthday / 1000,
            userInfo.birth_place
        ).subscribe(
            UpdateUserInfoObserver(
                userInfo,
                this,
                userInfo,
                callback
            )
        )
    }

    /**
     * updateUserInfo passes the same object as info and userInfo. Only info is read.
     */
    private class UpdateUserInfoObserver constructor(
        private val info: TalvavanUserInFo,
        private val manager: UserInfoManager,
        private val userInfo: TalvavanUserInFo,
        private val callback: BaseCallBack<TalvavanUserInFo>
    ) : ResultObserver<HttpBaseModel>() {
        override fun onNext(result: HttpBaseModel) {
            // the status is read but not checked: the info is saved and reported either way
            result.isStatusSuccess
            manager.saveUserInfo(info)
            callback.call(info)
        }

        override fun onError(
            httpErrCode: Int,
            code: Int,
            msg: String?
        ) {
            ToastUtils.getInstance().show(msg ?: "")
        }
    }

    /**
     * Does nothing when UserService has no stored entity. The birthday is again divided by 1000,
     * so the entity gets the same value that was sent to the server. A second getService lookup
     * then writes the entity back with the application context.
     */
    fun saveUserInfo(info: TalvavanUserInFo) {
        val service = ServiceRouter.getService(UserService::class.java)
        val entity = service.getUserInfo()
        if (entity != null) {
            entity.user_name = info.nickName
            entity.avatar = info.avatar
            entity.birthday = info.birthday / 1000
            entity.address = info.birth_place
            entity.gender = info.gender
            ServiceRouter.getService(UserService::class.java)
                .updateUserInfo(BaseApplication.getApplication(), entity)
        }
    }
}
