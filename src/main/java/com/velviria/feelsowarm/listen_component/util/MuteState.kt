package com.velviria.feelsowarm.listen_component.util

import com.velviria.feelsowarm.listen_component.R

/**
 * 关麦状态
 */
class MuteState:MicStatus(2, R.drawable.btn_talk, "倾听-直播间-闭麦")
