/*
 * Tests the sample-projects tab and the project page. The first test switches to tab 1, waits for
 * the ProjectFragment's list and opens the first row, which must hand the project over through
 * ProjectsActivity's static project. The second test sets that static directly, starts the page,
 * and checks that each button starts an intent built from the project's fields.
 */
package com.jalderix.MakeEasy

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalderix.MakeEasy.fragment.ProjectFragment
import com.jalderix.MakeEasy.model.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 13 (sample projects) and 14 (project page). */
class ProjectTest : AppTest() {

    @Test
    fun projectsTabListsTheBundledProjectsAndOpensOne() {
        signIn()
        val main = start(MainActivity::class.java)
        // Tab 1 holds ProjectFragment, whose view exists only after the switch, so the test waits
        // for it.
        main.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
        waitFor("the tab") { main.supportFragmentManager.fragments.any { it is ProjectFragment && it.view != null } }
        val list = main.supportFragmentManager.fragments.first { it is ProjectFragment }.requireView()
            .findViewById<RecyclerView>(R.id.list)
        // The rows come from the bundled projects asset; there are at least five, and "Quiz App"
        // is first.
        assertTrue(rows(list).itemCount >= 5)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Quiz App", text(first.findViewById(R.id.title)))
        first.performClick()
        next(ProjectsActivity::class.java)
        // Opening a row stores the chosen project in the static field that the page reads.
        assertEquals("Quiz App", ProjectsActivity.project.name)
    }

    @Test
    fun projectPageSharesPlaysSavesAndReports() {
        signIn()
        // The page reads its project from this static field when created, so it must be set before
        // start.
        ProjectsActivity.project = Project("1", "Quiz App", "<p>A quiz.</p>", "quiz.png", "quiz_bg.png",
            "https://projects.example/download/quiz.zip", "quizDemo")
        val page = start(ProjectsActivity::class.java)
        assertEquals("Quiz App", page.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Quiz App", text(page.findViewById(R.id.title)))
        // The description is wrapped in a full HTML document, so only the body is compared.
        assertEquals("<p>A quiz.</p>", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
            .substringAfter("<body>").substringBefore("</body>"))

        // Each click starts one intent; started() with a matcher picks it out of the intents
        // started since the last check.
        click(page, R.id.share)
        val share = started("share") { it.action == Intent.ACTION_SEND }
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Quiz App\nDownload the source code- "))
        click(page, R.id.view)
        // The video button builds its URL from the project's last field.
        assertEquals("https://youtu.be/quizDemo", started("video") { it.action == Intent.ACTION_VIEW }.dataString)
        click(page, R.id.save)
        assertEquals("https://projects.example/download/quiz.zip", started("the link") { it.action == Intent.ACTION_VIEW }.dataString)
        click(page, R.id.report)
        assertEquals("https://wa.me/15550100000?text=Report%20on%20-%20Quiz%20App",
            started("report") { it.action == Intent.ACTION_VIEW }.data.toString())
        // Without the static project, the restored page must finish and send the user back to sign
        // in.
        restoredAfterProcessDeath(ProjectsActivity::class.java)
    }
}
