/*
 * Tests single rules that the jobs depend on: prettyTime's units, the layout of HashGenerator's
 * hash, the HTML that EditBox produces, form validation, answer-count colours, the profile's terms
 * and answer toggles, and the error popup when the projects asset is missing. Most tests build the
 * object directly on a bare FragmentActivity instead of going through the app's screens.
 */
package com.jalderix.MakeEasy

import android.content.res.AssetManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalderix.MakeEasy.adapter.QueryAdapter
import com.jalderix.MakeEasy.dialog.EditBox
import com.jalderix.MakeEasy.dialog.Profile
import com.jalderix.MakeEasy.fragment.ProjectFragment
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.model.User
import com.jalderix.MakeEasy.service.Constant
import com.jalderix.MakeEasy.service.HashGenerator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rules, branches and error paths the jobs rest on. */
class RulesTest : AppTest() {

    /**
     * Formats the time a given number of seconds before now as dd/MM/yy HH:mm:ss in the
     * Asia/Kolkata zone, and passes the result to prettyTime.
     */
    private fun ago(seconds: Long): String {
        val format = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        return Constant.prettyTime(format.format(Date(System.currentTimeMillis() - seconds * 1000)))
    }

    @Test
    fun prettyTimeCountsTheLargestWholeUnitAndLeavesAnUnparseableDate() {
        // A second may pass between taking the time and formatting it, so 31 is also accepted.
        assertTrue(ago(30), ago(30).matches(Regex("(30|31) seconds ago")))
        // 61 seconds gives "1 minutes ago": the whole count of the largest unit, with no singular
        // form.
        assertEquals("1 minutes ago", ago(61))
        assertEquals("5 minutes ago", ago(5 * 60 + 2))
        assertEquals("3 hours ago", ago(3 * 3600 + 2))
        // 30 seconds short of a day still counts in hours, giving 23.
        assertEquals("23 hours ago", ago(24 * 3600 - 30))
        assertEquals("2 days ago", ago(2 * 86400 + 2))
        // A string that is not a date comes back unchanged.
        assertEquals("yesterday", Constant.prettyTime("yesterday"))
    }

