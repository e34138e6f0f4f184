/*
 * Wraps user account requests (login, register, password reset and change, phone verification and
 * change, follow suggestions and batch follow) as OkGo POSTs. Each of the first six methods builds
 * a request tagged with the caller's tag, adds form params and handles the result in a
 * JsonStreamCallback. That callback drops the result when the context is finishing or callBack is
 * null. Failures reach the caller in different shapes: login, register and resetPassword parse the
 * raw error body, mark it with setRequestError(true) and fill a default message; changePassword
 * passes null; verifyOldPhone and changePhone pass a StateResult with code -1. The last two
 * methods delegate to HttpRequests and report an Optional to a Consumer.
 */
package com.velviria.feelsowarm.user.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.user.bean.UserFollowModel;

import java.util.List;

import oms.mmc.pay.OrderAsync.OnDataCallBack;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;

/**
 *  用户相关的网络请求
 */
public class UserApi {

  public static void login(Context context, String tag, String account, String verifyCode,
      String password,
      OnDataCallBack<UserInfo> callBack) {
    PostRequest<UserInfo> postRequest =
        OkGo.<UserInfo>post(HttpApi.getApiUrl("/user/login"));

    postRequest.tag(tag);
    postRequest.params("phone", account);
    // code and password are each sent only when non-empty, so one call serves both verify-code
    // login and password login.
    if (!TextUtils.isEmpty(verifyCode)) {
      postRequest.params("code", verifyCode);
    }
    if (!TextUtils.isEmpty(password)) {
      postRequest.params("password", password);
    }
    postRequest.headers("channel", AppUtils.getNetChannel(context));
    // oppo_id is read from SpUtils at request time, before the shared headers are added.
    postRequest.headers("oppo_id", SpUtils.getString("oppo_id"));
    HttpApi.addCommonHeaders(postRequest);
    postRequest.cacheMode(CacheMode.NO_CACHE);

    postRequest.execute(new JsonStreamCallback<UserInfo>() {
      @Override public void onSuccess(Response<UserInfo> response) {
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        if (response.isSuccessful()) {
          callBack.onCallBack(response.body());
        } else {
          // A non-successful response goes through onError, so the caller sees the same error
          // shape as for a network failure.
          onError(response);
        }
      }

      @Override public void onError(Response<UserInfo> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        // body().string() reads the response stream, so parsing runs on a pool thread instead of
        // the thread delivering onError.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> parseErrorResponse(response, callBack));
      }

      private void parseErrorResponse(Response<UserInfo> response, OnDataCallBack<UserInfo> callBack) {
        String responseString = null;
        try {
          // With no raw response or no body, responseString stays null and a new UserInfo is used
          // below.
          if (response.getRawResponse()!= null && response.getRawResponse().body() != null)
            responseString = response.getRawResponse().body().string();
        } catch (Exception e) {
          e.printStackTrace();
        }

        UserInfo parsedResponse = null;
        // A body that parses to an object keeps the server's msg. An empty body, or one that
        // parses to null, becomes a new UserInfo with the default message.
        if (!TextUtils.isEmpty(responseString))
          parsedResponse = GsonHolder.fromJson(responseString, UserInfo.class);
        if (parsedResponse == null)
          parsedResponse = new UserInfo();

        parsedResponse.setRequestError(true);  // 提供错误处理的标识
        if (TextUtils.isEmpty(parsedResponse.getMsg()))
          parsedResponse.setMsg("登录失败");

        UserInfo finalParsedResponse = parsedResponse;
        // Posting to the main looper returns delivery to the main thread, which the callback would
        // expect.
        new Handler(Looper.getMainLooper()).post(() -> notifyCallback(callBack, finalParsedResponse));
      }

      private void notifyCallback(OnDataCallBack<UserInfo> callBack, UserInfo finalParsedResponse) {
        callBack.onCallBack(finalParsedResponse);
      }
    });
  }

