/*
 * Two callbacks, one to show a bottom bar and one to hide it.
 */
package com.velviria.feelsowarm.discover.ui.bottombar;

public interface IShoworHideBottomBarListener {

    void showBottomBar();

    void hideBottomBar();
}
