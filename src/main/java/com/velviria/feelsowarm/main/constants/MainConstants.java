/*
 * Empty constants interface for the main module; it declares no members.
 */
package com.velviria.feelsowarm.main.constants;

public interface MainConstants {

}
