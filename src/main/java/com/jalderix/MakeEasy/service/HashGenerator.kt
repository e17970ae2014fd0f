/*
 * Builds a Base64 string from a request type, numbers derived from the current date and several
 * User fields. makeHash stores the result in the shared HASH field instead of returning it, so
 * callers must call makeHash before reading HASH. Each call overwrites the value.
 */
package com.jalderix.MakeEasy.service

import android.annotation.SuppressLint
import android.util.Base64

import com.jalderix.MakeEasy.model.User

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.text.Charsets

class HashGenerator {
    companion object {
        /**
         * Stays empty until makeHash has run once.
         */
        var HASH: String = ""
        @SuppressLint("SimpleDateFormat")
        fun makeHash(type: Int, user: User) {
            // DAY_OF_WEEK counts Sunday as 1, so this gives 0 to 6; DAY_OF_YEAR minus 1 gives 0 to
            // 365.
            val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
            val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1
            // Locale.US keeps the two-digit day and month in ASCII digits, so toInt below can
            // parse them.
            val sdf = SimpleDateFormat("dd", Locale.US)
            val now = Date()
            val day = sdf.format(now)
            val sdf2 = SimpleDateFormat("MM", Locale.US)
            val month = sdf2.format(now)
            // md sums the numbers and pre joins them as text. Example: month "03", dayOfWeek 5,
            // dayOfYear 73, day "15" give md "96" and pre "0357315".
            val md = (month.toInt() + dayOfWeek + dayOfYear + day.toInt()).toString()
            val pre = "$month$dayOfWeek$dayOfYear$day"
            val str = "$type&$md&${user.name}&${user.balance}&$pre&${user.app}&${user.status}&${user.device}"
            val data = str.toByteArray()
            // Base64.DEFAULT wraps its output, so the string ends with a newline character.
            HASH = Base64.encode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
        }
    }
}
