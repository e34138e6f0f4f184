/*
 * Outcome of one start-up dialog condition: showFail passes control to the next condition, and
 * showSuccess ends the chain.
 */
package com.velviria.feelsowarm.main.dialog;

public interface IShowCallback {
    void showFail();

    void showSuccess();
}
