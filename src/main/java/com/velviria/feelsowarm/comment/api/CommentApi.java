/*
 * Static wrappers around OkGo requests for the comment endpoints: a paged list, a chosen list,
 * publishing and deleting. Each request carries the caller's tag and reports through one
 * OnDataCallBack that gets the parsed body on success and null on a failed or erroring response,
 * except delete, whose error path passes the error response's body. Every callback first checks
 * DensityUtils.isFinishing on the given context and drops the result when it reports true, so a
 * closed screen gets no callback.
 */
package com.velviria.feelsowarm.comment.api;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.CommentResponeModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.AsyncErrorCallback;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.UrlUtils;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

public class CommentApi extends HttpApi {
    /**
     * A commentId of -1 leaves out the comment_id parameter; for example commentId 7, objType 1,
     * objId 30, page 2 sends comment_id 7, obj_type 1, obj_id "30" and page 2.
     */
    public static void getCommentList(Context context, String tag, int objType, int objId, int commentId, int page, OrderAsync.OnDataCallBack<CommentModel> callBack) {
        GetRequest request = OkGo.get(UrlUtils.getApiUrl("/interaction/comment/list"));
        if (commentId != -1) {
            request.params("comment_id", commentId);
        }
        request
            .tag(tag)
            .params("obj_type", objType)
            .params("obj_id", String.valueOf(objId))
            .params("page", page)
            .execute(new JsonStreamCallback<CommentModel>() {

                @Override
                public void onSuccess(Response<CommentModel> response) {
                    // Checked before the null callback test, so a finishing context suppresses the
                    // result even when a callback is set.
                    if (DensityUtils.isFinishing(context)) {
                        return;
                    }
                    if (callBack != null) {
                        // A response that is not successful still reaches the caller, as a null
                        // value.
                        if (response.isSuccessful()) {
                            callBack.onCallBack(response.body());
                        } else {
                            callBack.onCallBack(null);
                        }
                    }
                }

                @Override
                public void onError(Response<CommentModel> response) {
                    // The parent error handling runs before the finishing check, so it happens
                    // even when the callback is dropped.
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
     * Takes the object id as a string and sends no page or comment id, so only one fixed query per
     * object is made.
     */
    public static void getChosenComments(Context context, String tag, int objType, String objId, OrderAsync.OnDataCallBack<CommentModel> callBack) {
        OkGo.<CommentModel>get(UrlUtils.getApiUrl("/interaction/comment/chosen"))
            .tag(tag)
            .params("obj_type", objType)
            .params("obj_id", objId)
            .execute(new JsonStreamCallback<CommentModel>() {
                @Override
                public void onSuccess(Response<CommentModel> response) {
                    if (DensityUtils.isFinishing(context)) {
                        return;
                    }
                    if (callBack != null) {
                        if (response.isSuccessful()) {
                            callBack.onCallBack(response.body());
                        } else {
                            callBack.onCallBack(null);
                        }
                    }
                }

                @Override
                public void onError(Response<CommentModel> response) {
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
     * Sends a POST with the object type, id, owner id and content as parameters and hands back the
     * parsed publish response.
     */
    public static void publishComment(Context context, String tag, int objType, int objId, String objUid, String content, OrderAsync.OnDataCallBack<CommentResponeModel> callBack) {
        OkGo.<CommentResponeModel>post(UrlUtils.getApiUrl("/interaction/comment"))
            .tag(tag)
            .params("obj_type", objType)
            .params("obj_id", objId)
            .params("obj_uid", objUid)
            .params("content", content)
            .execute(new JsonStreamCallback<CommentResponeModel>() {
                @Override
                public void onSuccess(Response<CommentResponeModel> response) {
                    if (DensityUtils.isFinishing(context)) {
                        return;
                    }
                    if (callBack != null) {
                        if (response.isSuccessful()) {
                            callBack.onCallBack(response.body());
                        } else {
                            callBack.onCallBack(null);
                        }
                    }
                }

                @Override
                public void onError(Response<CommentResponeModel> response) {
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
     * Uses AsyncErrorCallback, whose handleError replaces the onError path used by the other
     * requests.
     */
    public static void deleteComment(Context context, String tag, String commentId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        OkGo.<StateResult>delete(UrlUtils.getApiUrl("/interaction/comment"))
                .tag(tag)
                .params("id", commentId)
                .execute(new AsyncErrorCallback<StateResult>() {
                    @Override
                    public void onSuccess(Response<StateResult> response) {
                        if (DensityUtils.isFinishing(context)) {
                            return;
                        }
                        if (callBack != null) {
                            if (response.isSuccessful()) {
                                callBack.onCallBack(response.body());
                            } else {
                                callBack.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void handleError(Response<StateResult> response) {
                        if (DensityUtils.isFinishing(context)) {
                            return;
                        }
                        if (callBack != null) {
                            // On error the callback gets the error response's body, which may be
                            // null or a parsed state result.
                            callBack.onCallBack(response.body());
                        }
                    }
                });
    }
}
