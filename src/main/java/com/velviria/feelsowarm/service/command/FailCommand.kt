/*
 * Failure command with type code 3 and the given message.
 */
package com.velviria.feelsowarm.service.command

class FailCommand(errMsg: String) : Command(3, false, errMsg)
