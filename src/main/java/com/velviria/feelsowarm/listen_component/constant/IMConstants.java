/*
 * Declares an empty interface with no constants or methods at all.
 */
package com.velviria.feelsowarm.listen_component.constant;

public interface IMConstants {
}
