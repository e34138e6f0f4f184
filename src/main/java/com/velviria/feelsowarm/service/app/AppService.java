/*
 * Service contract returning the Class an implementation names as its welcome activity.
 */
package com.velviria.feelsowarm.service.app;

public interface AppService {
    Class getWelcomeActivity();
}
