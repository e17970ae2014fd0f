/*
 * Shows a banner ad and a toolbar above a WebView that loads one fixed remote page, after wiping
 * the WebView's stored databases and cache. A single loader dialog is shown as each page starts
 * loading and dismissed when it finishes. The toolbar's up button and the system back press follow
 * the same rule: close the activity on the dashboard page, otherwise step back through the WebView
 * history, and close when there is no history left.
 */
package com.jalderix.MakeEasy

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        //adView
        val adMob = findViewById<LinearLayout>(R.id.adView)
        // The AdView is created in code and added to the adView container, then given its unit id
        // and size before loadAd is called.
        val mAdView = AdView(this)
        adMob.addView(mAdView)
        mAdView.adUnitId = getString(R.string.banner_id)
        mAdView.setAdSize(Constant.getAdSize(this, false))
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val webView = findViewById<WebView>(R.id.upPay)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.displayZoomControls = false
        settings.builtInZoomControls = false

        // These deletions and the cache clear, which also removes disk files because of true, run
        // before loadUrl, so the first page is fetched without stored WebView data.
        this.deleteDatabase("webview.db")
        this.deleteDatabase("webviewCache.db")
        webView.clearCache(true)

        val loader = Loader(this)

        // Both callbacks use the same Loader instance, so it stays visible only between the start
        // and finish of each navigation.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loader.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                loader.dismiss()

            }
        }
        webView.loadUrl("https://app-host.example/services/upipay/tempadmin")

        // On the dashboard URL the activity closes even if the WebView could still go back.
        toolbar.setNavigationOnClickListener{
            if(webView.url == "https://app-host.example/services/upipay/tempadmin/dashboard"){
                finish()
            }else{
                if(webView.canGoBack()){
                    webView.goBack()
                }else{
                    finish()
                }
            }
        }

        // Created enabled with true, this callback takes every back press while the activity is
        // alive, so leaving happens only through finish().
        this.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if(webView.url == "https://app-host.example/services/upipay/tempadmin/dashboard"){
                    finish()
                }else{
                    if(webView.canGoBack()){
                        webView.goBack()
                    }else{
                        finish()
                    }
                }
            }
        })
    }
}
