/*
 * Shows the details of one project, read from the shared companion project, which must be set
 * before this screen starts. onCreate places two banner ads, starts an interstitial load, and
 * fills the toolbar, image, title and WebView from project. It then wires the share, video, save
 * and report buttons. The save button opens project.link only through the interstitial held in
 * mInterstitialAd, which loadInterstitialAd fills and every use or failure clears and reloads.
 */
package com.jalderix.MakeEasy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Project
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.squareup.picasso.Picasso

class ProjectsActivity : AppCompatActivity() {
    companion object {
        /**
         * Read by onCreate and by the click handlers when clicked, so it must be assigned before
         * launch; reading it unassigned throws UninitializedPropertyAccessException.
         */
        lateinit var project: Project
    }

    /**
     * Null until a load completes, and again once the ad it held has been shown.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, onCreate stops before setContentView, so no views, ads or
        // listeners are set up.
        if (Constant.restartIfSessionLost(this)) return
        setContentView(R.layout.activity_projects)
        val nativeView = findViewById<LinearLayout>(R.id.nativeView)
        val adView = findViewById<LinearLayout>(R.id.adView)
        // Two banners share one unit id, but getAdSize gets false for mAdView (in adView) and true
        // for nAdView (in nativeView), so their sizes may differ.
        val mAdView = AdView(this)
        val nAdView = AdView(this)
        nativeView.addView(nAdView)
        adView.addView(mAdView)
        mAdView.adUnitId = getString(R.string.banner_id)
        nAdView.adUnitId = getString(R.string.banner_id)
        mAdView.adSize = Constant.getAdSize(this, false)
        nAdView.adSize = Constant.getAdSize(this, true)
        // Each banner loads with its own request.
        val adRequest = AdRequest.Builder().build()
        val nAdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        nAdView.loadAd(nAdRequest)
        // Started early so an ad may be ready by the first save tap; until then save only shows
        // the popup.
        loadInterstitialAd()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The up arrow just finishes this activity.
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.title = project.name
        val imageView = findViewById<ImageView>(R.id.img)
        val titleView = findViewById<TextView>(R.id.title)
        val webView = findViewById<WebView>(R.id.webView)
        val shareButton = findViewById<TextView>(R.id.share)
        val viewButton = findViewById<TextView>(R.id.view)
        val saveButton = findViewById<TextView>(R.id.save)
        // The image URL is Constant.BASE, then the fixed images path, then project.image; the
        // placeholder shows while loading, and fit() scales to the view's size.
        Picasso.get().load(Constant.BASE + "MakeEasy/images/" + project.image).placeholder(R.drawable.placeholder).fit().into(imageView)
        titleView.text = project.name
        webView.settings.javaScriptEnabled = true
        webView.settings.displayZoomControls = false
        webView.settings.builtInZoomControls = false
        // project.details is wrapped by Constant.htmlData and loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL("", Constant.htmlData(project.details), "text/html", "UTF-8", null)
        shareButton.setOnClickListener {
            // The shared text is the project name, a newline, then a store link built from this
            // app's packageName.
            startActivity(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, project.name + "\nDownload the source code- https://play.google.com/store/apps/details?id=" + packageName))
        }
        viewButton.setOnClickListener {
            // project.video is appended as the link path without encoding.
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://youtu.be/" + project.video)))
        }
        // Shows the interstitial first; the project link opens once it is closed or fails to show
        saveButton.setOnClickListener {
            // Null means no load has finished yet or the last ad was already used, so the link
            // does not open on this tap.
            if (mInterstitialAd != null) {
                // The callback is set just before show, so it is bound to the ad about to appear.
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Cleared before reloading, so a tap during the new load finds null and
                        // gets the popup instead of reusing a shown ad.
                        mInterstitialAd = null
                        loadInterstitialAd()
                        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(project.link)))
                    }

                    // This does the same as the dismiss handler, so the link opens whether or not
                    // the ad could be shown.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        mInterstitialAd = null
                        loadInterstitialAd()
                        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(project.link)))
                    }
                }
                mInterstitialAd?.show(this)
            } else {
                Popup(this, "ERROR !", "Try after some time.", true).show()
            }
        }
        findViewById<TextView>(R.id.report).setOnClickListener {
            // The project name is encoded and appended as the message text, after the already-encoded
            // "Report on - " prefix.
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://wa.me/15550100000?text=Report%20on%20-%20" + Uri.encode(project.name))))
        }
    }

    /**
     * Each call sends a new request, and the result reaches mInterstitialAd only through the
     * callback below. It is called from onCreate and after each dismissed or failed ad.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.interstitial_id), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                mInterstitialAd = null
                // A failed load starts another load at once while this screen lives, so
                // mInterstitialAd stays null and save shows the popup until a load succeeds.
                if (!isDestroyed) loadInterstitialAd()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                // This replaces any ad held before, so the next save tap shows this one.
                mInterstitialAd = interstitialAd
            }
        })
    }
}
