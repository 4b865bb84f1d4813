/*
 * Pins the boundaries of LastLoginDateType.from with a fixed now in Seoul. Midnight of the same
 * day is Today and 23:00 the day before is one day ago. Twenty-seven days back still counts in
 * days, and the same day-of-month one month back switches to months. Eleven months back is still
 * months, while exactly one year back turns into the dotted date text.
 */
package com.solvedex.auth

import com.solvedex.auth.presentation.data.LastLoginDateType
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class LastLoginDateTypeTest {
    private val seoul = TimeZone.getTimeZone("Asia/Seoul")

    /** Epoch seconds of a local date and time in Seoul. */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 12) =
        Calendar.getInstance(seoul).apply { clear(); set(year, month - 1, day, hour, 0) }

    @Test fun todayDaysMonthsThenTheDate() {
        val now = at(2026, 3, 15, 9)
        fun from(login: Calendar) = LastLoginDateType.from(login.timeInMillis / 1000, now)
        assertEquals(LastLoginDateType.Today, from(at(2026, 3, 15, 0)))
        assertEquals(LastLoginDateType.DaysAgo(1), from(at(2026, 3, 14, 23)))
        assertEquals(LastLoginDateType.DaysAgo(27), from(at(2026, 2, 16)))
        assertEquals(LastLoginDateType.MonthsAgo(1), from(at(2026, 2, 15)))
        assertEquals(LastLoginDateType.MonthsAgo(11), from(at(2025, 3, 16)))
        assertEquals(LastLoginDateType.YearsAgo("2025.03.15"), from(at(2025, 3, 15)))
    }
}
