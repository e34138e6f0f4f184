/*
 * Declares comment UI entry points: two dialog overloads for a target, an editor that reports to a
 * CommentListener, and a list view that can be embedded.
 */
package com.velviria.feelsowarm.service.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.callback.CommentListener;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;

public interface CommentService {

    void showCommentDialog(FragmentManager fragmentManager, int commentType, int targetId, String keyTag);

    /**
     * @param context Context
     */
    void showCommentEditorDialog(Context context, CommentListener callBack);

    /**
     * Unlike the int overload, here the target id is a String and comes paired with the target
     * user's id.
     */
    void showCommentDialog(FragmentManager fragmentManager, String targetId, int targetUserId, int commentType, String keyTag);

    AbstractCommentListView getCommentListView(Activity context, int pageType, int interval, String keyTag);
}
