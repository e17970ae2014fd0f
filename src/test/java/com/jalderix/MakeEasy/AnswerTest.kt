/*
 * Tests the answer jobs on the question screen against a fresh backend. Each test calls open,
 * which seeds one question from another user and any answers through api calls, puts that question
 * in QueryActivity's static query, signs in and starts the screen. The tests then drive the answer
 * list with clicks, swipes and scrolling. They check the result through toasts, popups, row views
 * and the backend's stored answers, which answers() reads. open must run before answers(), since
 * open sets cid.
 */
package com.jalderix.MakeEasy

import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalderix.MakeEasy.dialog.Option
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.service.Constant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 8 (read a question), 9 (answer), 10 (edit own answer), 11 (delete own answer), 12 (verify an answer). */
class AnswerTest : AppTest() {

    /**
     * The seeded question's id. open sets it and answers() reads it, so calling answers() first
     * throws, because the field is lateinit.
     */
    private lateinit var cid: String

    /** A question with the given answers, "creator: details" each, open in QueryActivity as Alice. */
    private fun open(vararg answers: String): QueryActivity {
        ask("Why is my list empty", creator = "Bob", tags = "recyclerview,kotlin")
        // The backend starts empty for each test, so the first entry of get_question is the
        // question just asked.
        cid = questions().getJSONObject(0).getString("cid")
        for (answer in answers) {
            // Each entry is split at ": " into creator and details. An entry without ": " gives
            // one part and fails the destructuring, and any text after a second ": " is dropped.
            val (creator, details) = answer.split(": ")
            api("add_answer", "que" to cid, "des" to details, "cre" to creator)
        }
        // The question is read again after the answers exist, so post_count counts them; the
        // paging test expects "12".
        val c = questions().getJSONObject(0)
        // QueryActivity takes its question from this static field, so it must be set before start.
        QueryActivity.query = Query(cid, c.getString("question"), c.getString("details"), c.getString("tags"),
            c.getString("date"), c.getString("creator"), c.getString("post_count"))
        signIn("Alice")
        return start(QueryActivity::class.java)
    }

    /**
     * All stored answers of cid, in the order the backend returns them in "posts".
     */
    private fun answers(): List<JSONObject> = api("get_answer", "id" to cid).getJSONArray("posts").let { posts ->
        (0 until posts.length()).map { posts.getJSONObject(it) }
    }

    /**
     * rows waits until the list has an item and a laid-out child, so use this only once at least
     * one answer exists.
     */
    private fun list(query: QueryActivity) = query.findViewById<RecyclerView>(R.id.recyclerView).also { rows(it) }

