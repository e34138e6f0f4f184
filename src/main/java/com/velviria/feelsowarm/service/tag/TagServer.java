package com.velviria.feelsowarm.service.tag;

/**
 * The tag module's service. The tag screens are opened by route; the service only tells that the
 * module is there.
 */
public interface TagServer {
}
