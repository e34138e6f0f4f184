/*
 * Serializable pair of a system type and optional room Options.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import java.io.Serializable

class VehicleOwnOffModel(var systemType: String?, var options: Options?) : Serializable
