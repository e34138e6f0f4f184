/*
 * Single no-argument callback, onClickCloseDialog, for reporting a click on a dialog's close
 * control.
 */
package com.velviria.feelsowarm.mine.listener;

public interface IRankCloseClickListener {
    void onClickCloseDialog();
}
