/*
 * Decides whether the user may enter a paid live room. It asks the server whether the room is
 * already paid. If so, the view is told at once; if not, a tips dialog opens, and its enter button
 * starts payment. Payment reads the coin balance first and posts a pay request only if the balance
 * covers the price. Each network call is wrapped in an Observable built with unsafeCreate around a
 * callback class that passes on one value or one error, and every subscription goes into one
 * CompositeDisposable.
 */
package com.velviria.feelsowarm.listen_component.presenter

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.PostRequest
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.http.BalanceApi
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.listen_component.LivePaidTipsDialog
import com.velviria.feelsowarm.listen_component.bean.LiveIsPaidModel
import com.velviria.feelsowarm.service.ncoin.NcoinService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import oms.mmc.pay.OrderAsync

class LivePayingPresenter(val view: LivePayingProtocol.View<ILiveBean>, val context: Activity) : LivePayingProtocol.Presenter<ILiveBean> {
    /**
     * Built only in handlePaidState when the room is unpaid. enterRoomByPayment dismisses it in
     * every outcome, so it must run after that dialog exists, or reading this lateinit field
     * throws.
     */
    private lateinit var vLivePaidTipsDialog: LivePaidTipsDialog
    /**
     * Collects the subscriptions from both checkHasPaid and enterRoomByPayment.
     */
    private val disposables = CompositeDisposable()

    /**
     * 检测用户是否已支付此房间
     */
    override fun checkHasPaid(liveBean: ILiveBean) {
        // The request runs on the io scheduler and the result is handled on the main thread,
        // because handling may open a dialog. Errors go to EmptyErrorConsumer, so a failed check
        // shows nothing and does not call the view.
        getPaidStateObservable(liveBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { handlePaidState(it, liveBean) }, EmptyErrorConsumer)
                .addTo(disposables)
    }

