/*
 * Static helpers that send OkGo requests to three tag endpoints, each carrying app_id from
 * AppUtils.getProductId and labelled with the caller's tag. Each response is dropped without a
 * callback when DensityUtils.isFinishing reports the context finishing. Otherwise the callback
 * receives a result, or null on failure. fetchSuggestions passes the whole TagModelList,
 * searchTags only its list, and increaseTagCount a Boolean.
 */
package com.velviria.feelsowarm.tag.api;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.velviria.feelsowarm.base.http.StringCallback;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.tag.bean.TagModelList;

import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

public class TagApi {

    /**
     * 获取标签联想词
     */
    public static void fetchSuggestions(Context context, String tag,
                                        final OrderAsync.OnDataCallBack<TagModelList> callBack) {
        // The tag labels the request so OkGo can cancel it by tag; MainFragment passes its class
        // simple name.
        GetRequest<TagModelList> get = OkGo.<TagModelList>get(HttpApi.getApiUrl("/tag/suggestion")).tag(tag)
                .params("app_id", AppUtils.getProductId());
        get.execute(new JsonStreamCallback<TagModelList>() {

            @Override
            public void onSuccess(Response<TagModelList> response) {
                // When this returns early the caller gets neither data nor null, so it must not
                // wait for a callback.
                if (DensityUtils.isFinishing(context)) {
                    return;
                }
                if (callBack != null) {
                    if (response.isSuccessful()) {
                        // The parsed body is passed unchanged; a response reported as unsuccessful
                        // becomes null.
                        callBack.onCallBack(response.body());
                    } else {
                        callBack.onCallBack(null);
                    }
                }
            }

            @Override
            public void onError(Response<TagModelList> response) {
                if (DensityUtils.isFinishing(context)) {
                    return;
                }
                if (callBack != null) {
                    callBack.onCallBack(null);
                }
            }
        });
    }

    /**
     * 搜索标签
     */
    public static void searchTags(Context context, String tag, String tagName,
                                  final OrderAsync.OnDataCallBack<List<KeyWord>> callBack) {
        GetRequest<TagModelList> get = OkGo.<TagModelList>get(HttpApi.getApiUrl("/tag/search")).tag(tag)
                .params("tag_name", tagName)
                .params("app_id", AppUtils.getProductId());
        get.execute(new JsonStreamCallback<TagModelList>() {

            @Override
            public void onSuccess(Response<TagModelList> response) {
                if (DensityUtils.isFinishing(context)) {
                    return;
                }
                if (callBack != null) {
                    if (response.isSuccessful()) {
                        // Unlike fetchSuggestions, only the body's list is passed on.
                        callBack.onCallBack(response.body().getList());
                    } else {
                        callBack.onCallBack(null);
                    }
                }
            }

            @Override
            public void onError(Response<TagModelList> response) {
                // This onError calls super before its own handling; fetchSuggestions's onError
                // does not.
                super.onError(response);
                if (DensityUtils.isFinishing(context)) {
                    return;
                }
                if (callBack != null) {
                    callBack.onCallBack(null);
                }
            }
        });
    }

    /**
     * 增加标签
     */
    public static void increaseTagCount(Context context, String tag, String tags,
                                        final OrderAsync.OnDataCallBack<Boolean> callBack) {
        // All names travel in one tag_names value. The response body is read as a String but not
        // used; only the success flag matters.
        PostRequest<String> post = OkGo.<String>post(HttpApi.getApiUrl("/tag/increase")).tag(tag)
                .params("tag_names", tags)
                .params("app_id", AppUtils.getProductId());
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response response) {
                if (DensityUtils.isFinishing(context)) {
                    return;
                }
                if (callBack != null) {
                    // Success yields true or false from isSuccessful, while onError yields null,
                    // so callers see three outcomes.
                    callBack.onCallBack(response.isSuccessful());
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (DensityUtils.isFinishing(context)) {
                    return;
                }
                if (callBack != null) {
                    callBack.onCallBack(null);
                }
            }
        });
    }
}
