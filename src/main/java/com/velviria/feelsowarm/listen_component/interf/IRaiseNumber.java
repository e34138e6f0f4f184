/*
 * Contract for a counting view: set a duration, an integer or float start/end range, an end
 * listener, then start.
 */
package com.velviria.feelsowarm.listen_component.interf;

import com.velviria.feelsowarm.listen_component.view.RiseNumberTextView;

public interface IRaiseNumber {
    void setDuration(long duration);
    void setInteger(int start, int end);
    void setFloat(float start, float end);
    void start();
    void setOnEndListener(RiseNumberTextView.EndListener listener);
}
