package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.jalderix.MakeEasy.R

class EditName(context: Context, onSubmitListener: OnSubmitListener) :
    Dialog(context, R.style.DialogCustomTheme) {

    interface OnSubmitListener {
        fun onSubmit()
    }

    init {
        setContentView(R.layout.editname)
        // The dialog is not cancelable and only dismisses on non-empty input, so it stays open
        // until a name is entered.
        setCancelable(false)
        val message: EditText = findViewById(R.id.value)
        findViewById<TextView>(R.id.sub).setOnClickListener {
            if (message.text.toString() != "") {
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so onSubmit can already read the name.
                context.getSharedPreferences("MAKE_EASY", Context.MODE_PRIVATE).edit()
                    .putString(
                        "MAKEEASY",
                        message.text.toString()
                    ).apply()

                onSubmitListener.onSubmit()
                dismiss()
            }
        }


    }
}
