package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.jalderix.MakeEasy.R

class NoInternet(context: Context, onRetryListener: setOnRetryListener) :
    Dialog(context, R.style.DialogCustomTheme) {

    interface setOnRetryListener {
        fun onRetry()
    }

    init {
        setContentView(R.layout.nointernet)
        // The dialog is not cancelable, so the retry button is the only way to close it.
        setCancelable(false)
        val internet = this
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // The dialog is dismissed before onRetry runs, so a failed retry can open a new one.
            internet.dismiss()
            onRetryListener.onRetry()
        }
    }
}
