/*
 * Date and time helpers built on Calendar and SimpleDateFormat. They read current date fields,
 * format Calendar, Date or millisecond values as strings, list Monday through Sunday of the
 * current week, and parse and reformat yyyyMMddHHmm birthday strings. Each call reads the clock or
 * creates a new SimpleDateFormat, so nothing carries over between calls except the pattern and
 * name constants. Formatting uses the device's default time zone.
 */
package omg.xingzuo.liba_core.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1: Wednesday
     * (4) gives index 3, 星期三.
     */
    private var weekNames =
        arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    private var relativeDayNames = arrayOf("后天", "明天", "今天", "昨天")

    /**
     * Fallback pattern used by format(Date, String) when no pattern is given.
     */
    private var dateTimeFormat = "yyyy-MM-dd HH:mm:ss"

    private const val dateFormat = "yyyy-MM-dd"

    private const val shortDateFormat = "yyyy-M-d"

    private const val timeFormat = "HH:mm"

    private const val yearFormat = "yyyy"

    private const val monthFormat = "MM"

    private const val chineseMonthFormat = "M月"

    private const val monthDayDotFormat = "MM.dd"

    private const val chineseYearMonthFormat = "yyyy年M月"

    private const val timeSecondsFormat = "HH:mm:ss"

    private const val chineseTimeFormat = "HH小时mm分钟ss秒"

    private const val chineseMinuteSecondFormat = "m分ss秒"

    private const val dayFormat = "dd"

    private const val hourFormat = "HH"

    private const val minuteFormat = "m"

    private const val secondFormat = "s"

    private const val chineseDateTimeSecondFormat = "yyyy年MM月dd日 HH时mm分ss秒"

    private const val chineseDateTimeMinuteFormat = "yyyy年MM月dd日 HH时mm分"

    private const val chineseDateFormat = "yyyy年MM月dd日"

    private const val chineseMonthDayFormat = "MM月dd日"

    private const val chineseMonthDayTimeFormat = "MM月dd日 HH:mm"

    private const val compactHourFormat = "yyyyMMddHH"

    /**
     * Shared by formatCompact and parseBirthday, so writing and reading use the same layout.
     */
    private var compactFormat = "yyyyMMddHHmm"

    private const val gmt0Id = "GMT+0"

    private const val gmt8Id = "GMT+8"

    /**
     * @return year
     */
    fun getYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * @return month
     */
    fun getMonth(): Int {
        // Calendar.MONTH is zero-based, so January (0) becomes 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1
    }

    /**
     * @return day in this month
     */
    fun getDayOfMonth(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

    /**
     * @return day in this week
     */
    fun getDayOfWeek(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    }

    /**
     * @return day(0x)
     */
    fun getDayOfMonthPadded(): String {
        // Reads the clock up to twice; 7 becomes "07" and 23 stays "23".
        return if (getDayOfMonth() < 10) "0" + getDayOfMonth() else getDayOfMonth().toString()
    }

    /**
     * 适用于 时/分/秒/ 不超过两位的整数
     * @param value 需要格式化的 value
     * @return 格式化后的 value
     */
    fun formatTwoDigits(value: Int): String {
        // Only single digits are padded: 5 gives "05", while 100 stays "100".
        return if (value < 10) "0$value" else value.toString()
    }

    /**
     * @return week day name
     */
    fun getWeekDayName(): String {
        return weekNames[getDayOfWeek() - 1]
    }

    /**
     * get recent 7 days, from first week day
     *
     * @return week days
     */
    fun getWeekDays(): List<WeekDay> {
        // calendar is moved in place on every pass, so each step builds on the previous one.
        val calendar = Calendar.getInstance()
        val minus = calendar.get(Calendar.DAY_OF_WEEK)
        val weekDays = ArrayList<WeekDay>()
        for (i in 0..6) {
            // On a Sunday (1), every pass first steps back one day, so the list shows the week
            // that ends today. Trace: Sunday becomes Saturday (7), and 2-7+0 = -5 reaches Monday.
            // On the next pass Monday becomes Sunday (1), 2-1+1 = 2 gives Tuesday, and so on until
            // today.
            if (1 == minus) {
                calendar.add(Calendar.DATE, -1)
            }
            calendar.firstDayOfWeek = Calendar.MONDAY
            // Adds firstDayOfWeek - dw + i. On a Wednesday (4) the first pass adds 2-4+0 = -2 to
            // reach Monday; each later pass lands one day after the previous one, ending on
            // Sunday.
            val dw = calendar.get(Calendar.DAY_OF_WEEK)
            //获取今天星期几
            calendar.add(Calendar.DATE, calendar.firstDayOfWeek - dw + i)
            //把星期设置为周一
            val week = calendar.getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.SHORT, Locale.ENGLISH
            )
            //获取星期的缩写
            val weekDay = SimpleDateFormat("MM/dd").format(calendar.time)
            //获取文字描述的日期
            val mWeekDay = WeekDay(week, weekDay)
            // Only month and day are compared with now. The English short name, such as "Mon",
            // goes into week.
            mWeekDay.isToday = SimpleDateFormat(
                "MM/dd"
            ).format(calendar.time) == formatNow(
                "MM/dd"
            )
            weekDays.add(mWeekDay)
        }
        return weekDays
    }

    /**
     * format current time
     *
     * @param format display format
     * @return format of current
     */
    fun formatNow(format: String): String {
        return format(Calendar.getInstance(), format)
    }

    /**
     * format date using given format
     *
     * @param calendar calendar
     * @param format   date format
     * @return formatted date
     */
    fun format(calendar: Calendar?, format: String?): String {
        // A null calendar yields an empty string rather than an exception.
        if (null == calendar) return ""
        return format(calendar.time, format)
    }

    /**
     * SimpleDateFormat.format(date)
     *
     * @param date   date
     * @param format parse format
     * @return formatted string
     */
    fun format(date: Date?, dateFormat: String?): String {
        if (null == date) return ""
        var format = dateFormat
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss. Any other pattern goes to
        // SimpleDateFormat unchecked, which throws IllegalArgumentException if it is invalid.
        if (null == dateFormat || dateFormat.isEmpty()) {
            format = dateTimeFormat
        }
        return SimpleDateFormat(format).format(date)
    }

    /**
     * Date 格式化时间
     *
     * @param format 格式化规则
     */
    fun formatTimeMillis(millis: Long, format: String): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(millis))
    }

    /**
     * 格式化时间
     */
    private fun formatMillis(millisecond: Long, format: String): String {
        val date = Date(millisecond)
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Date 格式化时间
     *
     * @param format  格式化规则
     */
    fun formatSeconds(seconds: Long, format: String): String {
        // The argument goes straight into Date, which reads it as epoch milliseconds, so this
        // gives the same text as formatTimeMillis for the same number.
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(seconds))
    }

    /**
     * 返回 yyyyMMddHHmm 格式的字符串
     */
    fun formatCompact(millis: Long): String {
        // Example: a millisecond value at 2020-01-02 03:04 local time gives "202001020304".
        return formatMillis(millis, compactFormat)
    }

    /**
     * 获取当前手机所在时区
     */
    fun getTimeZoneOffsetHours(): Int {
        val tz = TimeZone.getDefault()
        // rawOffset is in milliseconds and excludes daylight saving. Integer division drops the
        // fraction, so UTC+5:30 (19800000) gives 5 and UTC-3:30 gives -3.
        return tz.rawOffset / 3600000
    }

    /**
     * 将 yyyyMMddHHmm 格式的生日格式化为 yyyy/MM/dd HH:mm
     *
     * @param birthday
     */
    @SuppressLint("SimpleDateFormat")
    fun formatBirthday(birthday: String): CharSequence? {
        // "199601011230" becomes "1996/01/01 12:30". An unparseable string comes back from
        // parseBirthday as 0, which formats as the epoch in local time, for example 1970/01/01
        // 08:00 under GMT+8.
        return formatMillis(
            parseBirthday(birthday),
            "yyyy/MM/dd HH:mm"
        )
    }

    /**
     * 解析 yyyyMMddHHmm 格式的生日，失败时返回 0
     *
     * @param birthday
     */
    @SuppressLint("SimpleDateFormat")
    fun parseBirthday(birthday: String): Long {
        try {
            val format =
                SimpleDateFormat(compactFormat)
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing; month 13 moves into the next year. Only text it cannot read throws and
            // reaches the catch.
            val date = format.parse(birthday)
            return date.time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
