/*
 * Declares no fields or methods, so it carries no data of its own.
 */
package com.velviria.feelsowarm.base.bean;

public class UserInfoSyncModel {
}
