/*
 * Shows a vertical list of projects read from a bundled asset and mixes native ads into it.
 * onViewCreated wires the list and the pull-to-refresh control, then calls loadData before
 * loadNativeAds on the first show and on every refresh. loadData builds a new projectList and
 * hands it to a new ProjectAdapter. The ad callbacks later insert NativeAd objects into that same
 * list and notify the adapter, which is why the list holds Any.
 */
package com.jalderix.MakeEasy.fragment

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.adapter.ProjectAdapter
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Project
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

import java.io.InputStream
import java.nio.charset.Charset

import org.json.JSONArray

private const val ARG_PARAM1 = "param1"
class ProjectFragment : Fragment() {
    private lateinit var context: Context
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var projectList: ArrayList<Any>
    private lateinit var adLoader: AdLoader

    private var counter: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist when the fragment is built through newInstance, so counter keeps 0
        // otherwise.
        arguments?.let {
            counter = requireArguments().getInt(ARG_PARAM1)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = view.context
        recyclerView = view.findViewById(R.id.list)
        refreshLayout = view.findViewById(R.id.swipeContainer)

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        refreshLayout.setOnRefreshListener {
            loadData()
            loadNativeAds()
        }
        // Shows the spinner for the first load. loadData clears it whether parsing succeeds or
        // fails.
        refreshLayout.isRefreshing = true
        loadData()
        loadNativeAds()


    }

    /**
     * Requests up to 15 ads and inserts them only once the loader reports it is no longer loading,
     * so all gathered ads are placed in one pass.
     */
    private fun loadNativeAds() {

        // A new list per call, so ads from an earlier refresh are not placed again.
        val nativeAds = mutableListOf<NativeAd>()

        adLoader = AdLoader.Builder(requireContext(), resources.getString(R.string.native_id))
            .forNativeAd { ad : NativeAd ->
                nativeAds.add(ad)
                // The callback fires once per ad. Only the last one, after loading ends, places
                // the whole batch.
                if(!adLoader.isLoading){
                    if (nativeAds.size <= 0) return@forNativeAd
                    // Spreads the ads evenly, starting after the fifth item. For example, 40
                    // projects and 4 ads give an increment of 11, so ads go to indices 5, 16, 27
                    // and 38, each counted after the earlier insertions. An ad that would fall past
                    // the end of a shorter list is left out.
                    val increment: Int = projectList.size / nativeAds.size + 1
                    var index = 5
                    for (ad: NativeAd in nativeAds) {
                        // index equal to the size is allowed and appends at the end.
                        if (index > projectList.size) break
                        projectList.add(index, ad)
                        recyclerView.adapter?.notifyItemInserted(index)
                        index += increment
                    }
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Places ads that already arrived when the final request fails, with the same
                    // spacing as the success path.
                    if (!adLoader.isLoading) {
                        // The AdLoader has finished loading ads.
                        if (nativeAds.size <= 0) return
                        val increment: Int = projectList.size / nativeAds.size + 1
                        var index = 5
                        for (ad: NativeAd in nativeAds) {
                            if (index > projectList.size) break
                            projectList.add(index, ad)
                            recyclerView.adapter?.notifyItemInserted(index)
                            index += increment
                        }
                    }
                }
            })
            .build()

        // Must run after loadData, because the callbacks read projectList, a lateinit field set
        // there.
        adLoader.loadAds(AdRequest.Builder().build(), 15)
    }

    private fun loadData() {
        // Each call starts a fresh list, which drops any ads inserted by the previous refresh.
        projectList = ArrayList()
        try {
            val open: InputStream = context.assets.open("file.md")
            val b = ByteArray(open.available())
            open.read(b)
            open.close()
            // The asset holds Base64 text. Its decoded bytes must form a JSON array of objects.
            val decode:ByteArray = Base64.decode(String(b, Charset.forName("UTF-8")), Base64.DEFAULT)
            val jsonArray = JSONArray(String(decode))
            for(i in 0 until jsonArray.length()){
                val json = jsonArray.getJSONObject(i)
                // Every object needs all seven keys. A missing key makes getString throw, and the
                // catch block below handles it.
                projectList.add(Project(
                    json.getString("id"),
                    json.getString("book_title"),
                    json.getString("book_description"),
                    json.getString("book_cover_img"),
                    json.getString("book_bg_img"),
                    json.getString("book_file_url"),
                    json.getString("vid")
                ))
            }

            refreshLayout.isRefreshing = false
            // The adapter is attached only after the list is fully built, and it shares the list
            // that later ad insertions modify.
            recyclerView.adapter = ProjectAdapter(context, projectList)

        } catch (e: Exception) {
            refreshLayout.isRefreshing = false
            // Any read, decode or parse failure stops the spinner and shows the exception message
            // in a popup. No list is attached.
            Popup(context, "ERROR !", e.message, true).show()
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ProjectFragment.
         */
        fun newInstance(counter: Int) =
            ProjectFragment().apply {
                arguments = Bundle().apply {
                    // Stored under the key that onCreate reads back into counter.
                    putInt(ARG_PARAM1, counter)
                }
            }
    }
}
