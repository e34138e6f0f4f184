/*
 * Empty class with a covariant type parameter, handed to tasks as their context.
 */
package com.velviria.feelsowarm.base.core.kt

internal class TaskContext<out T>
