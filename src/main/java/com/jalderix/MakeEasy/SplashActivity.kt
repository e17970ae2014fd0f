/*
 * Startup screen that resolves the server base URL, makes sure a name is stored, and then
 * registers or fetches the user before opening MainActivity. onCreate either shows EditName first
 * or goes straight to checkInternetConnection. That method, when online, builds a hash, sends one
 * GET request and reads the success code from the first "result" element. The result then fills
 * Constant.user for later screens. When offline it shows NoInternet, whose retry calls the same
 * method again.
 */
package com.jalderix.MakeEasy

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.dialog.EditName
import com.jalderix.MakeEasy.dialog.NoInternet
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.User
import com.jalderix.MakeEasy.service.Constant
import com.jalderix.MakeEasy.service.HashGenerator
import com.jalderix.MakeEasy.service.Network
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    private lateinit var UID: String
    private lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Every later request URL in this activity is built onto Constant.BASE, so it must be set
        // here before checkInternetConnection can run.
        Constant.BASE = Base64.decode(
            getString(R.string.base),
            Base64.DEFAULT
        ).toString(Charsets.UTF_8)
        // The device ANDROID_ID goes into the user's second field, both in the hashed request and
        // in the locally built user.
        UID = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        sp = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE)
        // A missing or empty stored name shows EditName first, and the network check only starts
        // from its onSubmit callback.
        if (sp.getString(
                Constant.TAG,
                ""
            ) == ""
        ) EditName(
            this,
            object : EditName.OnSubmitListener {
                override fun onSubmit() {
                    checkInternetConnection()
                }
            })
        .show() else checkInternetConnection()
    }

    private fun checkInternetConnection() {
        val network = Network(this)
        if(network.isOnline()) {
            // The URL below is built from HashGenerator.HASH right after makeHash is called with
            // this user; the fifth field gets the key Constant.TAG itself.
            HashGenerator.makeHash(0,
                User(
                    "0", UID, "", "", Constant.TAG, ""
                )
            )
            val url = Constant.BASE + Constant.GET_SET_USER + HashGenerator.HASH
            val volleyQueue = Constant.queue(this)
            val jsonObjectRequest = JsonObjectRequest(
                Request.Method.GET, url, null,
                { response ->
                    try {
                        val jArray = response.getJSONArray("result")
                        val jPostObject: JSONObject = jArray.getJSONObject(0)
                        // Codes "1", "3" and "4" carry a "data" object, "2" uses a locally built
                        // user, and any other code shows the server's "msg" text.
                        when(jPostObject.getString("success")) {
                            "1", "3", "4" -> {
                                val jsonObject = jPostObject.getJSONObject("data")
                                val status = jsonObject.getString("status")
                                // A status of "2" ends the handling with the blocked popup, so
                                // Constant.user stays unset and MainActivity is not opened.
                                if(status == "2") {
                                    val s = getString(R.string.block)
                                    Popup(this, "Account Blocked !", s, false).show()
                                    return@JsonObjectRequest
                                }
                                Constant.user = User(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("did"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("bal"),
                                    jsonObject.getString("app"),
                                    status
                                )
                                startActivity(Intent(this, MainActivity::class.java))
                                // Finishing removes the splash from the back stack, so Back from
                                // MainActivity does not return here.
                                finish()
                            }
                            "2" -> {
                                // For code "2" the user is built locally: id "0", the stored name,
                                // balance "0", Constant.TAG in the fifth field and status "1".
                                Constant.user = User("0", UID, sp.getString(Constant.TAG, "")!!, "0", Constant.TAG, "1")
                                startActivity(Intent(this, MainActivity::class.java))
                                finish()
                            }
                            else -> Popup(
                                this,
                                "ERROR !",
                                jPostObject.getString("msg"),
                                false
                            ).show()
                        }
                    } catch(e: JSONException) {
                        // A non-array "result", an empty array or any missing key lands here.
                        Popup(this, "ERROR !", "Invalid data type!", true).show()
                    }
                },
                {
                    Popup(this, "ERROR !", "Poor connection or server error!", true).show()
                }
            )
            volleyQueue.add(jsonObjectRequest)
        } else {
            // Retry runs the whole check again, including a fresh online test and a new request.
            val retry = object : NoInternet.OnRetryListener {
                override fun onRetry() {
                    checkInternetConnection()
                }
            }
            NoInternet(this, retry).show()
        }
    }
}
