package com.velviria.feelsowarm.listen_component.util

import com.velviria.feelsowarm.listen_component.R

/**
 * 开麦状态
 */
class OpenMicState:MicStatus(1, R.drawable.btn_notalk, "倾听-直播间-开麦")
