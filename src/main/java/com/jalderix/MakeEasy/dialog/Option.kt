/*
 * Shows a yes/no dialog that dismisses itself and reports the choice to OnDeleteListener.onSelect
 * as a boolean.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.jalderix.MakeEasy.R

class Option(context: Context, onDeleteListener: OnDeleteListener) :
    Dialog(context, R.style.DialogCustomTheme) {

    interface OnDeleteListener {
        fun onSelect(isDelete: Boolean)
    }

    /**
     * The dialog stays cancelable, so closing it with back or an outside tap dismisses it without
     * calling onSelect.
     */
    init {
        setContentView(R.layout.option)
        findViewById<TextView>(R.id.no).setOnClickListener {
            dismiss()
            onDeleteListener.onSelect(false)
        }
        findViewById<TextView>(R.id.yes).setOnClickListener {
            dismiss()
            onDeleteListener.onSelect(true)
        }
    }

}