  public static void register(Context context, String tag, String account, String verifyCode,
      String password,
      OnDataCallBack<UserInfo> callBack) {
    PostRequest<UserInfo> postRequest =
        OkGo.<UserInfo>post(HttpApi.getApiUrl("/user/register"));
    postRequest.tag(tag);
    postRequest.params("phone", account);
    // Unlike login, code, password and the fixed channel param "android_nl" are always sent.
    postRequest.params("code", verifyCode);
    postRequest.params("password", password);
    postRequest.params("channel", "android_nl");
    postRequest.headers("channel", AppUtils.getNetChannel(context));
    postRequest.cacheMode(CacheMode.NO_CACHE);
    postRequest.execute(new JsonStreamCallback<UserInfo>() {
      @Override public void onSuccess(Response<UserInfo> response) {
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        if (response.isSuccessful()) {
          callBack.onCallBack(response.body());
        } else {
          onError(response);
        }
      }

      @Override public void onError(Response<UserInfo> response) {
        // Here the error body is parsed on the delivering thread, and callBack is called directly.
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        String responseString = null;
        try {
          if (response.getRawResponse()!= null && response.getRawResponse().body() != null)
            responseString = response.getRawResponse().body().string();
        } catch (Exception e) {
          e.printStackTrace();
        }

        UserInfo parsedResponse = null;
        if (!TextUtils.isEmpty(responseString))
          parsedResponse = GsonHolder.fromJson(responseString, UserInfo.class);
        if (parsedResponse == null)
          parsedResponse = new UserInfo();

        parsedResponse.setRequestError(true);
        if (TextUtils.isEmpty(parsedResponse.getMsg()))
          parsedResponse.setMsg("注册失败");

        callBack.onCallBack(parsedResponse);
      }
    });
  }

  public static void resetPassword(Context context,
      String tag,
      String account,
      String verifyCode,
      String newPassword,
      OnDataCallBack<HttpBaseModel> callBack) {
    PostRequest<HttpBaseModel> postRequest =
        OkGo.<HttpBaseModel>post(HttpApi.getApiUrl("/user/forget/pwd"));
    postRequest.tag(tag);
    postRequest.params("phone", account);
    postRequest.params("code", verifyCode);
    postRequest.params("password", newPassword);
    postRequest.params("channel", "android_nl");
    postRequest.cacheMode(CacheMode.NO_CACHE);
    postRequest.execute(new JsonStreamCallback<HttpBaseModel>() {
      @Override public void onSuccess(Response<HttpBaseModel> response) {
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        if (response.isSuccessful()) {
          callBack.onCallBack(response.body());
        } else {
          onError(response);
        }
      }

      @Override public void onError(Response<HttpBaseModel> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        String responseString = null;
        try {
          if (response.getRawResponse()!= null && response.getRawResponse().body() != null)
            responseString = response.getRawResponse().body().string();
        } catch (Exception e) {
          e.printStackTrace();
        }

        HttpBaseModel parsedResponse = null;
        if (!TextUtils.isEmpty(responseString))
          parsedResponse = GsonHolder.fromJson(responseString, UserInfo.class);
        if (parsedResponse == null)
          parsedResponse = new HttpBaseModel();

        parsedResponse.setRequestError(true);
        if (TextUtils.isEmpty(parsedResponse.getMsg()))
          parsedResponse.setMsg("重置密码失败");

        callBack.onCallBack(parsedResponse);
      }
    });
  }



