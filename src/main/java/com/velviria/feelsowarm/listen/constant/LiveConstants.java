/*
 * Declares an empty interface with no constants or methods.
 */
package com.velviria.feelsowarm.listen.constant;

public interface LiveConstants {
}
