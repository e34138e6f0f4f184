package com.velviria.feelsowarm.base.util;

/**
 * ServiceRouter under the name some screens use.
 */
public class ServiceUtil extends ServiceRouter {
}
