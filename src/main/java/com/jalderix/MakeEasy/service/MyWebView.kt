package com.jalderix.MakeEasy.service

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView for layouts whose loadData(html) shows that HTML.
 */
class MyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    fun loadData(html: String) {
        loadDataWithBaseURL("", html, "text/html", "UTF-8", null)
    }
}
