/*
 * Empty marker interface with no methods.
 */
package com.velviria.feelsowarm.pingli.model;

public interface TestJson {
}
