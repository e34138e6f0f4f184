/*
 * Callbacks for a comment sheet's go-to-detail and close actions.
 */
package com.velviria.feelsowarm.pingli.listener;

public interface ICommentBottomClickListener {

    public abstract void onClickGoDetail();

    public abstract void onClickCloseDialog();
}
