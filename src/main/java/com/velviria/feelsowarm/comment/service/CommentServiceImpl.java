/*
 * Implements CommentService by building comment UI on request: comment dialogs are created as
 * CommentReplyDialog with their target packed into a Bundle and shown through
 * BaseGestureFragmentDialog, list views are created and handed their target, and editor dialogs
 * are left to CommentEditorDialog.show.
 */
package com.velviria.feelsowarm.comment.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.callback.CommentListener;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;
import com.velviria.feelsowarm.comment.core.CommentReplyDialog;
import com.velviria.feelsowarm.comment.view.CommentEditorDialog;
import com.velviria.feelsowarm.comment.view.CommentListView;
import com.velviria.feelsowarm.service.comment.CommentService;

public class CommentServiceImpl implements CommentService {
    @Override
    public void showCommentDialog(FragmentManager fragmentManager, String tag, int objType, int objId, String objUid) {
        CommentReplyDialog dialog = new CommentReplyDialog();
        Bundle args = new Bundle();
        args.putInt("objectType", objType);
        args.putInt("objectId", objId);
        args.putInt("gesture_content_margin_top", 0);
        args.putString("objectUid", objUid);
        BaseGestureFragmentDialog.showWithManager(fragmentManager, dialog, args);
    }

    @Override
    public void showCommentDialog(FragmentManager fragmentManager, int objType, int objId, String objUid) {
        // Delegates with a fixed tag, so callers that don't name one share the same path.
        showCommentDialog(fragmentManager, "commentDialog", objType, objId, objUid);
    }

    @Override
    public AbstractCommentListView getCommentListView(Activity activity, int objType, int objId, String objUid) {
        // setData hands the target to the new view before it is returned.
        CommentListView view = new CommentListView(activity);
        view.setData(objType, objId, objUid);
        return view;
    }

    @Override
    public void showCommentEditorDialog(Context activity, CommentListener listener) {
        CommentEditorDialog.show(activity, listener);
    }
}
