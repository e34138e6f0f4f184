package com.velviria.feelsowarm.base.callback;

/**
 * Receives the text the user entered as a comment.
 */
public interface CommentListener {
    void onReceiveComment(String comment);
}
