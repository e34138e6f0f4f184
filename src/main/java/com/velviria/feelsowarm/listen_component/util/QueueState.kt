package com.velviria.feelsowarm.listen_component.util

import com.velviria.feelsowarm.listen_component.R

/**
 * 排麦状态
 */
class QueueState:MicStatus(4, R.drawable.ic_pm, "倾听-直播间-排麦")
