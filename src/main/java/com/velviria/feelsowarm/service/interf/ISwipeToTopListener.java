/*
 * Declares a single no-argument callback, swipeToTop, that returns nothing.
 */
package com.velviria.feelsowarm.service.interf;

public interface ISwipeToTopListener {
    void swipeToTop();
}
