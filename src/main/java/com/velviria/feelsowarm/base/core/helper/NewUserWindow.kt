/*
 * Tracks whether the current time falls within one week after a registration time. updateWindow
 * parses the user's created_at and stores the end of that week, and isInNewUserWindow compares the
 * clock against that stored end. isWithinWindowOf checks any given timestamp without touching the
 * stored state.
 */
package com.velviria.feelsowarm.base.core.helper

import com.velviria.feelsowarm.database.entity.user.UserInfo
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 一周新用户窗口
 */
object NewUserWindow {

    /** The object itself, as callers reach it (X.instance). */
    @JvmField
    val instance: NewUserWindow = this
    /**
     * 604,800,000 ms.
     */
    private const val WEEK = 7 * 24 * 3600 * 1000L

    /**
     * Int.MAX_VALUE as milliseconds is about 24.9 days after the epoch, so every current clock
     * reading exceeds it; the window reads as closed until a parsed end is stored.
     */
    private var registerWindowEnd = Int.MAX_VALUE.toLong()

    fun isInNewUserWindow(): Boolean {
        return System.currentTimeMillis() < registerWindowEnd
    }

    fun updateWindow(info: UserInfo?) {
        registerWindowEnd = parseRegisterEnd(info?.created_at ?: "")
    }

    private fun parseRegisterEnd(createdAt: String?): Long {
        try {
            // Null, empty or unparseable input returns that same sentinel, so the window counts as
            // closed.
            if (createdAt == null || createdAt.isEmpty()) return Int.MAX_VALUE.toLong()
            // Parsed in the device's default time zone; the window ends exactly WEEK milliseconds
            // after the parsed instant.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createdAt)
            return date.time + WEEK
        } catch (e: ParseException) {
            e.printStackTrace()
            return Int.MAX_VALUE.toLong()
        }
    }

    fun isWithinWindowOf(createdAt: String?): Boolean {
        return System.currentTimeMillis() < parseRegisterEnd(createdAt)
    }
}
