/*
 * Shows an exit screen that loads a native ad and, when the session earned points, sends the
 * user's increased balance to the server before the user leaves. onCreate starts the ad load,
 * whose callback fills the layout through populateNativeAdView. It then builds a User with the new
 * balance, passes it to HashGenerator.makeHash, and queues a request whose URL ends with
 * HashGenerator.HASH. Shared state lives on Constant (points, user, the request queue), and points
 * is cleared only after a readable server reply. onResume rechecks connectivity each time the
 * screen comes back.
 */
package com.jalderix.MakeEasy

import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.dialog.NoInternet
import com.jalderix.MakeEasy.model.User
import com.jalderix.MakeEasy.service.Constant
import com.jalderix.MakeEasy.service.HashGenerator
import com.jalderix.MakeEasy.service.Network
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ExitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)

        // Nullable lookup, but the ad callback asserts it with !!, so the layout must contain
        // native_ad_view or the callback throws.
        val nativeAdView: NativeAdView? = findViewById(R.id.native_ad_view)
        val adLoader: AdLoader = AdLoader.Builder(this, getString(R.string.native_id))
            .forNativeAd { ad: NativeAd -> populateNativeAdView(ad, nativeAdView!!) }
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())

        // Submit the points earned in this session before leaving
        if (Constant.points > 0) {
            // parseInt throws NumberFormatException unless balance is integer text; for example, a
            // balance of "120" plus 30 points gives 150.
            val newBalance :Int= Integer.parseInt(Constant.user.balance)+Constant.points
            // makeHash runs with the updated User before the URL below reads HashGenerator.HASH,
            // so this order must stay.
            HashGenerator.makeHash(
                1,
                User(
                    Constant.user.id,
                    Constant.user.device,
                    Constant.user.name,
                    newBalance.toString(),
                    Constant.TAG,
                    Constant.user.status
                )
            )
            // When offline, no request is sent and points is left unchanged; only the toast
            // reports it.
            if (Network(this).isOnline()) {
                Constant.queue(this)
                    .add(
                        JsonObjectRequest(Constant.BASE + Constant.GET_SET_USER + HashGenerator.HASH, Response.Listener { response ->
                            try {
                                // The reply must hold a non-empty "result" array whose first
                                // object has "msg"; a missing key or an empty array throws
                                // JSONException, which goes to the catch below.
                                val resArray: JSONArray = response.getJSONArray("result")
                                val resObject: JSONObject = resArray.getJSONObject(0)
                                // Points are cleared only here, so a failed request or an
                                // unreadable reply leaves them in Constant.points.
                                Constant.points=0
                                Toast.makeText(this, resObject.getString("msg"), Toast.LENGTH_SHORT).show()
                            } catch (e: JSONException) {
                                Toast.makeText(this, "invalid response", Toast.LENGTH_SHORT).show()
                            }
                        }, Response.ErrorListener { error ->
                            Toast.makeText(this, "server not response", Toast.LENGTH_SHORT).show()
                        })
                    )
            } else {
                Toast.makeText(this,"You loose your earned point because of no internet connection",Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<TextView>(R.id.txt_exit).setOnClickListener {
            finish()
        }
    }

    /**
     * The connectivity check runs before super.onResume, on every return to this screen.
     */
    override fun onResume() {
        checkConnection();
        super.onResume()
    }

    private fun checkConnection() {
        // Each retry calls this again, so a new dialog appears for as long as the device stays
        // offline.
        if (!Network(this).isOnline()) {
            NoInternet(this, object : NoInternet.OnRetryListener {
                override fun onRetry() {
                    checkConnection()
                }

            }).show()
        }
    }
    private fun populateNativeAdView(
        nativeAd: NativeAd,
        nativeAdView: NativeAdView
    ) {
        // Registers the layout's child views as the ad's asset views; the casts below assume each
        // view has that exact widget type.
        nativeAdView.mediaView = nativeAdView.findViewById(R.id.media_view)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.cta)
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.primary)
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.secondary)
        nativeAdView.starRatingView = nativeAdView.findViewById(R.id.rating_bar)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.body)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.icon)
        (nativeAdView.headlineView as AppCompatTextView).text = nativeAd.headline
        (nativeAdView.bodyView as AppCompatTextView).text = nativeAd.body
        (nativeAdView.callToActionView as AppCompatButton).text = nativeAd.callToAction
        val mediaView: MediaView? = nativeAdView.mediaView
        mediaView?.setMediaContent(nativeAd.mediaContent)
        // Missing optional assets are set INVISIBLE rather than GONE, so the layout keeps their
        // space.
        if (nativeAd.icon == null) {
            (nativeAdView.iconView as AppCompatImageView).visibility = View.INVISIBLE
        } else {
            (nativeAdView.iconView as AppCompatImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            (nativeAdView.iconView as AppCompatImageView).visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            (nativeAdView.starRatingView as RatingBar).visibility = View.INVISIBLE
        } else {
            (nativeAdView.starRatingView as RatingBar).rating =
                nativeAd.starRating!!.toFloat()
            (nativeAdView.starRatingView as RatingBar).visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            (nativeAdView.advertiserView as AppCompatTextView).visibility = View.INVISIBLE
        } else {
            (nativeAdView.advertiserView as AppCompatTextView).text = nativeAd.advertiser
            (nativeAdView.advertiserView as AppCompatTextView).visibility = View.VISIBLE
        }
        // setNativeAd comes after all asset views are assigned and filled, and only then is the ad
        // view shown.
        nativeAdView.setNativeAd(nativeAd)
        nativeAdView.visibility = View.VISIBLE
    }

}
