/*
 * Loads and holds the data for a decoration screen: the catalog, the user's owned decorations and
 * the purchase history, plus the actions that activate and wear a decoration. Each public method
 * wraps a callback-based MineApi request in an Observable, runs it on the IO scheduler and handles
 * the result on the main thread. The result is merged into one of the backing lists, and then the
 * view is told which state to show. Each list keeps its own page counter, which is reset to 1 on
 * refresh and advanced only when a non-empty page arrives. Subscriptions are added to the
 * inherited disposables, and the view reads results back through the read-only properties after a
 * success callback.
 */
package com.velviria.feelsowarm.mine.presenter

import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.mine.api.MineApi
import com.velviria.feelsowarm.mine.model.DecorateActiveModel
import com.velviria.feelsowarm.mine.model.DecorateBuyRecordModel
import com.velviria.feelsowarm.mine.model.DecorateCenterModel
import com.velviria.feelsowarm.mine.model.MineDecorateModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The styleType given here, 3 unless stated, is what the catalog, owned and wear requests send;
 * the type arguments of those methods are not forwarded.
 */
class DecorateCenterPresenter(view: DecorateCenterIProtocol.View, private val styleType: Int = 3)
    : BasePresenterImpl<DecorateCenterIProtocol.View>(view), DecorateCenterIProtocol.Presenter {

    /**
     * Holds the last result of toActiveDecorate and stays null until one succeeds.
     */
    private var _activeDecorate: DecorateActiveModel? = null
    /**
     * The catalog list is replaced on refresh and appended to on load-more.
     */
    private var _decorateData: MutableList<DecorateCenterModel> = ArrayList()
    /**
     * After any refresh, the first element of this list is the entry built by
     * createDefaultDecorate.
     */
    private var _userDecorateData: MutableList<MineDecorateModel> = ArrayList()
    private var _decorateBuyRecords: MutableList<DecorateBuyRecordModel> = ArrayList()

    /**
     * Holds the page that the next load-more will request. Because it only advances on a non-empty
     * page, an empty or failed load-more asks for the same page again.
     */
    private var decoratePage = 1
    private var minePage = 1
    private var buyRecordPage = 1

    /**
     * Returns the backing list itself typed as List, so a reference read earlier shows the
     * contents of later loads.
     */
    override val decorateData: List<DecorateCenterModel>
        get() = _decorateData

    override val userDecorateData: List<MineDecorateModel>
        get() = _userDecorateData

    override val activeDecorate: DecorateActiveModel?
        get() = _activeDecorate

    override val decorateBuyRecord: List<DecorateBuyRecordModel>
        get() = _decorateBuyRecords


    /**
     * Trace of a refresh: page 1 is requested and 10 items arrive, so decoratePage becomes 2, the
     * list is replaced and onRefreshFinish then onLoadingDataSuccess fire. The next load-more then
     * requests page 2. An empty refresh calls onDataIsEmpty and leaves the old list untouched.
     */
    override fun loadDecorateCenterData(tag: String, type: Int, isLoadMore: Boolean) {
        if (!isLoadMore) decoratePage = 1
        val realPage = if (isLoadMore) decoratePage else 1
        requestDecorateCenter(tag, styleType, realPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .doOnNext {
                    if (!it.isNullOrEmpty()) decoratePage++
                }
                .subscribe({
                    if (it.isNullOrEmpty()) {
                        if (isLoadMore) view.onLoadMoreEnd() else view.onDataIsEmpty()
                    } else {
                        if (isLoadMore) {
                            _decorateData.addAll(it)
                            view.onLoadMoreFinish()
                        } else {
                            _decorateData.clear()
                            _decorateData.addAll(it)
                            view.onRefreshFinish()
                        }
                        view.onLoadingDataSuccess()
                    }
                }, {
                    // The failure text is the throwable's string with the request name appended.
                    view.onLoadingDataFailure("${it.toString()}.requestDecorateCenterData")
                }).addTo(disposables)

    }

    /**
     * Unlike the catalog, an empty refresh here still counts as success: the list is reset to hold
     * only the default entry.
     */
    override fun loadMineDecorateData(tag: String, type:Int, isLoadMore: Boolean) {
        if (!isLoadMore) minePage = 1
        val realPage = if (isLoadMore) minePage else 1
        requestMineDecorate(tag, styleType, realPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .doOnNext{
                    if (!it.isNullOrEmpty()) minePage++
                }
                .subscribe({
                    if (it.isNullOrEmpty()) {
                        if (isLoadMore) view.onLoadMoreEnd() else {
                            _userDecorateData.clear()
                            _userDecorateData.add(createDefaultDecorate())
                            view.onRefreshFinish()
                            view.onLoadingDataSuccess()
                            // This step is needed because doOnNext skips empty pages. After an
                            // empty refresh minePage goes from 1 to 2, so the next load-more
                            // requests page 2 instead of repeating page 1.
                            minePage++
                        }
                    } else {
                        if (isLoadMore) {
                            _userDecorateData.addAll(it)
                            view.onLoadMoreFinish()
                        } else {
                            _userDecorateData.clear()
                            // The default entry goes first, ahead of the server items, so index 0
                            // is the default after a non-empty refresh too.
                            _userDecorateData.add(createDefaultDecorate())
                            _userDecorateData.addAll(it)
                            view.onRefreshFinish()
                        }
                        view.onLoadingDataSuccess()
                    }
                }, {
                    view.onLoadingDataFailure("${it.toString()}.requestMindDecorateData")
                }).addTo(disposables)
    }

    /**
     * Builds a local entry that is not fetched from the server; it has dressId 0 and is marked
     * active with active = 1.
     */
    private fun createDefaultDecorate(): MineDecorateModel {
        val defaultModel = MineDecorateModel().apply {
            name = "默认"
            active = 1
            dressId = 0
        }
        return defaultModel
    }

    /**
     * The page argument is sent as the product id. subscribe with an Observer returns nothing, so
     * the disposable is captured in doOnSubscribe instead of with addTo.
     */
    override fun toActiveDecorate(tag: String, page: Int) {
        requestActiveDecorate(tag, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object: ResultObserver<DecorateActiveModel>(){
                    override fun onNext(result: DecorateActiveModel) {
                        // The view is expected to read the stored model through activeDecorate
                        // after onActiveOrWear(false).
                        _activeDecorate = result
                        view.onActiveOrWear(false)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        // If no message is given, an empty string is shown.
                        view.showToasts(msg ?: "")
                    }
                })
    }

    /**
     * Only a response code of 200 reaches onActiveOrWear(true); any other code produces no view
     * callback. An error reaches onWearFailure with the server message built in
     * requestWearDecorate.
     */
    override fun toWearDecorate(tag: String, dressId: Int, type:Int) {
        requestWearDecorate(tag, dressId, styleType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe({
                    if (it.code == 200) {
                        view.onActiveOrWear(true)
                    }
                }, {
                    view.onWearFailure(it.message.toString())
                }).addTo(disposables)
    }


    /**
     * Paging follows loadDecorateCenterData: the counter resets on refresh and advances in
     * doOnNext only for non-empty pages.
     */
    override fun loadBuyRecord(tag: String, isLoadMore: Boolean) {
        if (!isLoadMore) buyRecordPage = 1
        val realPage = if (isLoadMore) buyRecordPage else 1
        requestBuyRecord(tag, realPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .doOnNext {
                    if (!it.isNullOrEmpty()) buyRecordPage++
                }
                .subscribe({
                    if (it.isNullOrEmpty()) {
                        if (isLoadMore) view.onLoadMoreEnd() else view.onDataIsEmpty()
                    } else {
                        if(!isLoadMore){
                            _decorateBuyRecords.clear()
                            _decorateBuyRecords.addAll(it)
                            view.onRefreshFinish()
                        } else {
                            _decorateBuyRecords.addAll(it)
                            view.onRefreshFinish()
                        }
                        view.onLoadingDataSuccess()
                    }
                }, {
                    view.onLoadingDataFailure("${it.toString()}.requestBuyRecord")
                }).addTo(disposables)
    }

    /**
     * The request helpers share one pattern. handleData emits the list, or an empty list when the
     * data is null, and then completes. Subscribers therefore see empty results as empty lists
     * rather than nulls, which is what the isNullOrEmpty checks handle.
     */
    private fun requestDecorateCenter(tag: String, styleType: Int, page: Int): Observable<List<DecorateCenterModel>> {
        return Observable.unsafeCreate<List<DecorateCenterModel>> {
            MineApi.requestDecorateCenter(context, tag, styleType, page, object : GsonCallback<List<DecorateCenterModel>>() {
                override fun handleData(data: List<DecorateCenterModel>?) {
                    it.onNext(data ?: emptyList())
                    it.onComplete()
                }

                override fun onError(error: Response<List<DecorateCenterModel>>?) {
                    super.onError(error)
                    // super.onError runs first so that GsonCallback's own handling still happens,
                    // and then a fixed-message Throwable ends the stream.
                    it.onError(Throwable("requestDecorateCenterData onFailed!  "))
                }
            })
        }
    }

    private fun requestMineDecorate(tag: String, styleType: Int, page: Int): Observable<List<MineDecorateModel>> {
        return Observable.unsafeCreate<List<MineDecorateModel>> {
            MineApi.requestMineDecorate(context, tag, styleType, page, object : GsonCallback<List<MineDecorateModel>>() {
                override fun handleData(data: List<MineDecorateModel>?) {
                    it.onNext(data ?: emptyList())
                    it.onComplete()
                }

                override fun onError(error: Response<List<MineDecorateModel>>?) {
                    super.onError(error)
                    it.onError(Throwable("requestMindDecorateData onFailed!  "))
                }
            })
        }
    }

    /**
     * Unlike the list requests, this one passes no context, and the model is emitted as received.
     */
    private fun requestActiveDecorate(productTag: String, productId: Int): Observable<DecorateActiveModel> {
        return Observable.unsafeCreate<DecorateActiveModel> {
            MineApi.requestActiveDecorate(productTag, productId, object : GsonCallback<DecorateActiveModel>() {
                override fun handleData(model: DecorateActiveModel?) {
                    it.onNext(model)
                    it.onComplete()
                }

                override fun onError(error: Response<DecorateActiveModel>?) {
                    super.onError(error)
                    it.onError(Throwable("requestToActive onFailed!  "))
                }
            })
        }
    }

    private fun requestWearDecorate(userTag: String, productId: Int, styleType: Int): Observable<HttpBaseModel> {
        return Observable.unsafeCreate<HttpBaseModel> {
            MineApi.requestWearDecorate(userTag, productId, styleType, object : GsonCallback<HttpBaseModel>() {
                override fun handleData(model: HttpBaseModel?) {
                    it.onNext(model)
                    it.onComplete()
                }

                override fun onError(error: Response<HttpBaseModel>?) {
                    super.onError(error)
                    // The message is the response body's msg followed by a space, or just a space
                    // when the response or its body is missing.
                    it.onError(Throwable("${error?.body()?.msg ?: ""} "))
                }
            })
        }
    }

    /**
     * Here index is the page number, kept by buyRecordPage.
     */
    private fun requestBuyRecord(userTag: String, index: Int) : Observable<List<DecorateBuyRecordModel>>{
        return Observable.unsafeCreate<List<DecorateBuyRecordModel>> {
            MineApi.reqDecorateBuyRecord(context, userTag, index, object : GsonCallback<List<DecorateBuyRecordModel>>() {
                override fun handleData(data: List<DecorateBuyRecordModel>?) {
                    it.onNext(data ?: emptyList())
                    it.onComplete()
                }

                override fun onError(error: Response<List<DecorateBuyRecordModel>>?) {
                    super.onError(error)
                    it.onError(Throwable("reqDecorateBuyRecord onFailed!  "))
                }
            })
        }
    }
}
