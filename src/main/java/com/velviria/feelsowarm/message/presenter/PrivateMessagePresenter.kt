/*
 * Loads the signed-in user's recent instant-messaging conversations from the NetEase NIM SDK and
 * turns them into the list the private-message panel shows. A load first checks the IM login state
 * and logs in when needed, then queries recent contacts, keeps valid user accounts, fetches their
 * profiles and attaches each profile to its contact as an extension map. The result replaces the
 * shared recentContacts list in place, and an order summary entry fetched from AccompanyService is
 * put at its head before the view is told of success. A bound NIM observer reloads on every
 * non-empty change, and failed loads restart themselves up to five consecutive times.
 */
package com.velviria.feelsowarm.message.presenter

import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.bean.TeacherOrderCountModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.init.ImInitializer
import com.velviria.feelsowarm.base.util.ImSessionManager
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.model.AccompanyOrderRecent
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.user.UserService
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.LogUtil

class PrivateMessagePresenter(view: PrivateMessagePanelProtocol.View) : BasePresenterImpl<PrivateMessagePanelProtocol.View>(view), PrivateMessagePanelProtocol.Presenter {

    /**
     * Counts consecutive failed loads; reset to 0 by any successful emission.
     */
    private var retryCount = 0
    /**
     * The same list instance is handed out by getPresenterData and refilled in place, so a holder
     * of the reference sees each reload.
     */
    private val recentContacts: MutableList<RecentContact> = mutableListOf()

    override fun getPresenterData(): MutableList<RecentContact> {
        return recentContacts
    }

    override fun isImLogin(): Boolean {
        return StatusCode.LOGINED === NIMClient.getStatus()
    }

    /**
     * A null model counts as 0: content reads no new orders, unread is 0 and no time is set. With
     * count 3 the content becomes "有3条订单待开始" and the unread badge shows 3.
     */
    private fun buildOrderRecent(model: TeacherOrderCountModel?): AccompanyOrderRecent {
        val recent = AccompanyOrderRecent()
        val count = model?.count ?: 0
        if (count == 0) {
            recent.setContent("暂无新订单")
        } else {
            recent.setContent("有" + count + "条订单待开始")
        }
        recent.setUnreadCount(count)
        recent.setName("陪伴订单")
        model?.let {
            recent.setTime(System.currentTimeMillis())
        }
        // Fixed account value that marks this entry as the synthetic order row rather than a real
        // conversation.
        recent.fromAccount = "accompany_order"
        recent.setAvatar(R.drawable.message_accompany_order)
        return recent
    }

    override fun checkLoginAndLoadMessage() {
        if (isImLogin()) {
            loadMessageData()
        } else {
            loginIm()
        }
    }

    /**
     * If the user service or its stored user info is missing, or login reports failure, nothing is
     * loaded and the view gets no callback.
     */
    override fun loginIm() {
        val userService = Router.getInstance().getService(UserService::class.java.simpleName) as? UserService
        userService?.let {
            val userInfo = it.getUserInfo(context)
            userInfo?.let {
                ImSessionManager.login(userInfo) { success ->
                    if (success) {
                        loadMessageData()
                    }
                }
            }
        }
    }

    override fun loadMessageData() {
        // Filled inside flatMap and read later by ExtensionAttacher, so both stages share this one
        // list for a single load.
        val contacts = mutableListOf<RecentContact>()
        val baseDisposable = buildRecentContactsObservable()
                .flatMap(Function<List<RecentContact>, Observable<List<NimUserInfo>>> { recentContacts ->
                    contacts.clear()

                    // At most the first 100 recent contacts are processed.
                    val limitRecents = recentContacts.take(100)
                    // The filter checks fromAccount, while the profile lookup below uses
                    // contactId.
                    val availableRecents = limitRecents.filter { response ->
                        ImInitializer.isValidUserId(response.fromAccount.orEmpty())
                    }
                    // uids and contacts are filled in the same loop; ExtensionAttacher pairs user
                    // infos with contacts by account.
                    val uids = ArrayList<String>()
                    availableRecents.forEach {
                        uids.add(it.contactId.orEmpty())
                        contacts.add(it)
                    }

                    // With no valid accounts the chain emits an empty info list; ExtensionAttacher
                    // then returns the empty contacts list and the view gets onDataIsEmpty.
                    if (uids.isNullOrEmpty()) {
                        Observable.just<List<NimUserInfo>>(emptyList())
                    } else {
                        buildFetchUserInfoObservable(uids)
                    }
                })
                .map(ExtensionAttacher(contacts))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .share()
                .doOnNext(Consumer {
                    //重置失败次数
                    retryCount = 0
                })
                .doOnError(Consumer<Throwable> {
                    // Failures 1 to 5 each start a new load; the sixth in a row stops retrying.
                    // The view's failure callback below still runs for every failure, retried or
                    // not.
                    retryCount++
                    if (retryCount <= 5) {
                        loadMessageData()
                    }
                })
                .subscribe(Consumer<List<RecentContact>> {
                    if (it.isNullOrEmpty()) {
                        view.onDataIsEmpty()
                    } else {
                        // Content is replaced rather than appended, so repeated loads do not
                        // duplicate entries.
                        recentContacts.clear()
                        recentContacts.addAll(it)
                        // Success is signalled only from the order-count callback, after the order
                        // entry has been inserted at index 0.
                        addAccompanyOrderEntry(recentContacts)
                    }
                }, Consumer<Throwable> { throwable ->
                    view.onLoadingDataFailure(throwable.localizedMessage ?: "")
                })

        // Tracked in the presenter's disposables so a pending load can be cancelled with the
        // presenter.
        baseDisposable.addTo(disposables)
    }

