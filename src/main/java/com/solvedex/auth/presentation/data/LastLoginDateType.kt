package com.solvedex.auth.presentation.data

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** How long ago an account last logged in, as DeviceIdpView words it. */
sealed class LastLoginDateType {
    data object Today : LastLoginDateType()
    data class DaysAgo(val amount: Int) : LastLoginDateType()
    data class MonthsAgo(val amount: Int) : LastLoginDateType()
    data class YearsAgo(val date: String) : LastLoginDateType()

    companion object {
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * From a login time in epoch seconds, in [now]'s time zone: the same day is Today, whole
         * days under a month DaysAgo, whole months under a year MonthsAgo, else the login date.
         */
        fun from(lastLoginDt: Long, now: Calendar = Calendar.getInstance()): LastLoginDateType {
            val login = (now.clone() as Calendar).apply { timeInMillis = lastLoginDt * 1000 }
            // Whole months, one less when now's day of month is before the login's: Jan 31 to Feb
            // 28 is 0.
            val months = (now[Calendar.YEAR] - login[Calendar.YEAR]) * 12 + now[Calendar.MONTH] - login[Calendar.MONTH] -
                    if (now[Calendar.DAY_OF_MONTH] < login[Calendar.DAY_OF_MONTH]) 1 else 0
            // Counts calendar days crossed, not 24-hour spans: 23:00 to the next day's 01:00 is 1.
            val days = (now.localDay() - login.localDay()).toInt()
            // A login in the future gives negative counts and so falls to Today.
            return when {
                months >= 12 -> YearsAgo(SimpleDateFormat("yyyy.MM.dd", Locale.US).apply { timeZone = now.timeZone }.format(login.time))
                months >= 1 -> MonthsAgo(months)
                days >= 1 -> DaysAgo(days)
                else -> Today
            }
        }

        /** Days since the epoch on this calendar's local clock. */
        private fun Calendar.localDay(): Long = Math.floorDiv(timeInMillis + this[Calendar.ZONE_OFFSET] + this[Calendar.DST_OFFSET], DAY_MILLIS)
    }
}
