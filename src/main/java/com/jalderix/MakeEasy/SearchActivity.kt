/*
 * Shows one page at a time of search results for the tag held in the companion object, with a
 * banner ad and native ads mixed into the list. onCreate sets up the views, then calls loadData
 * and loadNativeAds once. The scroll listener calls both again, after advancing page, each time
 * the bottom is reached. loadData fetches one page over Volley and either creates the adapter
 * (page 1) or appends to it. The native-ad callbacks insert the ads into queryList in place and
 * refresh whatever adapter the RecyclerView has.
 */
package com.jalderix.MakeEasy

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.adapter.QueryAdapter
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets
import org.json.JSONException

class SearchActivity : AppCompatActivity() {

    private lateinit var queryAdapter: QueryAdapter
    /**
     * Holds both Query rows and NativeAd objects, hence ArrayList<Any>; loadData swaps in a new
     * list on every call, so it only ever holds the latest page plus any ads inserted into it.
     */
    private var queryList = ArrayList<Any>()
    /**
     * Sent as the page parameter, starting at 1; page 1 creates the adapter and every higher page
     * appends to it.
     */
    private var page = 1
    private lateinit var recyclerView: RecyclerView
    private lateinit var adLoader: AdLoader

    companion object {
        /**
         * Read by onCreate and loadData, and lateinit, so it must be assigned before this activity
         * starts or the first read throws UninitializedPropertyAccessException.
         */
        lateinit var tag: String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, onCreate stops before any layout, ad or list is set up.
        if (Constant.restartIfSessionLost(this)) return
        setContentView(R.layout.activity_search)
        val adContainer: LinearLayout = findViewById(R.id.adView)
        val mAdView: AdView = AdView(this)
        adContainer.addView(mAdView)
        mAdView.adUnitId = getString(R.string.banner_id)
        mAdView.setAdSize(Constant.getAdSize(this, false))
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = "#$tag"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list cannot move any further down, i.e.
                // the last row is visible.
                if(!recyclerView.canScrollVertically(1)) {
                    if(queryList.isNotEmpty()) {
                        // The next page and a new batch of ads are requested only when the current
                        // page list holds more than nine items, so a short page ends the paging.
                        if(queryList.size > 9) {
                            page++
                            loadData()
                            loadNativeAds()
                        }
                    }
                }
            }
        })

        loadData()
        loadNativeAds()
    }

    private fun loadNativeAds() {
        val nativeAds: MutableList<NativeAd> = ArrayList<NativeAd>()
        val builder = AdLoader.Builder(this, resources.getString(R.string.native_id)).forNativeAd { nativeAd ->
            nativeAds.add(nativeAd)
            // forNativeAd fires once per delivered ad, so placement waits until the loader is no
            // longer loading and then inserts the whole batch at once.
            if(!adLoader.isLoading) {
                val noOfAds = nativeAds.size
                if(noOfAds <= 0) return@forNativeAd
                // Spacing grows with list length: with 20 items and 2 ads, offset = 20/2 + 1 = 11,
                // so the ads go to index 5 and then 16.
                val offset: Int = queryList.size / noOfAds + 1
                if(queryList.size > 9) {
                    // Spread the ads through the list, starting at position 5
                    var index = 5
                    for(ad in nativeAds) {
                        queryList.add(index, ad)
                        index += offset
                    }
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }

        // On a failure, ads already delivered in this batch are still placed with the same spacing
        // rule; if none arrived, nothing changes.
        adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                if(!adLoader.isLoading) {
                    val noOfAds = nativeAds.size
                    if(noOfAds <= 0) return
                    val offset: Int = queryList.size / noOfAds + 1
                    if(queryList.size > 9) {
                        var index = 5
                        for(ad in nativeAds) {
                            queryList.add(index, ad)
                            index += offset
                        }
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }).build()

        val NUMBER_OF_ADS = 2
        adLoader.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
    }

    private fun loadData() {
        val loader: Loader = Loader(this)
        loader.show()
        queryList = ArrayList()
        // The auth key is the current date as dd/MM/yyyy plus a fixed suffix, Base64-encoded, so
        // it changes every day; Locale.US keeps the date digits the same on any device locale.
        val date = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()) + "makeeasy"
        val key = Base64.encode(date.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
        val base = String(Base64.decode(Constant.BASE_URL, Base64.DEFAULT))
        // Uri.encode keeps characters such as spaces or & in the tag from breaking the query
        // string.
        val url = base + "get_search?auth=" + key + "&tag=" + Uri.encode(tag) + "&page=" + page
        val volleyQueue = Constant.queue(this)
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.GET, url, null,
            { response ->
                try {
                    val array = response.getJSONArray("categories")
                    // Each "categories" element becomes a Query; a missing key makes getString
                    // throw JSONException, which ends the loop and shows the parse message
                    // instead.
                    for(i in 0..<array.length()) {
                        val jsonObject = array.getJSONObject(i)
                        queryList.add(Query(
                            jsonObject.getString("cid"),
                            jsonObject.getString("question"),
                            jsonObject.getString("details"),
                            jsonObject.getString("tags"),
                            jsonObject.getString("date"),
                            jsonObject.getString("creator"),
                            jsonObject.getString("post_count")
                        ))
                    }
                    loader.dismiss()
                    if(page == 1) {
                        if(queryList.isNotEmpty()) {
                            queryAdapter = QueryAdapter(this, queryList)
                            recyclerView.adapter = queryAdapter
                        } else Popup(this, "ERROR !", "no data found", true).show()
                    } else {
                        if(queryList.isNotEmpty()) {
                            // Only this page's rows are passed here, because queryList was
                            // replaced by a new list at the start of loadData.
                            queryAdapter.addMoreData(queryList)
                        } else Popup(this, "ERROR !", "no more data found", true).show()
                    }
                } catch(e: JSONException) {
                    loader.dismiss()
                    Popup(this, "ERROR !", e.message, true).show()
                }
            },
            { error ->
                loader.dismiss()
                Popup(this, "ERROR !", error.message, true).show()
            })
        volleyQueue.add(jsonObjectRequest)
    }
}
