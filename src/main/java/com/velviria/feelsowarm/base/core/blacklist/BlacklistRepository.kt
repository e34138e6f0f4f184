package com.velviria.feelsowarm.base.core.blacklist

import com.velviria.feelsowarm.base.core.api.RemoteApi

/**
 * The room black-list requests of RemoteApi (addLiveBlack, deleteLiveBlack), under the name the
 * friends room uses.
 */
typealias BlacklistRepository = RemoteApi
