package com.jalderix.MakeEasy

import com.jalderix.MakeEasy.service.Constant
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the jobs rest on. */
class RulesTest : AppTest() {

    private fun ago(seconds: Long): String {
        val format = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        return Constant.prettyTime(format.format(Date(System.currentTimeMillis() - seconds * 1000)))
    }

    @Test
    fun prettyTimeCountsTheLargestWholeUnitAndLeavesAnUnparseableDate() {
        assertTrue(ago(30), ago(30).matches(Regex("(30|31) seconds ago")))
        assertEquals("1 minutes ago", ago(61))
        assertEquals("5 minutes ago", ago(5 * 60 + 2))
        assertEquals("3 hours ago", ago(3 * 3600 + 2))
        assertEquals("23 hours ago", ago(24 * 3600 - 30))
        assertEquals("2 days ago", ago(2 * 86400 + 2))
        assertEquals("yesterday", Constant.prettyTime("yesterday"))
    }
}
