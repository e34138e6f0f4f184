/*
 * Empty TagServer implementation that the module registers with the router.
 */
package com.velviria.feelsowarm.tag.impl;

import com.velviria.feelsowarm.service.tag.TagServer;

public class TagServerImpl implements TagServer {

    public TagServerImpl() {
    }
}
