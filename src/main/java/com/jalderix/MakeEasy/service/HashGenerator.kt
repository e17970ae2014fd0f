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
        var HASH: String = ""
        @SuppressLint("SimpleDateFormat")
        fun makeHash(type: Int, user: User) {
            val iDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
            val itemPosition = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1
            val sdf = SimpleDateFormat("dd", Locale.US)
            val getDate = Date()
            val day = sdf.format(getDate)
            val sdf2 = SimpleDateFormat("MM", Locale.US)
            val month = sdf2.format(getDate)
            val md = (month.toInt() + iDay + itemPosition + day.toInt()).toString()
            val pre = "$month$iDay$itemPosition$day"
            val str = "$type&$md&${user.name}&${user.balance}&$pre&${user.app}&${user.status}&${user.device}"
            val data = str.toByteArray()
            HASH = Base64.encode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
        }
    }
}
