/*
 * Wraps the warm-word HTTP calls. The card list, statistics and comment requests fill HttpParams,
 * send them through RxRequest to a path resolved by HttpApi.getApiUrl, and hand success and error
 * to small static helpers. The detail request goes through HttpRequests instead. Each RxRequest
 * call returns its Disposable so the caller can cancel the subscription. The card and comment
 * callbacks receive null on failure instead of an exception.
 */
package com.velviria.feelsowarm.warmword.api;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.CommentResponeModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.util.HttpApi;

import io.reactivex.disposables.Disposable;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

public class WarmWordApi {
	/**
	 * Fetches one page of cards with a GET. obj_uid is left out when sessionName is empty, and
	 * page is always sent. The callback gets the parsed model on success and null on any error, so
	 * callers must treat null as failure.
	 */
	public static Disposable getWarmCardList(Context context, String tag, String sessionName, int page, OrderAsync.OnDataCallBack<WarmCardModel> onDataCallBack) {
		HttpParams params = new HttpParams();
		if (!TextUtils.isEmpty(sessionName)) {
			params.put("obj_uid", sessionName);
		}
		params.put("page", page);
		return RxRequest.RxRequestBuilder.create(context)
				.setUrl(HttpApi.getApiUrl("/warmword/card/index"))
				.setParams(params)
				.build()
				.get(WarmCardModel.class)
				.subscribe(model -> {
					dispatchCardResult(onDataCallBack, model);
				}, e -> {
					dispatchCardError(onDataCallBack, e);
				});
	}

	private static void dispatchCardResult(OrderAsync.OnDataCallBack onDataCallBack, WarmCardModel model) {
		onDataCallBack.onCallBack(model);
	}

	/**
	 * The throwable is neither logged nor passed on; the callback only sees null.
	 */
	private static void dispatchCardError(OrderAsync.OnDataCallBack onDataCallBack, Throwable e) {
		onDataCallBack.onCallBack(null);
	}

	/**
	 * viewId is appended to the path as is, so "42" requests "/warmword/v1/view/42". The result
	 * reaches the consumer wrapped in an Optional.
	 */
	public static void getWarmWordDetail(Context context, String tag, String viewId, Consumer<Optional<WarmWordListBean.WarmRvListBean>> consumer) {
		HttpRequests.request(tag, "/warmword/v1/view/" + viewId, WarmWordListBean.WarmRvListBean.class, null, consumer);
	}

	/**
	 * Fire-and-forget. It uses the application context, so no screen is needed, and it only logs
	 * the outcome under the tag WarmWordRequest. id is omitted when empty, while type and action
	 * are always posted.
	 */
	public static Disposable sendStatistics(String id, String type, String action) {
		HttpParams params = new HttpParams();
		if (!TextUtils.isEmpty(id)) {
			params.put("id", id);
		}
		params.put("type", type);
		params.put("action", action);
		return RxRequest.RxRequestBuilder.create(ApplicationHolder.getContext())
				.setUrl(HttpApi.getApiUrl("/warmword/card/statistics"))
				.setParams(params)
				.build()
				.post(HttpBaseModel.class)
				.subscribe(model -> {
					logStatisticResult(model);
				}, e -> {
					logStatisticError(e);
				});
	}

	private static void logStatisticError(Throwable e) {
		LogUtil.logInfo("WarmWordRequest", "reqStatistic: " + e.getMessage());
	}

	private static void logStatisticResult(HttpBaseModel model) {
		LogUtil.logInfo("WarmWordRequest", "reqStatistic: " + model.getMsg());
	}

	/**
	 * Posts a comment with all four fields sent unconditionally. The outcome is filtered by the
	 * dispatch helpers below.
	 */
	public static Disposable postComment(Context context, int argsObjType, String argsObjId, String argsObjUid, String argsContent, OrderAsync.OnDataCallBack<CommentResponeModel> onDataCallBack) {
		HttpParams params = new HttpParams();
		params.put("obj_type", argsObjType);
		params.put("obj_id", argsObjId);
		params.put("obj_uid", argsObjUid);
		params.put("content", argsContent);
		return RxRequest.RxRequestBuilder.create(context)
				.setUrl(HttpApi.getApiUrl("/interaction/comment"))
				.setParams(params)
				.build()
				.post(CommentResponeModel.class)
				.subscribe(model -> {
					dispatchCommentResult(context, onDataCallBack, model);
				}, e -> {
					dispatchCommentError(context, onDataCallBack, e);
				});
	}

	/**
	 * Delivers nothing once DensityUtils.isFinishing reports the context as finishing, and
	 * tolerates a null callback. A response whose status is not a success is reported as null, the
	 * same as a network error.
	 */
	private static void dispatchCommentResult(Context context, OrderAsync.OnDataCallBack onDataCallBack, CommentResponeModel model) {
		if (!DensityUtils.isFinishing(context)) {
			if (onDataCallBack != null) {
				if (model.isStatusSuccess()) {
					onDataCallBack.onCallBack(model);
				} else {
					onDataCallBack.onCallBack(null);
				}
			}
		}
	}

	/**
	 * The same finishing and null-callback guards apply here, and the error itself is dropped.
	 */
	private static void dispatchCommentError(Context context, OrderAsync.OnDataCallBack onDataCallBack, Throwable e) {
		if (!DensityUtils.isFinishing(context)) {
			if (onDataCallBack != null) {
				onDataCallBack.onCallBack(null);
			}
		}
	}
}
