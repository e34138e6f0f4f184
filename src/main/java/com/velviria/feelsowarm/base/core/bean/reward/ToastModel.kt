/*
 * Serializable pair of a system type and optional toast options.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import java.io.Serializable

class ToastModel(var systemType: String?, var options: ToastOptions?) : Serializable