    private fun addAccompanyOrderEntry(recents: MutableList<RecentContact>) {
        ServiceRouter.getService<UserService>(UserService::class.java).userInfo?.let {
            val isAccompany = it.label.isAccompany == 1
            ServiceRouter.getService<AccompanyService>(AccompanyService::class.java)
                    .accompanyNoStartOrder(context, isAccompany, BaseCallBack<TeacherOrderCountModel> { model ->
                        val recent = buildOrderRecent(model)
                        recents.add(0, recent)
                        view.onLoadingDataSuccess()
                    })
        }
    }

    private fun buildRecentContactsObservable(): Observable<List<RecentContact>> {
        // Each subscription issues a fresh recent-contacts query.
        return Observable.unsafeCreate(RecentContactsObservable)
    }

    private fun buildFetchUserInfoObservable(list: List<String>): Observable<List<NimUserInfo>> {
        return Observable.unsafeCreate(UserInfoObservable(list))
    }

    override fun bindMessageObservable() {
        // Calls with true and false must be paired with the same recentContactObserver instance
        // for unregistering to take effect.
        NIMClient.getService(MsgServiceObserve::class.java)
                .observeRecentContact(recentContactObserver, true)
    }

    override fun unbindMessageObservable() {
        NIMClient.getService(MsgServiceObserve::class.java)
                .observeRecentContact(recentContactObserver, false)
    }

    private val recentContactObserver = Observer<List<RecentContact>> {
        LogUtil.log("检测到有新消息")
        // Any non-empty change re-runs the login check and a full reload, not an incremental
        // update.
        if (!it.isNullOrEmpty()) {
            checkLoginAndLoadMessage()
        }
    }


    /**
     * Stateless, so a single shared instance serves every load.
     */
    object RecentContactsObservable : ObservableSource<List<RecentContact>> {
        override fun subscribe(observer: io.reactivex.Observer<in List<RecentContact>>) {
            NIMClient.getService(MsgService::class.java)
                    .queryRecentContacts()
                    .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                        override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                            // Failures are reported by onFailed and onException.
                            if (code != 200 || exception != null) {
                                return
                            }
                            // A null result is emitted as an empty list, then the stream completes
                            // after this one value.
                            observer.onNext(result ?: emptyList())
                            observer.onComplete()
                        }

                        override fun onException(exception: Throwable?) {
                            super.onException(exception)
                            // Only the message is kept; a null exception yields an error with an
                            // empty message.
                            observer.onError(Throwable(exception?.localizedMessage ?: ""))
                        }

                        override fun onFailed(code: Int) {
                            super.onFailed(code)
                            observer.onError(Throwable("queryRecentContacts onFailed! code : $code"))
                        }
                    })
        }
    }

    /**
     * Fetches profiles for exactly the given accounts, once per subscription.
     */
    class UserInfoObservable(private val list: List<String>) : ObservableSource<List<NimUserInfo>> {
        override fun subscribe(observer: io.reactivex.Observer<in List<NimUserInfo>>) {
            NIMClient.getService(com.netease.nimlib.sdk.uinfo.UserService::class.java)
                    .fetchUserInfo(list)
                    .setCallback(object : RequestCallback<List<NimUserInfo>> {
                        override fun onSuccess(userList: List<NimUserInfo>?) {
                            observer.onNext(userList ?: emptyList())
                            observer.onComplete()
                        }

                        override fun onFailed(code: Int) {
                            // An exception thrown while delivering the error is logged instead of
                            // propagating into the SDK callback.
                            try {
                                observer.onError(Throwable("buildFetchUserInfoObservable onFailed! code : $code"))
                            } catch (exception: Exception) {
                                LogUtil.log("buildFetchUserInfoObservable dispose error")
                            }
                        }

                        override fun onException(exception: Throwable?) {
                            try {
                                observer.onError(Throwable(exception?.localizedMessage ?: ""))
                            } catch (exception: Exception) {
                                LogUtil.log("buildFetchUserInfoObservable dispose error")
                            }
                        }
                    })
        }
    }

    /**
     * Entries are matched by account. A contact without a matching info keeps its previous
     * extension.
     */
    class ExtensionAttacher(private val recents: MutableList<RecentContact>) : Function<List<NimUserInfo>, MutableList<RecentContact>> {

        /**
         * Returns the same contacts list it was built with, now carrying extensions, rather than a
         * new list.
         */
        override fun apply(params: List<NimUserInfo>): MutableList<RecentContact> {
            return attachExtensions(params)
        }

        private fun attachExtensions(params: List<NimUserInfo>): MutableList<RecentContact> {
            params.forEach { params ->
                val map = HashMap<String, Any>()
                // Null account, avatar or name are stored as empty strings, so readers of the map
                // never see null values.
                map["account"] = params.account ?: ""
                map["avatar"] = params.avatar ?: ""
                map["name"] = params.name ?: ""
                // For an info with account "a1", the first contact whose contactId is "a1" gets
                // the map; later duplicates of that contact are left as they were.
                recents.find { it.contactId == params.account }?.let {
                    it.extension = map as MutableMap<String, Any?>
                }
            }
            return recents
        }
    }
}
