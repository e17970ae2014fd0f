/*
 * Shows a non-cancelable dialog whose only button dismisses it and then calls onRetry, so the
 * retry handler can open a new dialog if the check fails again.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.jalderix.MakeEasy.R

class NoInternet(context: Context, onRetryListener: OnRetryListener) :
    Dialog(context, R.style.DialogCustomTheme) {

    interface OnRetryListener {
        fun onRetry()
    }

    init {
        setContentView(R.layout.nointernet)
        setCancelable(false)
        findViewById<TextView>(R.id.btn).setOnClickListener {
            dismiss()
            onRetryListener.onRetry()
        }
    }
}
