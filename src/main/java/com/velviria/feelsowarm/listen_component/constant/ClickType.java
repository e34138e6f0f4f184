/*
 * Declares an empty interface; it has no constants or methods.
 */
package com.velviria.feelsowarm.listen_component.constant;

public interface ClickType {
}
