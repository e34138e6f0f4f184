/*
 * Requests reward data over HTTP and either passes results to callbacks or returns Observables:
 * the gift list, gift version, backpack and tool lists, the gun list and gun purchase. The gift
 * list is cached as JSON in the SharedPreferences file "nl_live" with a version string beside it.
 * loadGiftList delivers that cache at once, then asks the server for the version and refetches
 * when it differs or the check fails. Each request registers its subscription in one
 * CompositeDisposable when subscribed, runs on the io scheduler and delivers on the main thread,
 * so dispose cancels whatever is still pending.
 */
package com.velviria.feelsowarm.reward.http.repository

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.text.TextUtils
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.BuyGunModel
import com.velviria.feelsowarm.base.bean.BuyGunResponseModel
import com.velviria.feelsowarm.base.bean.GiftVersionModel
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.SpUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RewardRepository {

    private val giftCacheKey = "gift_cache"
    private val cacheFileName = "nl_live"
    private val versionKey = "gift_version"

    /**
     * Each request adds its subscription here through doOnSubscribe. The clear call in dispose
     * cancels them but keeps the container usable for later requests.
     */
    private var disposables = CompositeDisposable()

    /**
     * Callbacks for loadGiftList: loadCacheGiftList is skipped when nothing is cached,
     * refreshGiftList gets a freshly fetched list, and loadError reports a failed fetch.
     */
    interface LoadGiftListCallback {

        fun loadCacheGiftList(model: RewardGiftListModel?)

        fun refreshGiftList(model: RewardGiftListModel?)

        fun loadError()
    }

    /**
     * Shared by the backpack and tool requests; loadCacheGiftList here receives the network
     * result, not cached data.
     */
    interface LoadKnapsackListCallback {

        fun loadCacheGiftList(model: RewardGiftListModel?)

        fun loadError(msg: String?)
    }

    /**
     * Delivers the cached gift list first, then refetches it when the server's
     * gift version differs from the cached one, or when the version check fails.
     */
    @SuppressLint("CheckResult")
    fun loadGiftList(callback: LoadGiftListCallback) {
        val cacheGiftModel = getCachedGiftList()
        if (cacheGiftModel != null) {
            callback.loadCacheGiftList(cacheGiftModel)
        }
        // Read before the request, with an empty string when nothing is stored. For example,
        // cached "12" against server "13" triggers a fetch that stores "13", while a matching
        // version makes no further callback, leaving the list delivered above as the result.
        val cachedVersion = getPreferences().getString(versionKey, "") ?: ""
        requestGiftVersion()
                .subscribe(object : ResultObserver<GiftVersionModel>() {
                    override fun onNext(t: GiftVersionModel) {
                        handleVersion(t)
                    }

                    private fun handleVersion(versionModel: GiftVersionModel) {
                        if (cachedVersion != versionModel.version) {
                            fetchGiftList(callback, versionModel.version)
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        // A failed version check still refreshes, but without a version, so the
                        // stored version stays as it was and the next load compares again.
                        fetchGiftList(callback)
                    }
                })
    }

    private fun getPreferences(): SharedPreferences {
        return SpUtils.getPreferences(cacheFileName)
    }

    private fun getEditor(): SharedPreferences.Editor {
        return SpUtils.edit(cacheFileName)
    }

    /**
     * Returns null for a missing or empty entry; otherwise the stored JSON is parsed back into the
     * model.
     */
    private fun getCachedGiftList(): RewardGiftListModel? {
        val json = getPreferences().getString(giftCacheKey, null)
        return if (!TextUtils.isEmpty(json)) {
            GsonHolder.fromJson(json, RewardGiftListModel::class.java)
        } else null
    }

    /**
     * Fetches the gift list, caches it, and stores [version] as the cached version if given.
     */
    @SuppressLint("CheckResult")
    fun fetchGiftList(callback: LoadGiftListCallback, version: String? = null) {
        RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(HttpApi.getApiUrl("/ncoin/reward/gift/list"))
                .build().get(RewardGiftListModel::class.java)
                .doOnSubscribe(Consumer<Disposable> { disposable: Disposable -> disposables.add(disposable) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<RewardGiftListModel>() {
                    override fun onNext(t: RewardGiftListModel) {
                        handleGiftList(t)
                    }

                    private fun handleGiftList(t: RewardGiftListModel) {
                        // The caller gets the list before it is written, and apply saves
                        // asynchronously.
                        callback.refreshGiftList(t)
                        getEditor().putString(giftCacheKey, GsonHolder.toJson(t)).apply()
                        // The version is saved only after a successful fetch, so a failed fetch
                        // leaves the old version and the next loadGiftList tries again.
                        version?.run {
                            getEditor().putString(versionKey, this).apply()
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        // The error message is not passed on, because loadError takes no
                        // arguments.
                        callback.loadError()
                    }
                })
    }

    /**
     * Fetches the backpack list and hands it to callback through KnapsackListObserver.
     */
    fun loadKnapsackList(callback: LoadKnapsackListCallback) {
        RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(HttpApi.getApiUrl("/ncoin/backpack/index"))
                .build().get(RewardGiftListModel::class.java)
                .doOnSubscribe(Consumer<Disposable> { disposable: Disposable -> disposables.add(disposable) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnapsackListObserver(callback))
    }

    /**
     * Fetches the tool list through the same callback type, using ToolListObserver.
     */
    fun loadToolList(callback: LoadKnapsackListCallback) {
        RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(HttpApi.getApiUrl("/ncoin/tool/index"))
            .build().get(RewardGiftListModel::class.java)
            .doOnSubscribe(Consumer<Disposable> { disposable: Disposable -> disposables.add(disposable) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ToolListObserver(callback))
    }

    /**
     * Forwards a successful result to loadCacheGiftList and a failure's msg to loadError;
     * ToolListObserver below behaves the same.
     */
    class KnapsackListObserver constructor(private val callback: LoadKnapsackListCallback) : ResultObserver<RewardGiftListModel>() {

        override fun onNext(t: RewardGiftListModel) {
            deliverGiftList(t)
        }

        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
            callback.loadError(msg)
        }

        private fun deliverGiftList(t: RewardGiftListModel) {
            callback.loadCacheGiftList(t)
        }
    }

    class ToolListObserver constructor(private val callback: LoadKnapsackListCallback) : ResultObserver<RewardGiftListModel>() {

        override fun onNext(t: RewardGiftListModel) {
            deliverGiftList(t)
        }

        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
            callback.loadError(msg)
        }

        private fun deliverGiftList(t: RewardGiftListModel) {
            callback.loadCacheGiftList(t)
        }
    }

    /**
     * The caller subscribes; that subscription is then added to disposables, so dispose cancels
     * it.
     */
    fun requestGunList(): Observable<BuyGunModel> {
        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(HttpApi.getApiUrl("/ncoin/gun/index"))
            .build().get(BuyGunModel::class.java)
            .doOnSubscribe(Consumer<Disposable> { disposable: Disposable -> disposables.add(disposable) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends id as the only request parameter in a POST; as with requestGunList, results arrive on
     * the main thread for the caller's subscriber.
     */
    fun purchaseGun(id: Int): Observable<BuyGunResponseModel> {
        val params = HttpParams()
        params.put("id", id)
        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(HttpApi.getApiUrl("/ncoin/gun/purchase"))
            .setParams(params)
            .build().post(BuyGunResponseModel::class.java)
            .doOnSubscribe(Consumer<Disposable> { disposable: Disposable -> disposables.add(disposable) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only loadGiftList uses this, comparing its result with the cached version string.
     */
    private fun requestGiftVersion(): Observable<GiftVersionModel> {
        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(HttpApi.getApiUrl("/ncoin/reward/gift/version"))
                .build().get(GiftVersionModel::class.java)
                .doOnSubscribe(Consumer<Disposable> { disposable: Disposable -> disposables.add(disposable) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Cancels every tracked request still running; later calls can still be made and tracked.
     */
    fun dispose() {
        disposables.clear()
    }
}
