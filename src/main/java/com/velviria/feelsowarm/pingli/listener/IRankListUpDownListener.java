/*
 * Two no-argument callbacks, one for an up click, one for a down click.
 */
package com.velviria.feelsowarm.pingli.listener;

public interface IRankListUpDownListener {
    void upClick();
    void downClick();

}
