/*
 * Builds a one-field dialog that turns the user's input into an HTML snippet and hands it to
 * OnSubmitListener. The type given at construction drives two switches. The one in init sets the
 * hint and, for the list and colour types, prefills a template. The one in the submit handler
 * either wraps the text in a tag or passes it through as typed. The dialog dismisses itself on
 * every submit tap, whether or not anything was sent.
 */
package com.jalderix.MakeEasy.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.jalderix.MakeEasy.R

/**
 * type should be one of the companion constants; any other value leaves the hint unset and sends
 * nothing on submit.
 */
class EditBox(context: Context, type: Int, onSubmitListener: OnSubmitListener) :
    Dialog(context, R.style.DialogCustomTheme) {

    interface OnSubmitListener {
        fun onSubmit(html: String)
    }

    /**
     * Values 1 to 9 pick the formatting action and are only compared for equality in the two when
     * blocks below.
     */
    companion object {
        const val BOLD = 1
        const val ITALIC = 2
        const val IMAGE = 3
        const val CODE = 4
        const val LINK = 5
        const val LIST = 6
        const val BULLET = 7
        const val TEXT_COLOR = 8
        const val BG_COLOR = 9
    }

    init {
        setContentView(R.layout.editbox)
        val message: EditText = findViewById(R.id.value)
        when (type) {
            BOLD -> message.hint = "Type Your Text"
            ITALIC -> message.hint = "Type Your Text"
            IMAGE -> message.hint = "Type Your Image Link"
            CODE -> message.hint = "Type Your Code"
            LINK -> message.hint = "Type Your Link"
            // List, bullet and the two colour types prefill the field with the same template shown
            // as the hint, so the user edits the markup directly.
            LIST -> {
                message.hint = "<ol>\n" +
                        "\t<li>item 1</li>\n" +
                        "\t<li>item 2</li>\n" +
                        "\t<li>item 3</li>\n" +
                        "</ol>"
                message.setText(
                    "<ol>\n" +
                            "\t<li>item 1</li>\n" +
                            "\t<li>item 2</li>\n" +
                            "\t<li>item 3</li>\n" +
                            "</ol>"
                )

            }
            BULLET -> {
                message.hint = "<ul>\n" +
                        "\t<li>item 1</li>\n" +
                        "\t<li>item 2</li>\n" +
                        "\t<li>item 3</li>\n" +
                        "</ul>"
                message.setText(
                    "<ul>\n" +
                            "\t<li>item 1</li>\n" +
                            "\t<li>item 2</li>\n" +
                            "\t<li>item 3</li>\n" +
                            "</ul>"
                )
            }
            TEXT_COLOR -> {
                message.hint =
                    "<span style=\"color:colour_name or code\">Type Your Text</span>\n" +
                            "<span style=\"color:red\">Type Your Text</span>\n" +
                            "<span style=\"color:#2980b9\">Type Your Text</span>"
                message.setText(
                    "<span style=\"color:colour_name or code\">Type Your Text</span>\n" +
                            "<span style=\"color:red\">Type Your Text</span>\n" +
                            "<span style=\"color:#2980b9\">Type Your Text</span>"
                )
            }
            BG_COLOR -> {
                message.hint =
                    "<span style=\"background-color:colour_name or code\">Type Your Text</span>\n" +
                            "<span style=\"background-color:red\">Type Your Text</span>\n" +
                            "<span style=\"background-color:#2980b9\">Type Your Text</span>"
                message.setText(
                    "<span style=\"background-color:colour_name or code\">Type Your Text</span>\n" +
                            "<span style=\"background-color:red\">Type Your Text</span>\n" +
                            "<span style=\"background-color:#2980b9\">Type Your Text</span>"
                )
            }
        }
        findViewById<TextView>(R.id.sub).setOnClickListener {
            // Only empty input sends nothing; a single space still counts as input and gets
            // wrapped, e.g. BOLD gives <strong> </strong>.
            if (message.text.toString() != "") {
                when (type) {
                    BOLD -> onSubmitListener.onSubmit("<strong>" + message.text + "</strong>")
                    ITALIC -> onSubmitListener.onSubmit("<em>" + message.text + "</em>")
                    // The image always gets a fixed width:80% style, whatever its real size.
                    IMAGE -> onSubmitListener.onSubmit("<img src=\"" + message.text + "\" style=\"width:80%\"/>")
                    // The same text is used for both the href and the visible link text, e.g.
                    // input x yields <a href="x">x</a>.
                    LINK -> onSubmitListener.onSubmit("<a href=\"" + message.text + "\">" + message.text + "</a>")
                    // Code text goes into a grey bordered div as is, so any angle brackets in it
                    // stay markup.
                    CODE -> onSubmitListener.onSubmit(
                        "<div style=\"background:#eeeeee;" +
                                "border:1px solid #cccccc;padding:5px 10px;\">"
                                + message.text + "</div>"
                    )
                    // These four types send the edited text verbatim, because init already
                    // supplied the markup template.
                    LIST -> onSubmitListener.onSubmit(message.text.toString())
                    BULLET -> onSubmitListener.onSubmit(message.text.toString())
                    TEXT_COLOR -> onSubmitListener.onSubmit(message.text.toString())
                    BG_COLOR -> onSubmitListener.onSubmit(message.text.toString())
                }
            }
            // Also runs when the field is empty, so an empty submit just closes the dialog.
            dismiss()
        }


    }
}
