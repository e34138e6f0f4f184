package com.velviria.feelsowarm.base.callback;

/**
 * Told when a guide page closes, with the guide's type.
 */
public interface GuideCloseListener {
    void closeGuide(int type);
}
