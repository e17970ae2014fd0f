/*
 * Shows a three-column grid of tags. The saved searches come first, read from the package-named
 * SharedPreferences, and the fixed built-in tags follow in shuffled order. Submitting a query in
 * the search box stores it, hands it to SearchActivity through the static SearchActivity.tag and
 * opens that screen. loadData rebuilds the list and a fresh adapter when the view is created and
 * on every swipe-to-refresh, so the built-in order changes each time. loadData depends on sp,
 * context, recyclerView and refreshLayout, so onViewCreated must set them before it runs.
 */
package com.jalderix.MakeEasy.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.SearchActivity
import com.jalderix.MakeEasy.adapter.TagAdapter
import com.jalderix.MakeEasy.service.Constant.Companion.ARG_COUNT

import java.util.ArrayList
import java.util.Collections

class TagFragment : Fragment() {
    /**
     * Set from the ARG_COUNT argument in onCreate; stays 0 when the fragment was created without
     * arguments.
     */
    private var counter = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var sp: SharedPreferences
    /**
     * Taken from the view in onViewCreated and passed to each TagAdapter that loadData builds.
     */
    private lateinit var context: Context
    /**
     * Copied and shuffled on every loadData, so this array itself keeps its order.
     */
    private var tags = arrayOf(
        "project", "kotlin", "java", "androidstudio", "volley", "retrofit", "picasso", "restapi", "earningapp",
        "sourcecode", "php", "flutter", "dart", "arraylist", "jsonread", "recyclerview", "button", "spinner", "scratchview", "spinwheel", "api", "animation", "lottiefile",
        "fragment", "dialog", "navigationview", "bottomsheet", "onesignal", "ads", "admob", "firebase", "metaads", "applovin", "mediation",
        "makeeasy"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always supplies ARG_COUNT, so only a fragment built directly with the
        // constructor skips this.
        if (arguments != null) counter = requireArguments().getInt(ARG_COUNT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = view.context
        // loadData shows every value in this preferences file as a tag, whatever key it is stored
        // under.
        sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val search = view.findViewById<SearchView>(R.id.search)
        search.visibility = View.VISIBLE
        recyclerView = view.findViewById(R.id.list)
        refreshLayout = view.findViewById(R.id.swipeContainer)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // The query is both key and value, so submitting the same text twice keeps a
                // single entry.
                sp.edit().putString(query, query).apply()
                // The search text travels through this static field, not as an Intent extra.
                SearchActivity.tag = query!!
                startActivity(Intent(context, SearchActivity::class.java))
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean { return false }
        })
        refreshLayout.setOnRefreshListener {  loadData() }
        // Shows the spinner for the first load; loadData switches it off.
        refreshLayout.isRefreshing = true
        loadData()
    }

    private fun loadData() {
        val tagList = ArrayList<String>()
        val list = ArrayList<String>()
        val all = sp.all
        if (all.isNotEmpty()) {
            for ((_, value) in all) {
                // toString lets non-string preference values appear as tags too.
                tagList.add(value.toString())
            }
        }
        for (tag in tags) list.add(tag)
        // Only the built-in tags are shuffled. With 2 saved searches the grid has 37 items: the 2
        // searches, then the 35 built-ins in random order.
        Collections.shuffle(list)
        tagList.addAll(list)
        refreshLayout.isRefreshing = false
        // Every call replaces the adapter, so nothing from the previous list carries over.
        recyclerView.adapter = TagAdapter(context, tagList)
    }

    companion object {
        fun newInstance(counter: Int): TagFragment {
            val fragment = TagFragment()
            val args = Bundle()
            args.putInt(ARG_COUNT, counter)
            fragment.arguments = args
            return fragment
        }
    }
}
