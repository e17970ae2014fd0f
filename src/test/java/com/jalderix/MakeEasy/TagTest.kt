/*
 * Tests the tags tab in MainActivity and the SearchActivity it leads to. Questions are posted with
 * tags through ask, and submitting a query in the tab's SearchView opens SearchActivity for that
 * tag. The tab then lists the saved search first. SearchActivity takes its tag from the static
 * SearchActivity.tag, so the test sets that field before each direct start; it also covers a tag
 * with no questions, the Arabic locale and restoring the activity after process death.
 */
package com.jalderix.MakeEasy

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalderix.MakeEasy.fragment.TagFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 15 (hashtags and search). */
class TagTest : AppTest() {

    private fun tagsTab(main: MainActivity): View {
        // Jumps to the third page without animation. The fragment and its view may appear later,
        // so the wait polls for a TagFragment that has a view.
        main.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        waitFor("the tab") { main.supportFragmentManager.fragments.any { it is TagFragment && it.view != null } }
        return main.supportFragmentManager.fragments.first { it is TagFragment }.requireView()
    }

    @Test
    fun searchesAreSavedAndTagsOpenTheirQuestions() {
        ask("Lists in Kotlin", tags = "kotlin,recyclerview")
        ask("PHP sessions", tags = "php")
        signIn()
        // A true second argument submits the query, as pressing search would.
        tagsTab(start(MainActivity::class.java)).findViewById<SearchView>(R.id.search).setQuery("recyclerview", true)
        val search = next(SearchActivity::class.java)
        assertEquals("#recyclerview", search.findViewById<Toolbar>(R.id.toolbar).title)
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        // Only "Lists in Kotlin" carries the recyclerview tag, so exactly one row is found.
        assertEquals(1, rows(found).itemCount)
        assertEquals("Lists in Kotlin", text(found.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.title)))

        val tags = tagsTab(start(MainActivity::class.java)).findViewById<RecyclerView>(R.id.list)
        val row = { i: Int -> text(tags.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.tag)) }
        rows(tags)
        // The query just searched for is saved and listed at the top of the tags.
        assertEquals("the saved search first", "recyclerview", row(0))
        // Rows 1 to 5 must all have text, so the list holds at least six tags.
        assertTrue((1..5).map(row).all { it.isNotEmpty() })

        // The tag is set to "none" first, so the "#recyclerview" title below shows that clicking
        // the row sets the tag itself.
        SearchActivity.tag = "none"
        tags.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val byTag = next(SearchActivity::class.java)
        assertEquals("#recyclerview", byTag.findViewById<Toolbar>(R.id.toolbar).title)

        // No posted question has the swift tag, so the empty result shows an error popup.
        SearchActivity.tag = "swift"
        start(SearchActivity::class.java)
        assertEquals("ERROR !: no data found", popup())

        SearchActivity.tag = "php"
        val inArabic = inArabic { start(SearchActivity::class.java) }
        assertEquals("PHP sessions", text(inArabic.findViewById<RecyclerView>(R.id.recyclerView).let { rows(it); it }
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.title)))
        restoredAfterProcessDeath(SearchActivity::class.java)
    }
}
