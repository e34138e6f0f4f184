package com.velviria.feelsowarm.service.route;

/**
 * base.route.RouteHelper under the name the live-start screen uses.
 */
public class RouteHelper extends com.velviria.feelsowarm.base.route.RouteHelper {
}
