/*
 * Static wrappers around OkGo HTTP requests for the coin wallet: payment and coin lists, recharge
 * orders, balances and records, real-name info, bank card add, list and delete, withdrawal, and
 * coin exchange. Some methods pass a caller's RequestCallback straight to the request. Others wrap
 * a typed callback that gets the parsed body on a successful response and null otherwise, and skip
 * it when DensityUtils.isFinishing reports true for the context. The last two delegate to
 * HttpRequests and supply a lambda that fills the HttpParams.
 */
package com.velviria.feelsowarm.ncoin.api;

import android.content.Context;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.RequestCallback;
import com.velviria.feelsowarm.base.http.AsyncErrorCallback;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.ncoin.bean.BankCardList;
import com.velviria.feelsowarm.ncoin.bean.RealUserInfo;
import com.velviria.feelsowarm.ncoin.bean.RecordSumModel;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

public class NcoinApi {

  /**
   * 获取支付列表
   */
  public static void getPayList(Context context, String token, Object tag, RequestCallback callback) {
    // NO_CACHE makes every call go to the network instead of reusing a stored response.
    GetRequest request = OkGo.get(HttpApi.getApiUrl("/ncoin/order/pay/list"))
        .tag(tag)
        .params("token", token)
        .params("platform", "Android")
        .cacheMode(CacheMode.NO_CACHE);
    request.execute(callback);
  }

  /**
   * 获取金币列表
   */
  public static void getCoinList(Context context, String token, Object tag, RequestCallback callback) {
    GetRequest request = OkGo.get(HttpApi.getApiUrl("/ncoin/recharge/v2/coin/list"))
        .tag(tag)
        .params("token", token)
        .params("app_name", "warm_v2")
        .params("platform", "Android")
        .cacheMode(CacheMode.NO_CACHE);
    request.execute(callback);
  }

  /**
   * 创建充值订单
   */
  public static void createRechargeOrder(Context context, int payId, int rid, int channel_id , String token,
                                         Object tag, int rechargeType, RequestCallback callback) {
      LogUtil.d("[reqOrder]::"+rechargeType);
    // The fields go through HttpApi.addSignedParams and not request.params, so that helper decides
    // how they are attached to the request.
    PostRequest request = OkGo.post(HttpApi.getApiUrl("/ncoin/recharge/order"));
    Map<String, Object> params = new HashMap<>();
    params.put("id", payId);
    params.put("return_url", "http://sandbox.pay.example/");
      params.put("channel_id", channel_id);
      params.put("pay_type", "api");
    params.put("channel", "nuanliu");
    // The "amount" field carries the rid argument, while "id" carries payId.
    params.put("amount", rid);
    params.put("recharge_type", rechargeType);

    HttpApi.addSignedParams(request, params);

    // The "channel" header comes from AppUtils.getNetChannel, separate from the fixed "channel"
    // body field set above.
    request.tag(tag)
        .headers("channel", AppUtils.getNetChannel(context))
        .cacheMode(CacheMode.NO_CACHE);
    request.execute(callback);
  }

