/*
 * Runs a task with its context and returns the result. If the task throws, the optional handler
 * sees the error first, and then it is rethrown.
 */
package com.velviria.feelsowarm.base.core.kt

internal class ExceptionSafeTaskResult<T>(private val task: (TaskContext<*>) -> T, private val context: TaskContext<*>, private val exceptionHandler: ((Throwable) -> Unit)?) : () -> T {

    override fun invoke(): T {
        try {
            return task(context)
        } catch (e: Throwable) {
            exceptionHandler?.invoke(e)
            throw e
        }

    }
}
