/*
 * Callback that receives the text a user submits as a comment.
 */
package com.velviria.feelsowarm.pingli.listener;

public interface ICommentSendListener {

    void sendComment(String content);
}