  /**
   * 获取余额数据
   */
  public static void getRecordSum(Context context, int type, Object tag, OrderAsync.OnDataCallBack<RecordSumModel> callBack) {
    GetRequest request = OkGo.<RecordSumModel>get(HttpApi.getApiUrl("/ncoin/record/sum"))
        .tag(tag)
        .params("type", type)
        .cacheMode(CacheMode.NO_CACHE);
    // On a non-successful response the callback gets null, so callers cannot tell a failed request
    // from an empty body.
    request.execute(new JsonStreamCallback<RecordSumModel>() {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<RecordSumModel> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            callBack.onCallBack(null);
          }
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<RecordSumModel> response) {
        // The base error handling runs before the finishing check, so it happens even if the
        // screen has closed.
        super.onError(response);
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          callBack.onCallBack(null);
        }
      }
    });
  }


  public static void getRecordList(Context context, String token, int type, String month, int page,
                                   Object tag, RequestCallback callback) {
    // The page size is fixed at 20. The month string is sent exactly as given.
    GetRequest request = OkGo.get(HttpApi.getApiUrl("/ncoin/record/list"));

    request.tag(tag)
        .params("token", token)
        .params("month", month)
        .params("page", page)
        .params("per_page", 20)
        .cacheMode(CacheMode.NO_CACHE);
    // A type of 0 means no filter: the "type" parameter is left out entirely rather than sent as
    // 0.
    if (type != 0) {
      // 筛选条件
      request.params("type", type);
    }
    request.execute(callback);
  }

  /**
   * 获取实名认证信息
   */
  public static void getRealUserInfo(Context context, String tag, OrderAsync.OnDataCallBack<RealUserInfo> callBack) {
    // Same wrapper shape as getRecordSum. Here the tag argument is the caller's string, and no
    // cache mode is set on the request.
    GetRequest request = OkGo.<RealUserInfo>get(HttpApi.getApiUrl("/ncoin/bank/real/info"))
        .tag(tag);
    request.execute(new JsonStreamCallback<RealUserInfo>() {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<RealUserInfo> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            callBack.onCallBack(null);
          }
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<RealUserInfo> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          callBack.onCallBack(null);
        }
      }
    });
  }

  /**
   * 添加银行卡
   */
  public static void addBankCard(Context context, String token, String phone, String bankNumber,
                                 String bankCode, String bankName, String subbranch,
                                 OrderAsync.OnDataCallBack<StateResult> callBack) {
    // The token argument is used only as the request tag and is not sent as a parameter. The bank
    // code goes out under the key "code".
    PostRequest<StateResult> request = OkGo.<StateResult>post(HttpApi.getApiUrl("/ncoin/bank"))
        .tag(token)
        .params("phone", phone)
        .params("bank_number", bankNumber)
        .params("code", bankCode)
        .params("bank_name", bankName)
        .params("bank_subbranch", subbranch);
    // Unlike the JsonStreamCallback wrappers, handleError passes the error response's body to the
    // callback instead of null, so a server-supplied state can reach the caller.
    request.execute(new AsyncErrorCallback<StateResult>() {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<StateResult> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            callBack.onCallBack(null);
          }
        }
      }

      @Override
      public void handleError(com.lzy.okgo.model.Response<StateResult> result) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          callBack.onCallBack(result.body());
        }
      }
    });
  }

  /**
   * 请求提现
   */
  public static void addWithdraw(Context context, String token, String coinType, OrderAsync.OnDataCallBack<StateResult> callBack) {
    // Posts only "coin_type". The token argument is again just the request tag. Errors are
    // delivered through handleError with the response body, as in addBankCard.
    PostRequest<StateResult> request =
        OkGo.<StateResult>post(HttpApi.getApiUrl("/ncoin/withdraw/add"))
            .tag(token)
            .params("coin_type", coinType);
    request.execute(new AsyncErrorCallback<StateResult>() {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<StateResult> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            callBack.onCallBack(null);
          }
        }
      }

      @Override
      public void handleError(com.lzy.okgo.model.Response<StateResult> result) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          callBack.onCallBack(result.body());
        }
      }
    });
  }

  /**
   * 获得银行卡列表
   */
  public static void getBankCardList(Context context, String tag, OrderAsync.OnDataCallBack<BankCardList> callBack) {
    // Both a failed response and an error give null. BankCardActivity treats that null as a
    // network error, not as an empty list.
    GetRequest request = OkGo.<BankCardList>get(HttpApi.getApiUrl("/ncoin/bank/list"))
        .tag(tag);
    request.execute(new JsonStreamCallback<BankCardList>() {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<BankCardList> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            callBack.onCallBack(null);
          }
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<BankCardList> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          callBack.onCallBack(null);
        }
      }
    });
  }

  /**
   * 删除银行卡
   */
  public static void deleteBankCard(Context context, String tag, int bankId, OrderAsync.OnDataCallBack<StateResult> callBack) {
    // The id is part of the path, so a bankId of 15 sends a DELETE to "/ncoin/bank/15".
    DeleteRequest<StateResult> request = OkGo.<StateResult>delete(HttpApi.getApiUrl("/ncoin/bank/" + bankId))
        .tag(tag);
    request.execute(new JsonStreamCallback<StateResult>() {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<StateResult> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            callBack.onCallBack(null);
          }
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<StateResult> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          callBack.onCallBack(null);
        }
      }
    });
  }

  /**
   * The coin type reaches the request through fillWithdrawParams, which HttpRequests calls with
   * its HttpParams. The result arrives as an Optional of NcoinData.
   */
  public static void getWithdrawBalance(Context context, String token, String coinType, Consumer<Optional<NcoinData>> callBack) {

    HttpRequests.request(token, "/ncoin/withdraw/balance", NcoinData.class, httpParams -> fillWithdrawParams(coinType, httpParams), callBack);
  }

  private static void fillWithdrawParams(String coinType, HttpParams httpParams) {
    httpParams.put("coin_type", coinType);
  }

  /**
   * Uses requestPost, with "type" and "coin" filled in by fillExchangeParams. The consumer
   * receives an Optional of the base model.
   */
  public static void exchangeCoin(Context context, String token, String type, long coin, Consumer<Optional<HttpBaseModel>> consumer) {
    HttpRequests.requestPost(token, "/ncoin/exchange", HttpBaseModel.class, httpParams -> fillExchangeParams(type, coin, httpParams), consumer);
  }

  private static void fillExchangeParams(String type, long coin, HttpParams httpParams) {
    // coin is a long, so large amounts are sent without being narrowed to int.
    httpParams.put("type", type);
    httpParams.put("coin", coin);
  }
}
