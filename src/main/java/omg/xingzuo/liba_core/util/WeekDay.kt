/*
 * Holds one entry from getWeekDays: the English short weekday name, the MM/dd date and whether
 * that date is today.
 */
package omg.xingzuo.liba_core.util

import java.io.Serializable

data class WeekDay(val week: String, val day: String, var isToday: Boolean = false) :
    Serializable
