/*
 * Shows a title and a message in a dialog whose cancelability the caller chooses. Tapping the
 * message copies it to the clipboard as plain text and shows a Copied toast.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.jalderix.MakeEasy.R

class Popup(context: Context, title: String?, msg: String?, cancelable: Boolean) :
    Dialog(context, R.style.DialogCustomTheme) {

    init {
        setContentView(R.layout.popup)
        setCancelable(cancelable)

        val type: TextView = findViewById(R.id.type)
        val value: TextView = findViewById(R.id.value)

        type.text = title
        value.text = msg

        value.setOnClickListener {
            val clipboard = context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the msg argument passed to the constructor, not the TextView's current text.
            val clip = ClipData.newPlainText("text", msg)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
        }

    }


}
