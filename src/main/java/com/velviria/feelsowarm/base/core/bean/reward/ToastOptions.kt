package com.velviria.feelsowarm.base.core.bean.reward

import java.io.Serializable

/**
 * What a system toast message ("wc_toast") carries: the text to show.
 */
class ToastOptions(var content: String?) : Serializable
