/*
 * Tests the main screen, drawer, profile, web page, exit screen and ads. Each test signs in,
 * starts MainActivity or another screen, and acts through clicks, menu actions, a key event or
 * WebView client callbacks. It checks the outcome through started intents, dialogs, toasts, view
 * states and the device record that get_device returns.
 */
package com.jalderix.MakeEasy

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.jalderix.MakeEasy.dialog.NoInternet
import com.jalderix.MakeEasy.dialog.Profile
import com.jalderix.MakeEasy.service.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 2 (main screen), 16 (new projects), 17 (drawer), 18 (profile), 19 (web page), 20 (exit), 22 (ads). */
class MainTest : AppTest() {

    /**
     * Waits for an ACTION_VIEW intent started since the last check and returns its data URI. The
     * label only names the wait in a timeout message.
     */
    private fun view(url: String) = started(url) { it.action == Intent.ACTION_VIEW }.data.toString()

    @Test
    fun mainScreenGreetsTheUserAndShowsFourTabs() {
        signIn("Alice")
        Constant.points = 3
        // The controller is kept so the test can pause and resume the same activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertTrue(text(main.findViewById(R.id.user)).matches(Regex("Good (Morning|Afternoon|Evening|Night),\nAlice")))
        // Three pending points show in the header as "3+" plus the credit notice.
        assertEquals("3+ will be credited at the end of this session", text(main.findViewById(R.id.bal)))
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // The tab titles follow Constant.categories, in the same order.
        assertEquals(Constant.categories.toList(), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        online(false)
        // Going offline and then resuming makes the screen check the connection again, and it
        // shows the NoInternet dialog.
        controller.pause().resume()
        assertTrue(dialog() is NoInternet)
        restoredAfterProcessDeath(MainActivity::class.java)
    }

    @Test
    fun noPointsHideTheHeadersPointsLine() {
        // Setup leaves points at 0, and with no points the header's points line is hidden.
        signIn()
        val main = start(MainActivity::class.java)
        assertEquals(View.GONE, main.findViewById<View>(R.id.bal).visibility)
    }

    @Test
    fun newProjectsTabOpensTheCustomTab() {
        signIn()
        val main = start(MainActivity::class.java)
        // Tab 3 is the new-projects tab, and passing false switches to it without smooth
        // scrolling.
        main.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(3, false)
        // The tab's view is created only after the switch, so the button must be waited for.
        waitFor("the tab") { main.findViewById<View>(R.id.go2) != null }
        click(main, R.id.go2)
        assertEquals("https://studio.example/services/app", view("the custom tab"))
    }

    @Test
    fun drawerItemsOpenTheirPagesAndPopups() {
        signIn()
        val main = start(MainActivity::class.java)
        val menu = main.findViewById<NavigationView>(R.id.navigation).menu
        // performIdentifierAction runs each drawer item's handler as a tap would. The link items
        // each start an ACTION_VIEW intent, and view() collects them in turn.
        menu.performIdentifierAction(R.id.hire, 0)
        assertTrue(view("hire").startsWith("https://wa.me/15550100000?text=I%20want%20to%20hire"))
        menu.performIdentifierAction(R.id.policy, 0)
        assertEquals("https://app.example/policy.php", view("policy"))
        menu.performIdentifierAction(R.id.terms, 0)
        assertEquals("https://app.example/toc.php", view("terms"))
        menu.performIdentifierAction(R.id.contact, 0)
        // Contact and About both open a popup typed "About Us", each with its own string resource
        // as the text.
        assertEquals("About Us: " + main.getString(R.string.contact), popup())
        menu.performIdentifierAction(R.id.about, 0)
        assertEquals("About Us: " + main.getString(R.string.about), popup())
    }

    @Test
    fun headerOpensTheProfile() {
        // The balance given at sign-in appears in the profile as a number and inside the detail
        // sentence.
        signIn(balance = "40")
        val main = start(MainActivity::class.java)
        main.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        val profile = dialog() as Profile
        assertEquals("40", text(profile.findViewById(R.id.bal)))
        assertEquals("You have 40 redeemable points", text(profile.findViewById(R.id.detail)))
    }

    @Test
    fun profileButtonShowsTheInterstitialThenTheWebPage() {
        signIn()
        val main = start(MainActivity::class.java)
        click(main, R.id.profile)
        // Tapping the profile button ends in WebActivity, which loads its page URL into the upPay
        // view.
        val web = next(WebActivity::class.java)
        val page = shadowOf(web.findViewById<WebView>(R.id.upPay))
        assertEquals("https://app-host.example/services/upipay/tempadmin", page.lastLoadedUrl)
        // The client's callbacks are called directly: onPageStarted shows the loader dialog and
        // onPageFinished dismisses it.
        page.webViewClient.onPageStarted(web.findViewById(R.id.upPay), page.lastLoadedUrl, null)
        assertTrue("the loader shows", dialog() != null)
        page.webViewClient.onPageFinished(web.findViewById(R.id.upPay), page.lastLoadedUrl)
        assertTrue("the loader goes", dialog() == null)

        // Back steps through the page history while it can go back, and it finishes the screen
        // only when it cannot.
        page.setCanGoBack(true)
        web.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertFalse(web.isFinishing)
        page.setCanGoBack(false)
        web.onBackPressedDispatcher.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun backOnMainExitsAndSubmitsThePoints() {
        signIn("Alice", balance = "5")
        // A balance of 5 plus 2 session points gives 7, which appears in the toast and in the
        // backend's device record. Points then reset to 0.
        Constant.points = 2
        val main = start(MainActivity::class.java)
        // The back key on the main screen opens ExitActivity instead of just finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val exit = next(ExitActivity::class.java)
        waitFor("the toast") { toast() != null }
        assertEquals("Your balance is now 7 points", toast())
        assertEquals(0, Constant.points)
        assertEquals("7", device(0, Constant.user).getJSONObject("data").getString("bal"))
        click(exit, R.id.txt_exit)
        assertTrue(exit.isFinishing)
    }

    @Test
    fun offlineExitLosesThePoints() {
        signIn()
        Constant.points = 2
        // When the device is offline before ExitActivity starts, the session's points are dropped
        // and a toast says so.
        online(false)
        start(ExitActivity::class.java)
        assertEquals("You loose your earned point because of no internet connection", toast())
    }

    @Test
    fun adsLoadBlankOnEveryScreen() {
        signIn()
        val main = start(MainActivity::class.java)
        // The main screen puts an AdView into its adView container, and the exit screen shows its
        // native ad view.
        assertTrue(main.findViewById<android.widget.LinearLayout>(R.id.adView).getChildAt(0) is AdView)
        val exit = start(ExitActivity::class.java)
        assertEquals(View.VISIBLE, exit.findViewById<NativeAdView>(R.id.native_ad_view).visibility)
    }
}
