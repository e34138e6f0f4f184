package com.velviria.feelsowarm.comment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.comment.adapter.CommentAdapter;
import com.velviria.feelsowarm.comment.api.CommentApi;

import java.util.List;
import java.util.Map;

/**
 * What a long press on one's own comment offers: deleting it. The map is the one CommentAdapter
 * sends with code 145666: "extObjectId" (the comment id), "comment_parent_index_" (the row) and,
 * for a reply, "comment_child_index_" (its index in the row's replies).
 */
public class CommentActions {

    private static final String TAG = CommentActions.class.getSimpleName();

    private CommentActions() {
    }

    /**
     * Asks whether to delete the comment, then deletes it.
     *
     * @param postEvents post 25002 (with the number of comments gone) and, when the list is left
     *                   empty, 25003, so the host updates its count and empty view
     */
    public static void handleItemAction(Context context, CommentAdapter adapter, List<CommentModel.CommentBean> comments,
                                        Map map, boolean postEvents) {
        if (context == null || map == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("确定删除这条评论吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> delete(context, adapter, comments, map, postEvents))
                .show();
    }

    /**
     * Offers the operations on one's own comment (delete), then does the chosen one.
     */
    public static void handleMoreOperation(Context context, CommentAdapter adapter, List<CommentModel.CommentBean> comments,
                                           Map map, boolean postEvents) {
        if (context == null || map == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(new String[]{"删除评论", "取消"}, (dialog, which) -> {
                    if (which == 0) {
                        handleItemAction(context, adapter, comments, map, postEvents);
                    }
                })
                .show();
    }

    private static void delete(Context context, CommentAdapter adapter, List<CommentModel.CommentBean> comments,
                               Map map, boolean postEvents) {
        Object id = map.get("extObjectId");
        if (id == null || TextUtils.isEmpty(String.valueOf(id))) {
            return;
        }
        CommentApi.deleteComment(context, TAG, String.valueOf(id), result -> onDeleted(context, adapter, comments, map, postEvents, result));
    }

    private static void onDeleted(Context context, CommentAdapter adapter, List<CommentModel.CommentBean> comments,
                                  Map map, boolean postEvents, StateResult result) {
        if (result == null || !result.isStateActive()) {
            ToastUtils.getInstance().showStateMsg(context, result, com.velviria.feelsowarm.comment.R.string.comment_delete_fail);
            return;
        }
        ToastUtils.getInstance().show(context, com.velviria.feelsowarm.comment.R.string.comment_delete_success);
        int removed = removeFromList(comments, map);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!postEvents) {
            return;
        }
        EventMessage deleted = new EventMessage(25002, removed);
        deleted.setExtra(removed);
        EventBusUtils.post(deleted);
        if (comments == null || comments.isEmpty()) {
            EventBusUtils.post(new EventMessage(25003));
        }
    }

    /**
     * Takes the deleted comment out of the list: a reply alone, a top-level comment with its
     * replies. Returns how many comments went.
     */
    static int removeFromList(List<CommentModel.CommentBean> comments, Map map) {
        Object parent = map.get("comment_parent_index_");
        if (comments == null || !(parent instanceof Integer)) {
            return 1;
        }
        int parentIndex = (Integer) parent;
        if (parentIndex < 0 || parentIndex >= comments.size()) {
            return 1;
        }
        Object child = map.get("comment_child_index_");
        CommentModel.CommentBean bean = comments.get(parentIndex);
        if (child instanceof Integer) {
            int childIndex = (Integer) child;
            if (bean != null && bean.getChildren() != null && bean.getChildren().getList() != null
                    && childIndex >= 0 && childIndex < bean.getChildren().getList().size()) {
                bean.getChildren().getList().remove(childIndex);
            }
            return 1;
        }
        comments.remove(parentIndex);
        int replies = 0;
        if (bean != null && bean.getChildren() != null && bean.getChildren().getList() != null) {
            replies = bean.getChildren().getList().size();
        }
        return 1 + replies;
    }
}
