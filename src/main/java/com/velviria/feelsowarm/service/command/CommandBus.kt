/*
 * Publishes success and failure commands on one shared PublishSubject, so only subscribers already
 * attached see each command. destroy() completes and drops the subject. The next getSubject() or
 * send then creates a fresh subject, which earlier subscribers never see.
 */
package com.velviria.feelsowarm.service.command

import io.reactivex.subjects.PublishSubject

/**
 * Bus that publishes success and failure commands.
 */
object CommandBus {
    private var subject: PublishSubject<Command>? = PublishSubject.create()

    fun getSubject(): PublishSubject<Command> {
        if (subject == null) {
            subject = PublishSubject.create()
        }

        return subject ?: PublishSubject.create()
    }

    fun sendError(errorMessage: String?) {
        getSubject().onNext(FailCommand(errorMessage ?: ""))
    }

    fun sendSuccess() {
        getSubject().onNext(SuccessCommand())
    }

    fun destroy() {
        disposeSubject()
    }

    private fun disposeSubject() {
        try {
            subject?.onComplete()
            subject = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