    /**
     * 支付逻辑：查询余额，若余额充足则付费进房，否则提示余额不足
     */
    override fun enterRoomByPayment(coins: Int, liveBean: ILiveBean) {
        getBalanceObservable()
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Example: with price 50 and balance 80 the pay request is sent. With balance
                    // 30 the stream fails with a message that the error consumer below compares by
                    // exact text. That comparison is how this case is told apart from other
                    // failures.
                    if (it >= coins) {
                        this.createPayLiveObservable(liveBean.liveId)
                    } else {
                        Observable.error<Boolean>(Throwable("余额不足"))
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(
                        Consumer {
                            // PayLiveCallback only ever emits true; failures reach the second
                            // consumer as errors.
                            if (it) {
                                ToastUtils.getInstance().show(String.format("进房成功，已消耗%sN币！", coins))
                                vLivePaidTipsDialog.dismiss()
                                this@LivePayingPresenter.view.onLivePayingSuccess(liveBean)
                            }
                        },
                        Consumer {
                            // Matches only the message created in the flatMap above. Any other
                            // error, such as a balance failure or a server msg from
                            // PayLiveCallback, is shown as a toast instead of the buy dialog.
                            if ("余额不足" == it.localizedMessage) {
                                val buyDialog = BuyGunDialog(context)
                                buyDialog.setListener { view, pos, entity, any ->
                                    ServiceRouter.getService(NcoinService::class.java).goRechargeActivity(context, 6)
                                }
                                vLivePaidTipsDialog.dismiss()
                                buyDialog.show()
                            } else {
                                vLivePaidTipsDialog.dismiss()
                                ToastUtils.getInstance().show(it.localizedMessage)
                            }
                        })
                .addTo(this.disposables)
    }

    private fun handlePaidState(result: LiveIsPaidModel, liveBean: ILiveBean) {
        // Only the exact string "yes" counts as paid; any other value, including null, opens the
        // tips dialog.
        val isPaid = "yes" == result.isPay
        val coins = result.coin
        if (isPaid) {
            this@LivePayingPresenter.view.onLiveHasPaid(liveBean)
        } else {
            vLivePaidTipsDialog = LivePaidTipsDialog(context, coins)
            // The value the enter button passes back is the price compared with the balance in
            // enterRoomByPayment.
            vLivePaidTipsDialog.onEnterBtnClickListener = LivePaidTipsDialog.OnEnterBtnClickListener { enterRoomByPayment(it, liveBean) }
            vLivePaidTipsDialog.show()
        }
    }

    /**
     * Each subscription sends a new balance request; the callback ends the stream with one value
     * or one error.
     */
    private fun getBalanceObservable(): Observable<Int> = Observable.unsafeCreate<Int> { observer -> BalanceApi.requestBalance(context, "", BalanceCallback(observer)) }


    private class BalanceCallback(private val observer: Observer<in Int>) : OrderAsync.OnDataCallBack<NcoinData> {
        override fun onCallBack(ncoinData: NcoinData?) {
            if (ncoinData != null) {
                // Only the rechargeCionBalance field is compared with the price; a null result
                // becomes an error, which enterRoomByPayment shows as a toast.
                observer.onNext(ncoinData.rechargeCionBalance)
                observer.onComplete()
            } else {
                observer.onError(Throwable("checkBalance onError"))
            }
        }
    }

    private fun createPayLiveObservable(liveId: Int): Observable<Boolean> = Observable.unsafeCreate(PayLiveSource(liveId))

    private class PayLiveSource(private val liveId: Int) : ObservableSource<Boolean> {
        override fun subscribe(observer: Observer<in Boolean>) {
            // The request object is handed to the callback, which checks it before reporting
            // success.
            val request = OkGo.post<HttpBaseModel>(HttpApi.getApiUrl("/live/pay/live"))
            request.params("live_id", liveId).execute(PayLiveCallback(request, observer))
        }
    }

    private class PayLiveCallback(private val request: PostRequest<HttpBaseModel>?, private val observer: Observer<in Boolean>) : GsonCallback<HttpBaseModel>() {
        override fun handleData(model: HttpBaseModel) {
            // Success rests on request being non-null, whatever the model holds; a null request
            // yields the generic failure text.
            if (request != null) {
                observer.onNext(true)
                observer.onComplete()
            } else {
                observer.onError(Throwable("亲，支付不成功哦，请稍候再试!"))
            }
        }

        override fun onError(response: Response<HttpBaseModel>) {
            super.onError(response)
            val model = response.body()
            // A server-provided msg becomes the error text that enterRoomByPayment toasts; with no
            // body a fixed text is used.
            if (null != model) {
                this.observer.onError(Throwable(model.msg))
            } else {
                this.observer.onError(Throwable("亲，支付不成功哦，请稍候再试!"))
            }
        }
    }

    private fun getPaidStateObservable(bean: ILiveBean): Observable<LiveIsPaidModel> = Observable.unsafeCreate(PaidStateSource(bean))

    private class PaidStateSource(private val bean: ILiveBean) : ObservableSource<LiveIsPaidModel> {
        override fun subscribe(observer: Observer<in LiveIsPaidModel>) {
            // Sends live_id as a GET parameter; the parsed model goes whole to handlePaidState.
            OkGo.get<LiveIsPaidModel>(HttpApi.getApiUrl("/live/pay/state"))
                    .params("live_id", bean.liveId)
                    .execute(PaidStateCallback(observer))
        }
    }

    private class PaidStateCallback(private val observer: Observer<in LiveIsPaidModel>) : GsonCallback<LiveIsPaidModel>() {
        override fun handleData(result: LiveIsPaidModel) {
            observer.onNext(result)
            observer.onComplete()
        }

        override fun onError(response: Response<LiveIsPaidModel>) {
            super.onError(response)
            // Whatever the response, the error text is fixed, and checkHasPaid drops it in
            // EmptyErrorConsumer.
            this.observer.onError(Throwable("是否已支付校验有点问题，请稍候再试!"))
        }
    }

    // Errors while checking the paid state are ignored
    private object EmptyErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    companion object
}