    @Test
    fun hashHoldsTheUsersFieldsBetweenTodaysDateParts() {
        HashGenerator.makeHash(1, User("7", "dev-9", "Bob", "40", "MAKEEASY", "1"))
        val c = Calendar.getInstance()
        // Month counts from 1, weekday from 0, year day from 0, and day of month from 1. For
        // example, with month 3, weekday 4, year day 63 and day 5, pre is "0346305" and the sum is
        // 75.
        val (month, weekDay, yearDay, day) = listOf(
            c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_WEEK] - 1, c[Calendar.DAY_OF_YEAR] - 1, c[Calendar.DAY_OF_MONTH]
        )
        val pre = String.format(Locale.ROOT, "%02d%d%d%02d", month, weekDay, yearDay, day)
        // The decoded hash holds the type, the sum of the date parts, the name, the balance, pre,
        // the next two user fields and the device id, joined by "&".
        assertEquals("1&${month + weekDay + yearDay + day}&Bob&40&$pre&MAKEEASY&1&dev-9",
            String(Base64.decode(HashGenerator.HASH, Base64.DEFAULT)))
    }

    @Test
    fun editBoxWrapsEachTypeAndAddsNothingForAnEmptyBox() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Shows an EditBox of the given type, enters the input and presses sub. It returns the
        // HTML handed to the listener, or null if none was handed, and the box must close either
        // way.
        fun submit(type: Int, input: String): String? {
            var html: String? = null
            val box = EditBox(activity, type, object : EditBox.OnSubmitListener {
                override fun onSubmit(html1: String) { html = html1 }
            })
            box.show()
            box.findViewById<EditText>(R.id.value).setText(input)
            click(box, R.id.sub)
            assertTrue(!box.isShowing)
            return html
        }
        // Type 1 gives strong, 2 em, 3 an image at 80% width, and 4 a styled div. Type 5 gives a
        // link that uses the text as both href and label, and types 6 to 9 return the text as it
        // is.
        assertEquals(listOf(
            "<strong>x</strong>", "<em>x</em>", "<img src=\"x\" style=\"width:80%\"/>",
            "<div style=\"background:#eeeeee;border:1px solid #cccccc;padding:5px 10px;\">x</div>",
            "<a href=\"x\">x</a>", "x", "x", "x", "x"
        ), (1..9).map { submit(it, "x") })
        // An empty box closes without calling the listener.
        assertEquals(listOf(null, null), listOf(submit(EditBox.BOLD, ""), submit(EditBox.LIST, "")))
    }

    @Test
    fun questionFormsRefuseEmptyFieldsAndBadTags() {
        signIn()
        AddActivity.pageTitle = "Add Question"
        EditActivity.editTitle = "Edit Question"
        // EditActivity reads its title and its question from these statics.
        EditActivity.query = Query("1", "T", "D", "kotlin", "01/01/25 10:00:00", "Alice", "0")
        // Both forms validate the same way: an empty detail first, then an empty tag, a '#' and a
        // space, each with its own error. None of these submits stores a question.
        for (form in listOf(start(AddActivity::class.java), start(EditActivity::class.java))) {
            form.findViewById<EditText>(R.id.detail).setText("")
            click(form, R.id.submit)
            assertEquals("ERROR !: Fill all the field!", popup())
            form.findViewById<EditText>(R.id.title).setText("Title")
            form.findViewById<EditText>(R.id.detail).setText("Detail")
            for ((tag, error) in listOf("" to "Atleast one tag needed!", "c#" to "# not allowed!", "a b" to "space not allowed!")) {
                form.findViewById<EditText>(R.id.tag).setText(tag)
                click(form, R.id.submit)
                assertEquals("ERROR !: $error", popup())
            }
        }
        assertEquals(0, questions().length())
    }

    @Test
    fun answerCountPicksTheDotColour() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The counts 10, 11, 50 and 51 map to green, orange, orange and red. Among these values,
        // 10 is the last green and 51 the first red.
        val counts = listOf("10", "11", "50", "51")
        val adapter = QueryAdapter(activity, ArrayList(counts.map { Query("1", "T", "D", "kotlin", "d", "Bob", it) }))
        val dots = counts.indices.map { i ->
            val holder = adapter.createViewHolder(FrameLayout(activity), adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            // Index 2 is the right-hand compound drawable, which holds the dot.
            shadowOf(holder.itemView.findViewById<TextView>(R.id.ans).compoundDrawables[2]).createdFromResId
        }
        assertEquals(listOf(R.drawable.dot_g, R.drawable.dot_o, R.drawable.dot_o, R.drawable.dot_r), dots)
    }

    @Test
    fun profileColoursTheTermsAndOpensOneAnswerAtATime() {
        signIn()
        val profile = Profile(start(MainActivity::class.java))
        profile.show()
        val toc = profile.findViewById<TextView>(R.id.toc).text as Spanned
        val colours = toc.getSpans(0, toc.length, ForegroundColorSpan::class.java)
            .map { Triple(toc.getSpanStart(it), toc.getSpanEnd(it), it.foregroundColor) }
        val black = app.getColor(R.color.black)
        // The terms text is black for characters 0 to 12, in the primary colour from 12 to 32, and
        // black to the end.
        assertEquals(listOf(Triple(0, 12, black), Triple(12, 32, app.getColor(R.color.primary)), Triple(32, toc.length, black)), colours)

        // Each question button opens its own answer and turns its arrow to 270. The other two stay
        // closed at 180, so only one answer is open at a time.
        for (open in 1..3) {
            profile.findViewById<View>(listOf(R.id.how1, R.id.how2, R.id.how3)[open - 1]).performClick()
            val state = (1..3).map { i ->
                val ans = listOf(R.id.ans1, R.id.ans2, R.id.ans3)[i - 1]
                val arrow = listOf(R.id.arrow1, R.id.arrow2, R.id.arrow3)[i - 1]
                profile.findViewById<View>(ans).visibility to profile.findViewById<View>(arrow).rotation
            }
            assertEquals((1..3).map { if (it == open) View.VISIBLE to 270f else View.GONE to 180f }, state)
        }
    }

    /** Its assets hold no projects file. */
    class NoAssets : FragmentActivity() {
        /**
         * A new AssetManager made through its no-argument constructor, so reading the projects
         * file fails.
         */
        override fun getAssets(): AssetManager = AssetManager::class.java.getDeclaredConstructor().newInstance()
    }

    @Test
    fun aBadProjectsAssetShowsItsError() {
        val activity = Robolectric.buildActivity(NoAssets::class.java).setup().get()
        // The theme is set before the fragment is added, so the fragment's views are created under
        // the app theme.
        activity.setTheme(R.style.Theme_MakeEasy)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ProjectFragment.newInstance(1)).commitNow()
        // The failed read shows an error popup that names the missing file.
        assertEquals("ERROR !: file.md", popup())
    }
}
