package com.velviria.feelsowarm.service.command

/**
 * Base command published through [CommandBus].
 */
open class Command(
    private val type: Int = -1,
    private val isSuccessCommand: Boolean = true,
    private val errMsg: String = "",
    private val extra: Any? = null
)
