/*
 * Serializable holder pairing an optional system type with optional Options.
 */
package com.velviria.feelsowarm.base.core.bean

import java.io.Serializable

class DaliySignInModel(
        var systemType: String?,
        var options: Options?
) : Serializable
