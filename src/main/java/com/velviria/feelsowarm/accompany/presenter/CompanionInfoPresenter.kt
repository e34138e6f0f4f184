/*
 * Drives the companion info dialog: it loads a teacher's profile, lets the user join a paid
 * companion chat, and cancels that chat. loadCompanionData converts the repository model into
 * TeacherInfoDean and stores the chatting room id in teacherId. joinChatting and cancelChatting
 * both need that id, so a profile must be loaded first. joinChatting checks the recharge balance
 * before asking to join. Loading and joining both recompute companionMySelf against the current
 * user's id from UserService and report to the view on the main thread.
 */
package com.velviria.feelsowarm.accompany.presenter

import android.annotation.SuppressLint
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel
import com.velviria.feelsowarm.listen_component.repository.LinkMicRepository
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.LogUtil
import java.text.SimpleDateFormat

internal class CompanionInfoPresenter(
    view: CompanionInfoDialogProtocol.View
) : BasePresenterImpl<CompanionInfoDialogProtocol.View>(view), CompanionInfoDialogProtocol.Presenter {

    /**
     * Chatting room id from the loaded profile, not the profile id; null until loadCompanionData
     * succeeds, and only set there.
     */
    private var teacherId: Int? = null

    private var chatDisposable: Disposable? = null

    private val companyRepository: LinkMicRepository by lazy {
        LinkMicRepository(context)
    }

    /**
     * True when the shown companion is the current user; false until a load or join result says
     * otherwise.
     */
    private var companionMySelf: Boolean = false

    override fun setTeacherInfo(teacherInfo: TeacherInfoModel) {
    }

    override fun loadCompanionData(id: String) {
        val disposable = companyRepository.loadTeacherInfo(id)
            .map { convertTeacherInfo(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
            .subscribe({
                this.teacherId = it.chattingRoomId
                // A missing user id is compared as an empty string instead of null.
                companionMySelf = it.id == (ServiceRouter.getService<UserService>(UserService::class.java).getUserId(context) ?: "")
                view.onLoadingDataSuccess(it)
            }, {
                view.onLoadingDataFailure(it.localizedMessage)
            })
        disposable.addTo(disposables)
    }

    /**
     * 将model转换为UI需要到实体
     * @Param TeacherInfoModel   获取陪聊信息到实体
     * @Return TeacherInfo       转换后的TeacherInfo对象
     */
    @SuppressLint("SimpleDateFormat")
    private fun convertTeacherInfo(model: TeacherInfoModel): TeacherInfoDean {
        // Null picture entries are dropped and the rest reduced to their urls; a null picture list
        // gives an empty list.
        val urlList = model.picture?.filterNotNull()?.map { it.url } ?: emptyList()
        // server_time as epoch seconds, parsed in the device's default time zone. A missing or
        // unparsable value (an empty string fails to parse) falls back to the current time. For
        // example, 1,700,000,000,500 ms becomes 1,700,000,000.
        val expiredTime = try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = format.parse(model.server_time ?: "")
            val time = date.time

            (time / 1000)
        } catch (e: Exception) {
            System.currentTimeMillis() / 1000
        }

        // Null text fields become empty strings and a null classify list becomes an empty list.
        return TeacherInfoDean(
            model.id,
            model.user_id ?: "",
            model.user_name ?: "",
            urlList,
            model.teacherClassify ?: emptyList(),
            model.age ?: "",
            model.gender,
            model.city ?: "",
            model.serve_introduction ?: "",
            model.company_price,
            model.company_duration,
            model.past_time,
            expiredTime.toInt()
        )
    }

    override fun checkExpiredTime(serverTime: Int, expiredTime: Int) {
    }

    override fun clear() {
        super.clear()
        chatDisposable?.dispose()
    }

    override fun joinChatting(mineCurGold: Int) {
        // Does nothing until a loaded profile has set teacherId.
        if (teacherId == null) {
            return
        }
        val disposable = companyRepository.checkRechargeBalance()
            .subscribeOn(Schedulers.io())
            .flatMap<AccompanyOrderModel> {
                // A balance below mineCurGold, for example 50 against 100, fails with a sentinel
                // message instead of joining; the error handler below matches that exact text to
                // open the charge dialog.
                if (it < mineCurGold) {
                    Observable.error(Throwable("余额不足"))
                } else {
                    // Relies on the null check at the top; teacherId is never reset to null in
                    // this class.
                    companyRepository.joinCompanyChatting(teacherId!!)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
            .subscribe({
                LogUtil.log("joinChatting onNext")
                // Ownership is recomputed from the returned conversation's user_id, with the same
                // empty-string rule used on load.
                companionMySelf = (it.conversation.user_id ?: "") == (ServiceRouter.getService<UserService>(UserService::class.java).getUserId(context) ?: "")
                view.onJoinChattingSuccess(it)
            }, {
                if ("余额不足" == it.localizedMessage) {
                    view.showChargeDialog()
                } else {
                    LogUtil.log("joinChatting onError")
                    view.onJoinChattingFailure(it.localizedMessage)
                }
            })

        disposable.addTo(disposables)
    }

    override fun isCompanionMySelf(): Boolean {
        return companionMySelf
    }

    override fun cancelChatting() {
        // Subscribing with an Observer returns no Disposable, so the subscription is added to
        // disposables through doOnSubscribe.
        ListenRepository.cancelLinkMic(teacherId.toString())
            .doOnSubscribe {
                disposables.add(it)
            }
            .subscribe(object : ResultObserver<Boolean>() {
                override fun onNext(result: Boolean) {
                    // A true result reuses onDataNotFound as the success path, which notifies the
                    // view, shows a toast and posts the event; a false result does nothing.
                    if (result) {
                        onDataNotFound()
                    }
                }

                override fun onDataNotFound() {
                    view.notifyCancelChatting()
                    val eventMessage = EventMessage()
                    view.showToasts("取消陪聊成功")
                    // Listeners on the event bus receive this code with the teacher id as text.
                    eventMessage.code = 50006
                    eventMessage.data = teacherId.toString()
                    EventBusUtils.post(eventMessage)
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.log("joinChatting onError")
                }
            })
    }
}
