/*
 * Asks for a name in a non-cancelable dialog, stores it in the app's private preferences under
 * Constant.TAG, then notifies the listener.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.service.Constant

class EditName(context: Context, onSubmitListener: OnSubmitListener) :
    Dialog(context, R.style.DialogCustomTheme) {

    interface OnSubmitListener {
        fun onSubmit()
    }

    init {
        setContentView(R.layout.editname)
        // The dialog closes only after a non-empty save, so the user cannot leave it without
        // entering a value.
        setCancelable(false)
        val message: EditText = findViewById(R.id.value)
        findViewById<TextView>(R.id.sub).setOnClickListener {
            if (message.text.toString() != "") {
                context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(
                        Constant.TAG,
                        message.text.toString()
                    ).apply()

                // apply() writes to disk in the background, but the in-memory preferences already
                // hold the new value when onSubmit runs.
                onSubmitListener.onSubmit()
                dismiss()
            }
        }


    }
}
