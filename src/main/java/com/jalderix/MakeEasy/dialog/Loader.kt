/*
 * Shows a non-cancelable loading dialog whose image tint switches between the primary and gray
 * colours every 500 ms. The runnable flips state and reposts itself through change(), so the loop
 * keeps going until the dismiss listener removes the pending callback.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.jalderix.MakeEasy.R

class Loader(context: Context) : Dialog(context, R.style.DialogCustomTheme) {
    private var handler: Handler
    private var runnable: Runnable
    /**
     * 0 means the next tick applies primary; 1 means it applies gray.
     */
    private var state = 0

    init {
        setContentView(R.layout.loader)
        setCancelable(false)
        val img = findViewById<ImageView>(R.id.img)
        // Needs a Looper on the thread that builds the dialog; the !! throws if there is none.
        handler = Handler(Looper.myLooper()!!)
        runnable = Runnable {
            if (state == 0) {
                img.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.primary
                    )
                )
                state = 1
                change()
            } else {
                img.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.gray
                    )
                )
                state = 0
                change()
            }
        }
        // Without removing the callback, the self-reposting runnable would keep changing the tint
        // after the dialog is dismissed.
        setOnDismissListener { handler.removeCallbacks(runnable) }
        change()

    }

    private fun change() {
        handler.postDelayed(runnable, 500)
    }


}
