package com.velviria.feelsowarm.base.core.kt

// Executes the provided task while catching any exceptions thrown while executing the task
// and passing those exceptions in turn to
// the given exceptionHandler.
internal class ExceptionSafeTask(val task: (TaskContext<*>) -> Unit, val context: TaskContext<*>, val exceptionHandler: ((Throwable) -> Unit)?) : () -> Unit {

    /**
     * Every Throwable, including Errors, stops here. If the handler is null, the failure is
     * dropped without notice.
     */
    override fun invoke() {
        try {
            task(context)
        } catch (e: Throwable) {
            exceptionHandler?.invoke(e)
        }
    }
}