    @Test
    fun aQuestionShowsItsDetailsAndItsAnswersPaged() {
        // Twelve answers: the first page shows 10, and reaching the bottom fetches the remaining
        // 2.
        val query = open(*Array(12) { "Carol: Answer $it" })
        assertEquals("Why is my list empty", query.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Why is my list empty", "Bob", "12"), listOf(R.id.title, R.id.creator, R.id.ans).map { text(query.findViewById(it)) })
        assertTrue(text(query.findViewById(R.id.time)).matches(Regex("\\d+ seconds ago")))
        // ask stores the details as the title wrapped in <p> with a question mark, and the details
        // view loads that HTML.
        assertTrue(shadowOf(query.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("<p>Why is my list empty?</p>"))
        val list = list(query)
        assertEquals(10, list.adapter!!.itemCount)
        // The observer is registered after the first page has loaded, so it records only the next
        // page's insertion.
        var inserted = 0 to 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart to itemCount }
        })
        val scroll = query.findViewById<NestedScrollView>(R.id.nestedScroll)
        // Scrolling to the full height of the scroll view's child reaches the bottom, which is
        // what loads the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor("the next page") { list.adapter!!.itemCount == 12 }
        waitFor("the last answer's row") { list.findViewHolderForAdapterPosition(11) != null }
        assertEquals("Carol", text(list.findViewHolderForAdapterPosition(11)!!.itemView.findViewById(R.id.creator)))
        // The next page adds 2 rows after the first 10, so the insertion starts at position 10
        // with a count of 2.
        assertEquals("the list is told of the rows added", 10 to 2, inserted)
        // With its saved state but no statics, the screen must finish and send the user back to
        // SplashActivity.
        restoredAfterProcessDeath(QueryActivity::class.java)
    }

    @Test
    fun answeringStoresTheAnswerUnderTheQuestion() {
        val query = open()
        click(query, R.id.add)
        val add = next(AddActivity::class.java)
        assertEquals("Add Answer", add.findViewById<Toolbar>(R.id.toolbar).title)
        val title = add.findViewById<EditText>(R.id.title)
        assertEquals("Why is my list empty", title.text.toString())
        // The answer form shows the question's title but keeps it read-only.
        assertFalse(title.isEnabled)
        add.findViewById<EditText>(R.id.detail).setText("Set a layout manager.")
        click(add, R.id.submit)
        waitFor("the toast") { toast() != null }
        assertEquals("Answer added", toast())
        // Setup resets points to 0, so 1 means this answer earned exactly one point.
        assertEquals(1, Constant.points)
        // The stored answer carries the signed-in user as creator and the type "option" until it
        // is verified.
        assertEquals(listOf("Set a layout manager.", "Alice", "option"), answers().single().let { a ->
            listOf(a.getString("details"), a.getString("creator"), a.getString("type"))
        })
    }

    @Test
    fun swipingRightOnOwnAnswerEditsIt() {
        val query = open("Alice: First try")
        // A right swipe on the user's own answer opens EditActivity with its text filled in.
        swipe(query, list(query), 0, ItemTouchHelper.RIGHT)
        val edit = next(EditActivity::class.java)
        assertEquals("Edit Answer", edit.findViewById<Toolbar>(R.id.toolbar).title)
        val detail = edit.findViewById<EditText>(R.id.detail)
        assertEquals("First try", detail.text.toString())
        detail.setText("Second try")
        click(edit, R.id.submit)
        waitFor("the toast") { toast() != null }
        assertEquals("Answer updated", toast())
        assertEquals("Second try", answers().single().getString("details"))
    }

    @Test
    fun swipingLeftOnOwnAnswerDeletesIt() {
        val query = open("Alice: Mine")
        val list = list(query)
        swipe(query, list, 0, ItemTouchHelper.LEFT)
        // A left swipe asks for confirmation in an Option dialog, and only "yes" deletes.
        click(dialog() as Option, R.id.yes)
        waitFor("the toast") { toast() != null }
        assertEquals("Answer deleted", toast())
        assertTrue(answers().isEmpty())
        // The backend store is checked first, then the adapter is expected to drop the row as
        // well.
        waitFor("the row to go") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun tickVerifiesAnothersAnswerButNotOnesOwn() {
        // Row 0 is another user's answer and row 1 is the user's own, since the backend lists
        // answers in the order they were added.
        val query = open("Carol: Use notifyDataSetChanged", "Alice: Mine")
        val list = list(query)
        fun tick(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.widget.TextView>(R.id.tick)
        // The tick's state shows as the resource id of its left compound drawable.
        fun icon(position: Int) = shadowOf(tick(position).compoundDrawables[0]).createdFromResId

        assertEquals(R.drawable.check, icon(0))
        tick(0).performClick()
        waitFor("the toast") { toast() != null }
        assertEquals("Answer verified!", toast())
        // Verifying changes the stored type from "option" to "answer".
        assertEquals("answer", answers()[0].getString("type"))
        waitFor("the row to follow") { icon(0) == R.drawable.checked }

        tick(1).performClick()
        // Ticking one's own answer is refused with a popup, and the stored answer is left
        // unchanged.
        assertEquals("OOPS!: You can not verify your own solution!", popup())
    }
}
