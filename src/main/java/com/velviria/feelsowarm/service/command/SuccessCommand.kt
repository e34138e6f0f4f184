/*
 * Success command with type code 1 and an empty message.
 */
package com.velviria.feelsowarm.service.command

class SuccessCommand : Command(1, true, "")
