/*
 * Tests browsing, asking, formatting, editing and deleting questions. Questions are seeded on the
 * backend with ask, and the community tab is reached through communityTab. The tab's list is then
 * driven by scrolling, a refresh callback, row clicks and swipes, while the add and edit forms are
 * filled and submitted. Results are checked in row views, toasts, dialogs and the backend's
 * get_question list.
 */
package com.jalderix.MakeEasy

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.jalderix.MakeEasy.dialog.Option
import com.jalderix.MakeEasy.fragment.QueryFragment
import com.jalderix.MakeEasy.service.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 3 (browse questions), 4 (ask), 5 (format text), 6 (edit own question), 7 (delete own question). */
class QuestionTest : AppTest() {

    /**
     * Waits for the QueryFragment's view and returns the fragment with its list. swipe needs the
     * fragment, because the fragment owns the touchHelper.
     */
    private fun communityTab(main: MainActivity): Pair<Fragment, RecyclerView> {
        waitFor("the tab") { main.supportFragmentManager.fragments.any { it is QueryFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.first { it is QueryFragment }
        return tab to tab.requireView().findViewById(R.id.list)
    }

    /**
     * Text of a view inside a row. The row must be laid out, or the !! throws.
     */
    private fun row(list: RecyclerView, position: Int, id: Int) =
        text(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id))

    @Test
    fun questionsAreListedPagedRefreshedAndOpened() {
        // Twelve questions come back newest first, so "Question 12" heads a first page of 10.
        for (i in 1..12) ask("Question $i")
        signIn()
        val (tab, list) = communityTab(start(MainActivity::class.java))
        assertEquals(10, rows(list).itemCount)
        assertEquals("Question 12", row(list, 0, R.id.title))
        assertEquals("<p>Question 12?</p>", row(list, 0, R.id.des))
        // A question with no answers shows "Answer 0".
        assertEquals("Answer 0", row(list, 0, R.id.ans))

        // Scrolling far past the end reaches the last row, which loads the second page and brings
        // the count to 12.
        list.scrollBy(0, 100000)
        waitFor("the next page") { list.adapter!!.itemCount == 12 }

        ask("Question 13")
        // The refresh listener is private, so it is read by reflection and called as a
        // pull-to-refresh gesture would call it.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(tab.requireView().findViewById(R.id.swipeContainer)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh restarts at the first page: 10 rows with the newest question, "Question 13",
        // on top.
        waitFor("the refreshed list") { list.adapter!!.itemCount == 10 && rows(list).itemCount == 10 && row(list, 0, R.id.title) == "Question 13" }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        next(QueryActivity::class.java)
        assertEquals("Question 13", QueryActivity.query.question)
    }

    @Test
    fun askingAQuestionStoresItAndEarnsAPoint() {
        signIn("Alice")
        val main = start(MainActivity::class.java)
        // The drawer's add item opens AddActivity in question mode.
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.add, 0)
        val add = next(AddActivity::class.java)
        assertEquals("Add Question", add.findViewById<Toolbar>(R.id.toolbar).title)
        val creator = add.findViewById<Spinner>(R.id.creator)
        // The creator can be posted as the signed-in name or as "Anonymous".
        assertEquals(listOf("Alice", "Anonymous"), (0 until creator.count).map { creator.getItemAtPosition(it) })
        add.findViewById<EditText>(R.id.title).setText("How to parse JSON")
        add.findViewById<EditText>(R.id.tag).setText("json,kotlin")
        add.findViewById<EditText>(R.id.detail).setText("<p>With org.json?</p>")
        click(add, R.id.submit)
        waitFor("the toast") { toast() != null }
        assertEquals("Question added", toast())
        // Setup resets points to 0, so asking one question earns exactly one point.
        assertEquals(1, Constant.points)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.anim).visibility)
        val stored = questions().getJSONObject(0)
        assertEquals(listOf("How to parse JSON", "<p>With org.json?</p>", "json,kotlin", "Alice"),
            listOf("question", "details", "tags", "creator").map { stored.getString(it) })

        // A second submit under an Arabic locale must still reach the backend, giving two stored
        // questions.
        inArabic { click(add, R.id.submit) }
        waitFor("the second question") { questions().length() == 2 }
        restoredAfterProcessDeath(AddActivity::class.java)
    }

    @Test
    fun formatButtonsAppendTheirHtmlAndPreviewIt() {
        signIn()
        // AddActivity takes its title and mode from this static field, so it is set before start.
        AddActivity.pageTitle = "Add Question"
        val add = start(AddActivity::class.java)
        val detail = add.findViewById<EditText>(R.id.detail)
        detail.setText("Hi ")
        // Bold opens an EditBox; its text is wrapped in strong and appended. Next appends <br/>,
        // and Link with an empty box adds nothing. So "Hi " becomes "Hi
        // <strong>there</strong><br/>".
        click(add, R.id.addBold)
        dialog()!!.findViewById<EditText>(R.id.value).setText("there")
        click(dialog()!!, R.id.sub)
        click(add, R.id.addNext)
        click(add, R.id.addLink)
        click(dialog()!!, R.id.sub)
        assertEquals("Hi <strong>there</strong><br/>", detail.text.toString())
        click(add, R.id.addSee)
        // Searches the preview dialog's view tree depth-first and returns the first WebView found.
        fun webView(v: View): WebView? =
            v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
        val page = webView(dialog()!!.window!!.decorView)!!
        // The preview loads the detail text through Constant.htmlData.
        assertEquals(Constant.htmlData("Hi <strong>there</strong><br/>"), shadowOf(page).lastLoadDataWithBaseURL.data)
        dialog()!!.dismiss()
        click(add, R.id.addClear)
        assertEquals("", detail.text.toString())
    }

    @Test
    fun swipingRightOnOwnQuestionEditsIt() {
        ask("Old title", creator = "Alice")
        signIn("Alice")
        val (tab, list) = communityTab(start(MainActivity::class.java))
        rows(list)
        // A right swipe on the user's own question opens EditActivity with the title and tags
        // filled in.
        swipe(tab, list, 0, ItemTouchHelper.RIGHT)
        val edit = next(EditActivity::class.java)
        assertEquals("Edit Question", edit.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Old title", edit.findViewById<EditText>(R.id.title).text.toString())
        assertEquals("kotlin", edit.findViewById<EditText>(R.id.tag).text.toString())
        // The "&" checks that a title with a special character is stored unchanged.
        edit.findViewById<EditText>(R.id.title).setText("New title & more")
        click(edit, R.id.submit)
        waitFor("the toast") { toast() != null }
        assertEquals("Question updated", toast())
        assertEquals("New title & more", questions().getJSONObject(0).getString("question"))
        restoredAfterProcessDeath(EditActivity::class.java)
    }

    @Test
    fun swipingLeftOnOwnQuestionDeletesItOnYesOnly() {
        // Newest first: row 0 is the user's own question and row 1 is another user's.
        ask("Someone else's", creator = "Bob")
        ask("Mine", creator = "Alice")
        signIn("Alice")
        val (tab, list) = communityTab(start(MainActivity::class.java))
        rows(list)
        swipe(tab, list, 1, ItemTouchHelper.LEFT)
        // A left swipe on someone else's question only shows a toast; no confirmation dialog
        // opens.
        assertEquals("Only the creator can edit", toast())

        swipe(tab, list, 0, ItemTouchHelper.LEFT)
        // Answering "no" keeps both questions, and only "yes" deletes.
        click(dialog() as Option, R.id.no)
        assertEquals(2, questions().length())
        swipe(tab, list, 0, ItemTouchHelper.LEFT)
        click(dialog() as Option, R.id.yes)
        waitFor("the toast") { toast() == "Question deleted" }
        waitFor("the row to go") { list.adapter!!.itemCount == 1 }
        assertEquals("Someone else's", row(list, 0, R.id.title))
        assertEquals(listOf("Someone else's"), (0 until questions().length()).map { questions().getJSONObject(it).getString("question") })
        // After the delete, no dialog is left showing.
        assertTrue(dialog() == null)
    }
}
