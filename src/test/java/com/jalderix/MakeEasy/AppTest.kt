package com.jalderix.MakeEasy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalderix.MakeEasy.model.User
import com.jalderix.MakeEasy.service.Constant
import com.jalderix.MakeEasy.service.HashGenerator
import java.lang.reflect.Modifier
import java.net.URL
import java.time.Duration
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.Backend
import stubs.Routing
import stubs.StartApp

/** The host's part: the backend stand-in answering, requests routed to it, a device online with an ANDROID_ID. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Context get() = RuntimeEnvironment.getApplication()
    val deviceId = "device-1"
    lateinit var backend: Backend

    @After
    fun stopBackend() = backend.stop()

    @Before
    fun device() {
        backend = Backend.start(0)
        Routing.install(backend.port())
        StartApp.device(deviceId)
        Constant.BASE = "http://localhost:8080/"
        Constant.points = 0
    }

    fun online(on: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun signIn(name: String = "Alice", balance: String = "5") {
        Constant.user = User("1", deviceId, name, balance, "MAKEEASY", "1")
    }

    /** Runs the main looper, with the backend's answers coming in, until done() holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what; showing ${dialog()?.findViewById<View>(R.id.value)?.let(::text) ?: dialog()}")
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The intents of the activities started since the last call. */
    fun started(): List<Intent> = generateSequence { shadowOf(app as Application).nextStartedActivity }.toList()

    /** Waits for an activity that match() takes to be started. */
    fun started(what: String, match: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        waitFor(what) { started().firstOrNull(match)?.also { intent = it } != null }
        return intent!!
    }

    /** The screen as the system restores it after it killed the process: its saved state, none of the statics. */
    fun restoredAfterProcessDeath(type: Class<out Activity>) {
        val state = Bundle()
        Robolectric.buildActivity(type).setup().saveInstanceState(state)
        for (owner in listOf(type, Constant::class.java)) owner.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && !it.type.isPrimitive }
            .forEach { it.isAccessible = true; it.set(null, null) }
        started()
        val restored = Robolectric.buildActivity(type).create(state)
        if (!restored.get().isFinishing) restored.start().restoreInstanceState(state).postCreate(state).resume()
        assertTrue(restored.get().isFinishing)
        started("sign-in again") { it.component?.className == SplashActivity::class.java.name }
    }

    /** A device whose locale writes its digits in another script (Arabic). */
    fun <T> inArabic(run: () -> T): T {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            return run()
        } finally {
            Locale.setDefault(locale)
        }
    }

    fun <T : Activity> next(type: Class<T>): T = start(type, started(type.simpleName) { it.component?.className == type.name })

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The text of the popup, once one shows (a loader shown before it is a dialog too). */
    fun popup(): String {
        waitFor("the popup") { dialog()?.findViewById<View>(R.id.type) != null }
        return dialog()!!.let { text(it.findViewById(R.id.type)) + ": " + text(it.findViewById(R.id.value)) }
    }

    fun text(view: View): String = (view as TextView).text.toString()

    fun click(root: Any, id: Int) {
        val view = if (root is Activity) root.findViewById<View>(id) else (root as Dialog).findViewById(id)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The list of the tab or screen, once it holds rows. */
    fun rows(list: RecyclerView): RecyclerView.Adapter<*> {
        waitFor("the list") { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return list.adapter!!
    }

    /** A swipe on a row, as the screen's ItemTouchHelper reports it. */
    fun swipe(owner: Any, list: RecyclerView, position: Int, direction: Int) {
        val helper = owner.javaClass.getDeclaredField("touchHelper").apply { isAccessible = true }.get(owner)
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(position)!!, direction)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A call to the backend stand-in as the app makes it, for setting up and checking its store. */
    fun api(endpoint: String, vararg params: Pair<String, String>): JSONObject {
        val auth = Base64.encodeToString(
            (SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()) + "makeeasy").toByteArray(),
            Base64.NO_WRAP
        )
        val query = params.joinToString("") { "&${it.first}=" + URLEncoder.encode(it.second, "UTF-8") }
        return JSONObject(URL("http://localhost:${backend.port()}/api/$endpoint?auth=$auth$query").readText())
    }

    /** get_device as SplashActivity and ExitActivity call it, with HashGenerator's hash. */
    fun device(type: Int, user: User): JSONObject {
        HashGenerator.makeHash(type, user)
        return JSONObject(URL("http://localhost:${backend.port()}/api/get_device?hash=" + HashGenerator.HASH).readText())
            .getJSONArray("result").getJSONObject(0)
    }

    fun ask(title: String, creator: String = "Alice", tags: String = "kotlin") =
        api("add_question", "que" to title, "des" to "<p>$title?</p>", "tag" to tags, "cre" to creator)

    fun questions(endpoint: String = "get_question", vararg params: Pair<String, String>) =
        api(endpoint, *params).getJSONArray("categories")
}