  public static void changePassword(Context context,String tag, String phone,
      String verifyCode, String newPwd,
      OnDataCallBack<StateResult> callBack) {
    PostRequest<StateResult> stringPostRequest =
            OkGo.<StateResult>post(HttpApi.getApiUrl("/user/change/pwd"));
    stringPostRequest.tag(tag);
    stringPostRequest.params("phone", phone);
    stringPostRequest.params("code", verifyCode);
    stringPostRequest.params("password", newPwd);
    stringPostRequest.cacheMode(CacheMode.NO_CACHE);
    stringPostRequest.cacheTime(-1L);
    stringPostRequest.execute(new JsonStreamCallback<StateResult>() {
      @Override public void onSuccess(Response<StateResult> response) {
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        if (response.isSuccessful()) {
          callBack.onCallBack(response.body());
        } else {
          // A non-successful response shows its message as a toast and then calls back with null,
          // so callers must handle null.
          ToastUtils.getInstance()
                  .show(context, response.message());
          callBack.onCallBack(null);
        }
      }

      @Override
      public void onError(Response<StateResult> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context) || callBack == null) return;

        LogUtil.log("test", response.message());
        // Network errors are only logged, and the caller gets null, the same as in the
        // non-successful case.
        callBack.onCallBack(null);
      }
    });
  }


  /**
   * 老号验证
   */
  public static void verifyOldPhone(final Context context, Object tag, String code,
                                    final OnDataCallBack<StateResult> callBack) {
    PostRequest<StateResult> request = OkGo.<StateResult>post(HttpApi.getApiUrl("/user/verify/old_phone"));
    request.tag(tag);

    request.params("code", code);

    // The cache key includes the locale language, so each language keeps its own cached response.
    String key1 = "oldphone_req_" + DateUtils.getLocaleLanguage(context);
    request.cacheKey(key1);
    // If the request fails, OkGo reads the last cached response for this key. A cacheTime of -1
    // means the entry never expires.
    request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
    request.cacheTime(-1L);
    request.execute(new JsonStreamCallback<StateResult>() {
      @Override
      public void onSuccess(Response<StateResult> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            // Failure is reported as a StateResult with code -1, not null, so callers can check
            // the code.
            StateResult stateResult = new StateResult();
            stateResult.setCode(-1);
            callBack.onCallBack(stateResult);
          }
        }
      }

      @Override
      public void onError(Response<StateResult> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context)) return;
        if (callBack != null) {
          StateResult stateResult = new StateResult();
          stateResult.setCode(-1);
          callBack.onCallBack(stateResult);
        }
      }
    });
  }


  /**
   * 换绑手机号
   */
  public static void changePhone(final Context context, Object tag,  String phone, String code,
                                 final OnDataCallBack<StateResult> callBack) {
    PostRequest<StateResult> request = OkGo.<StateResult>post(HttpApi.getApiUrl("/user/change/phone"));
    request.tag(tag);

    request.params("phone", phone);
    request.params("code", code);

    // This is the same key string built in verifyOldPhone, so the two requests read and write one
    // cache entry.
    String key1 = "oldphone_req_" + DateUtils.getLocaleLanguage(context);
    request.cacheKey(key1);
    request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
    request.cacheTime(-1L);
    request.execute(new JsonStreamCallback<StateResult>() {
      @Override
      public void onSuccess(Response<StateResult> response) {
        if (DensityUtils.isFinishing(context)) return;

        if (callBack != null) {
          if (response.isSuccessful()) {
            callBack.onCallBack(response.body());
          } else {
            StateResult stateResult = new StateResult();
            stateResult.setCode(-1);
            callBack.onCallBack(stateResult);
          }
        }
      }

      @Override
      public void onError(Response<StateResult> response) {
        super.onError(response);
        if (DensityUtils.isFinishing(context)) return;
        if (callBack != null) {
          StateResult stateResult = new StateResult();
          stateResult.setCode(-1);
          callBack.onCallBack(stateResult);
        }
      }
    });
  }

  /**
   * 获取关注建议列表
   */
  public static void fetchFollowSuggestions(Context context, String tag,
      Consumer<Optional<UserFollowModel>> consumer) {
    // Sends no extra params. The consumer receives an Optional of the parsed model.
    HttpRequests.request(tag, "/user/follow/sug/list", UserFollowModel.class, null, consumer);
  }

  /**
   * 批量关注
   */
  public static void batchFollow(Context context, String tag, List<UserInfo> selectedUsers,
      Consumer<Optional<HttpBaseModel>> consumer) {
    // Collects the selected users' ids in list order. An empty list sends "[]".
    JSONArray users = new JSONArray();
    for (UserInfo selectedUser : selectedUsers) {
      users.put(selectedUser.getId());
    }

    HttpRequests.requestPost(tag,
        "/user/batch/follow",
        HttpBaseModel.class,
        params -> appendUserIds(users, params),
        consumer);
  }

  private static void appendUserIds(JSONArray users, HttpParams params) {
    // The ids go in as one form field holding the JSON array text. For numeric ids 3 and 7 the
    // value is [3,7].
    params.put("user_ids", users.toString());
  }
}
