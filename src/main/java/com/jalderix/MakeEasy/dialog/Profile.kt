/*
 * Builds a full-screen, cancelable dialog with a close control, a terms line coloured in three
 * spans that opens a web page when tapped, the user's balance from Constant.user, and three
 * expandable answer sections. The three how rows work as an accordion: tapping one shows its
 * answer and sets its arrow to 270 degrees, while the other two are hidden and their arrows reset
 * to 180.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.service.Constant

/**
 * [Profile] to show user points and how to earn it
 */

class Profile(context: Context) :
    Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    init {
        setContentView(R.layout.profile)
        setCancelable(true)
        findViewById<TextView>(R.id.ivMenu).setOnClickListener {
            dismiss()
        }

        val toc: TextView = findViewById(R.id.toc)

        // trim() runs before the spans are applied, so the fixed offsets below count from the
        // first non-blank character.
        val text = context.getString(R.string.i_agree_the_terms_and_conditions_to_enjoy_this_feature).trim()

        val string: Spannable = SpannableString(text)

        // Offsets 0 to 12, 12 to 32 and 32 to the end colour the text black, primary and black;
        // the trimmed resource must be at least 32 characters long or setSpan throws.
        string.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(context.resources, R.color.black, null)
            ), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        string.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(context.resources, R.color.primary, null)
            ), 12, 32, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        string.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(context.resources, R.color.black, null)
            ), 32, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        toc.text = string

        // The whole line is clickable, not only the primary-coloured range.
        toc.setOnClickListener {
            context.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://terms.example/toc.php"))
            )
        }

        val imgAns1: TextView = findViewById(R.id.arrow1)

        val imgAns2: TextView = findViewById(R.id.arrow2)

        val imgAns3: TextView = findViewById(R.id.arrow3)

        val tMoney: TextView = findViewById(R.id.bal)

        val tDetail: TextView = findViewById(R.id.detail)

        val ans1: LinearLayout = findViewById(R.id.ans1)

        val ans2: LinearLayout = findViewById(R.id.ans2)

        val ans3: LinearLayout = findViewById(R.id.ans3)

        // Constant.user must already be filled in when this dialog is created; the balance is read
        // once and not refreshed while the dialog is open.
        tMoney.text = Constant.user.balance

        val balance = "You have " + Constant.user.balance + " redeemable points"

        tDetail.text = balance

        // Each handler sets all three sections explicitly, so exactly one answer is visible after
        // any tap, whatever was open before.
        findViewById<LinearLayout>(R.id.how1).setOnClickListener {
            ans1.visibility = View.VISIBLE
            imgAns1.rotation = 270f
            ans2.visibility = View.GONE
            imgAns2.rotation = 180f
            ans3.visibility = View.GONE
            imgAns3.rotation = 180f

        }

        findViewById<LinearLayout>(R.id.how2).setOnClickListener {
            ans1.visibility = View.GONE
            imgAns1.rotation = 180f
            ans2.visibility = View.VISIBLE
            imgAns2.rotation = 270f
            ans3.visibility = View.GONE
            imgAns3.rotation = 180f

        }

        findViewById<LinearLayout>(R.id.how3).setOnClickListener {
            ans1.visibility = View.GONE
            imgAns1.rotation = 180f
            ans2.visibility = View.GONE
            imgAns2.rotation = 180f
            ans3.visibility = View.VISIBLE
            imgAns3.rotation = 270f
        }
    }
}
