/*
 * Single no-argument callback asking its implementer to scroll to the next answer.
 */
package com.velviria.feelsowarm.pingli.listener;

public interface IScrollToNextAnswerListener {
    void scrollToNext();
}
