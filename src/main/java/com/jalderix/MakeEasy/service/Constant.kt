/*
 * Holds app-wide values and helpers shared by the screens: API path pieces, editor labels, encoded
 * address strings and session state, namely the signed-in user and BASE. It also sizes adaptive
 * banner ads, formats relative times, hides the keyboard, wraps HTML and keeps one Volley queue.
 * user and BASE are lateinit and must be assigned before they are read. restartIfSessionLost uses
 * the state of user to decide whether a restored screen can go on.
 */
package com.jalderix.MakeEasy.service

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.jalderix.MakeEasy.SplashActivity
import com.jalderix.MakeEasy.model.User
import com.google.android.gms.ads.AdSize

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class Constant {
    companion object {
        const val BASE_URL = "aHR0cHM6Ly9mcmllbmR2aWxsYS5pbi9hcHAvTWFrZUVhc3kvYXBpLw=="
        const val PREFS_NAME = "MAKE_EASY"
        const val TAG = "MAKEEASY"
        /**
         * Ends with an open hash= parameter, so a value must be appended before the request is
         * sent.
         */
        const val GET_SET_USER = "api/get_device?hash="
        const val ADD_QUESTION = "Add Question"
        const val EDIT_QUESTION = "Edit Question"
        const val ADD_ANSWER = "Add Answer"
        const val EDIT_ANSWER = "Edit Answer"
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException, which is
         * why restartIfSessionLost checks isInitialized first.
         */
        lateinit var user: User
        const val ARG_COUNT = "param1"
        const val MENU_ITEM: Int = 5510
        const val NATIVE_AD: Int = 5511
        const val DAYS_FOR_FLEXIBLE_UPDATE = 4
        /**
         * Same lateinit rule as user; it must be assigned before first use.
         */
        lateinit var BASE: String
        var points: Int = 0
        val categories = arrayOf("COMMUNITY POST", "TEST PROJECTS", "HASHTAGS", "NEW PROJECTS")
        const val Unsplash = "aHR0cHM6Ly9zb3VyY2UudW5zcGxhc2guY29tL3JhbmRvbS8yMDAlQzMlOTcyMDAvPw=="

        /**
         * Converts the screen width to dp and asks AdSize for an inline or anchored adaptive
         * banner of that width. From API 30 it reads the window bounds; older versions use the
         * deprecated default display metrics, hence the suppression. Example: 1080 px at density
         * 2.75 gives 392.7, truncated to 392 dp.
         */
        @Suppress("DEPRECATION")
        fun getAdSize(activity: Activity, inlineAdaptive: Boolean): AdSize {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = activity.windowManager.currentWindowMetrics
                val bounds = windowMetrics.bounds
                val adWidth = (bounds.width() / activity.resources.displayMetrics.density).toInt()
                return if (inlineAdaptive) AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, adWidth)
                else AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
            } else {
                val display = activity.windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)
                val density = outMetrics.density
                val adWidth = (outMetrics.widthPixels / density).toInt()
                return if (inlineAdaptive) AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, adWidth)
                else AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
            }
        }

        /**
         * Parses dd/MM/yy HH:mm:ss as Asia/Kolkata time and reports the elapsed time in the first
         * unit that fits, each one truncated. Example: 5400 s gives minutes 90, which is not below
         * 60, and hours 1, so the result is "1 hours ago".
         */
        fun prettyTime(date: String): String {
            val dateFormatLocal = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault())
            dateFormatLocal.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            var date1: Date? = null
            try {
                date1 = dateFormatLocal.parse(date)
                val nowDate = Date()
                val seconds = TimeUnit.MILLISECONDS.toSeconds(nowDate.time - (date1?.time ?: 0L))
                val minutes = TimeUnit.MILLISECONDS.toMinutes(nowDate.time - (date1?.time ?: 0L))
                val hours = TimeUnit.MILLISECONDS.toHours(nowDate.time - (date1?.time ?: 0L))
                val days = TimeUnit.MILLISECONDS.toDays(nowDate.time - (date1?.time ?: 0L))
                when {
                    seconds < 60 -> return "$seconds seconds ago"
                    minutes < 60 -> return "$minutes minutes ago"
                    hours < 24 -> return "$hours hours ago"
                    else -> return "$days days ago"
                }
            } catch (e: Exception) {
                // unparseable dates are returned unchanged
            }
            return date
        }

        @SuppressLint("InlinedApi")
        fun hideSoftKeyboard(activity: Activity, view: View) {
            // The view's applicationWindowToken identifies the window whose keyboard is hidden;
            // flag 0 requests no special hide behaviour.
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }

        /**
         * The header adds a viewport sized to the device width with zoom disabled, so the wrapped
         * content fits the screen in a WebView.
         */
        fun htmlData(data: String): String {
            return (header + data + footer)
        }

        /**
         * Created lazily by queue and then reused for the rest of the process.
         */
        private var requestQueue: RequestQueue? = null

        /** One request queue for the whole app, on the application context, so no screen starts threads of its own. */
        fun queue(context: Context): RequestQueue =
            requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

        /**
         * A screen that the system restores after it killed the app's process finds none of the session that
         * sign-in and the screen before it set (user, BASE, what was handed over): the app then starts over at
         * SplashActivity. True when it does, and the screen is to stop there.
         */
        fun restartIfSessionLost(activity: Activity): Boolean {
            if (::user.isInitialized) return false
            activity.startActivity(Intent(activity, SplashActivity::class.java))
            // finishAffinity closes the task's stacked activities, so Back cannot return to a
            // screen that lacks session state.
            activity.finishAffinity()
            return true
        }

        /**
         * htmlData places its data between this header and the footer below.
         */
        private const val header = "<!DOCTYPE html><html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width," +
                "user-scalable=no,initial-scale=1\" /></head><body>"
        private const val footer = "</body></html>"
    }
}
