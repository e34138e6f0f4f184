/*
 * Holds one shared app-wide constant, a boxed Boolean flag set to false.
 */
package com.velviria.feelsowarm;

public final class AppConstants {
    public final static Boolean defaultFlag = false;

}
