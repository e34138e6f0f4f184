/*
 * Interface for being told that a message bar has closed.
 */
package com.velviria.feelsowarm.base.view.bar;

/**
 * Describe:关闭消息条监听
 * <p>
 */
public interface OnHideBarListener {
    void onHide(PrivateMessageBar bar);
}
