/*
 * Declares two no-argument callbacks, editPhone and gotoPc, that a chooser calls on its listener.
 */
package com.velviria.feelsowarm.mine.listener;

public interface IEditWayChooseListener {
    void editPhone();

    void gotoPc();
}
