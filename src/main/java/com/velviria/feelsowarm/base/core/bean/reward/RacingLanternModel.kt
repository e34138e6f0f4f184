/*
 * Serializable pair of a system type and optional lantern options.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import java.io.Serializable

class RacingLanternModel(
    var systemType: String?,
    var options: RacingLanternOptions?
) : Serializable
