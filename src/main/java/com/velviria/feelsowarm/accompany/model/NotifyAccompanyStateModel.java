/*
 * Declares a class with no fields or methods.
 */
package com.velviria.feelsowarm.accompany.model;

public class NotifyAccompanyStateModel {
}
