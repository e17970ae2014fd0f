/*
 * Tests the launch path from SplashActivity into MainActivity, and the requests MainActivity makes
 * when it starts. Each test first sets up the stored name, the device record on the backend or the
 * network state. It then starts SplashActivity and checks the dialog, popup or next activity that
 * follows. The tests share three pieces of state: the "MAKE_EASY" preferences, which hold the name
 * under "MAKEEASY"; Constant.user, which is filled in after sign-in; and the backend routing,
 * which one test points at its own HTTP server and then has to restore.
 */
package com.jalderix.MakeEasy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.EditText
import com.jalderix.MakeEasy.dialog.NoInternet
import com.jalderix.MakeEasy.model.User
import com.jalderix.MakeEasy.service.Constant
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.Routing

/** Jobs 1 (first start, sign in), 21 (update and notifications) and SplashActivity's answers. */
class StartTest : AppTest() {

    /**
     * Writes the name the splash flow reads, so the tests that call this go past the name dialog.
     * commit() writes synchronously, so the value is stored before the activity starts.
     */
    private fun named(name: String) =
        app.getSharedPreferences("MAKE_EASY", Context.MODE_PRIVATE).edit().putString("MAKEEASY", name).commit()

    @Test
    fun firstStartTakesANameAndSignsInAnUnknownDevice() {
        start(SplashActivity::class.java)
        val editName = dialog()!!
        // Submitting while the field is still empty must leave the dialog open.
        click(editName, R.id.sub)
        assertTrue("an empty name is refused", editName.isShowing)
        editName.findViewById<EditText>(R.id.value).setText("Alice")
        click(editName, R.id.sub)
        // The typed name is stored under the same key that named() writes.
        assertEquals("Alice", app.getSharedPreferences("MAKE_EASY", Context.MODE_PRIVATE).getString("MAKEEASY", ""))
        val main = next(MainActivity::class.java)
        // A device the backend does not know yet signs in with the typed name and a balance of
        // "0".
        assertEquals("Alice" to "0", Constant.user.name to Constant.user.balance)
        assertTrue(text(main.findViewById(R.id.user)).endsWith("\nAlice"))

        // The name is stored by now, so a second start, here in Arabic, must reach MainActivity
        // without the dialog.
        inArabic { start(SplashActivity::class.java) }
        next(MainActivity::class.java)
    }

    @Test
    fun aKnownDeviceGetsTheServersUserAndABlockedOneIsStopped() {
        // The stored "Someone" differs from the backend's "Bob", and the assertion below shows
        // that the backend's record wins.
        named("Someone")
        device(1, User("0", deviceId, "Bob", "40", "MAKEEASY", "1"))
        start(SplashActivity::class.java)
        next(MainActivity::class.java)
        assertEquals("Bob" to "40", Constant.user.name to Constant.user.balance)

        // The only change from the first record is the last field, "1" to "2", and that alone
        // leads to the blocked popup.
        device(1, User("0", deviceId, "Bob", "40", "MAKEEASY", "2"))
        start(SplashActivity::class.java)
        assertEquals("Account Blocked !: " + app.getString(R.string.block), popup())
        // A blocked device must not open MainActivity at all.
        assertTrue(started().none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun anotherCodeShowsTheServersMessageAndBadJsonAnError() {
        named("Alice")
        // The first body is a result whose success is "0", and its msg is shown. The second lacks
        // the result shape, so the app's own "Invalid data type!" text is shown.
        for ((body, shown) in listOf(
            """{"result":[{"success":"0","msg":"Update the app"}]}""" to "ERROR !: Update the app",
            """{"status":"failed"}""" to "ERROR !: Invalid data type!"
        )) {
            // Port 0 lets the OS choose a free port, which is read back through server.address. A
            // length of 0 in sendResponseHeaders lets the body have any length.
            val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
            server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
            server.start()
            Routing.install(server.address.port)
            try {
                start(SplashActivity::class.java)
                assertEquals(shown, popup())
            } finally {
                Routing.install(backend.port())
                server.stop(0)
            }
        }
    }

    @Test
    fun offlineShowsNoInternetWhoseRetryChecksAgain() {
        named("Alice")
        online(false)
        start(SplashActivity::class.java)
        val noInternet = dialog() as NoInternet
        click(noInternet, R.id.btn)
        // Retrying while still offline must open a new NoInternet dialog, checked by identity,
        // rather than leave the old one in place.
        assertTrue("still offline: asked again", dialog() is NoInternet && dialog() !== noInternet)
        online(true)
        click(dialog()!!, R.id.btn)
        next(MainActivity::class.java)
    }

    @Test
    fun mainStartChecksForUpdatesAndAsksToNotify() {
        signIn()
        val main = start(MainActivity::class.java)
        // Robolectric's shadow records the last requestPermissions call made by the activity.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Denies the permission by calling the callback directly with the recorded request code.
        main.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertTrue(popup().startsWith("OOPS !: You are opt out"))
        // No IntentSender request means no update flow was started with the activity's own update
        // manager.
        assertNull("no update is offered", shadowOf(main).lastIntentSenderRequest)

        // The activity is only created here, so its mAppUpdateManager can be replaced by
        // reflection before start() runs.
        val stale = Robolectric.buildActivity(MainActivity::class.java).create()
        val updates = FakeAppUpdateManager(app).apply {
            // The fake reports that version 2 is available as a flexible update and that the
            // installed app has been stale for 4 days.
            setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
            setClientVersionStalenessDays(4)
        }
        MainActivity::class.java.getDeclaredField("mAppUpdateManager").apply { isAccessible = true }.set(stale.get(), updates)
        stale.start()
        // Passes once MainActivity has started the flexible update flow on the fake, which shows
        // the fake's confirmation dialog.
        waitFor("the flexible update offered") { updates.isConfirmationDialogVisible }
    }
}
