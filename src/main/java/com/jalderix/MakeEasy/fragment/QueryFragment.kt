/*
 * Shows a paged, swipe-to-refresh list of questions fetched as JSON with Volley, with native ads
 * mixed into the rows. Each fetch rebuilds `queryList` from one page, then either builds a fresh
 * `QueryAdapter` for page 1 or appends that page to the existing adapter. `loadNativeAds` runs
 * beside every fetch and inserts ads into whatever `queryList` holds once the ad loader finishes.
 * Swiping a row lets its creator delete it (left, after confirmation) or open it for editing
 * (right). Any other swipe snaps the row back.
 */
package com.jalderix.MakeEasy.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.EditActivity
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.adapter.QueryAdapter
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.dialog.Option
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONException

class QueryFragment : Fragment() {

    private var counter = 0

    companion object {
        /**
         * Builds the fragment with `counter` stored in its arguments under `Constant.ARG_COUNT`,
         * so the value comes back after the fragment is recreated and `onCreate` reads it again.
         */
        fun newInstance(counter: Int): QueryFragment {
            return QueryFragment().apply {
                arguments = Bundle().apply {
                    putInt(Constant.ARG_COUNT, counter)
                }
            }
        }
    }

    private lateinit var context: Context
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Holds only the rows of the most recent page plus any ads added to it, because `loadData`
     * replaces it on each call. It is not the adapter's full list.
     */
    private lateinit var queryList: ArrayList<Any>
    private lateinit var adLoader: AdLoader
    internal lateinit var queryAdapter: QueryAdapter
    /**
     * 1-based page number sent to the server. Pull-to-refresh resets it to 1, and reaching the
     * list end increments it.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            counter = requireArguments().getInt(Constant.ARG_COUNT)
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
        // Kept so the Volley callbacks, dialogs and the swipe helper can reach a context later.
        context = view.context

        recyclerView = view.findViewById(R.id.list)
        refreshLayout = view.findViewById(R.id.swipeContainer)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // A refresh restarts at page 1, so `loadData` builds a new adapter instead of appending.
        refreshLayout.setOnRefreshListener {
            page = 1
            loadData()
            loadNativeAds()
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Requests the next page only when the list cannot scroll further down and the
                // last loaded page had more than 9 entries, ads included. A short page therefore
                // stops further paging.
                if (!recyclerView.canScrollVertically(1) && queryList.isNotEmpty() && queryList.size > 9) {
                    page++
                    loadData()
                    loadNativeAds()
                }
            }
        })

        // `touchHelper` is a property set when the fragment is constructed, so it already exists
        // here even though it is declared further down.
        touchHelper.attachToRecyclerView(recyclerView)

        // Turns on the spinner for the first load; every outcome of `loadData` turns it off again.
        refreshLayout.isRefreshing = true
        loadData()
        loadNativeAds()
    }

    private fun loadNativeAds() {
        // Fresh buffer on each call, so ads from earlier loads are never inserted twice.
        val mNativeAds: MutableList<NativeAd> = ArrayList()
        adLoader = AdLoader
            .Builder(requireContext(), resources.getString(R.string.native_id))
            .forNativeAd { nativeAd -> mNativeAds.add(nativeAd)
                // `forNativeAd` fires once per ad, but ads are placed only after the whole batch
                // finishes. If data has not arrived yet, `queryList` has 9 or fewer items and
                // nothing is inserted.
                if (!adLoader.isLoading) {
                    if (mNativeAds.isEmpty()) return@forNativeAd
                    // Spreads ads evenly starting at position 5. With 10 rows and 2 ads, gap =
                    // 10/2+1 = 6, so ads land at 5 and then 11, which is the end of the now
                    // 11-item list.
                    val gap = queryList.size / mNativeAds.size + 1
                    var index = 5
                    if (queryList.size > 9) {
                        for (ad in mNativeAds) {
                            queryList.add(index, ad)
                            index += gap
                        }
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Placement is repeated here so ads that did load still get placed when the
                    // last request in the batch fails.
                    if (!adLoader.isLoading) {
                        if (mNativeAds.isEmpty()) return
                        val gap = queryList.size / mNativeAds.size + 1
                        var index = 5
                        if (queryList.size > 9) {
                            for (ad in mNativeAds) {
                                queryList.add(index, ad)
                                index += gap
                            }
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }).build()
        // Asks for up to 2 native ads in one batch.
        adLoader.loadAds(AdRequest.Builder().build(), 2)
    }

    private fun loadData() {
        queryList = ArrayList()

        // The `auth` value is today's date, formatted with `Locale.US` as dd/MM/yyyy, followed by
        // a fixed suffix and Base64-encoded. It therefore changes daily and must match the
        // server's date format.
        val date = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
        val sign = date + "makeeasy"
        val data = sign.toByteArray(charset("UTF-8"))
        val keyString = Base64.encodeToString(data, Base64.DEFAULT)

        // `BASE_URL` is stored Base64-encoded and decoded here before the endpoint and query
        // parameters are appended.
        val decoded = Base64.decode(Constant.BASE_URL, Base64.DEFAULT)
        val url = String(decoded, charset("UTF-8")) + "get_question?auth=${keyString}&page=$page"

        val request = JsonObjectRequest(
            url,
            { response -> try {
                // Any missing `categories` array or missing field throws `JSONException`, which
                // the catch below shows as a popup. Rows parsed before the failure stay in
                // `queryList`.
                val categories: JSONArray = response.getJSONArray("categories")
                for (i in 0 until categories.length()) {
                    val json = categories.getJSONObject(i)
                    queryList.add(Query(
                        json.getString("cid"),
                        json.getString("question"),
                        json.getString("details"),
                        json.getString("tags"),
                        json.getString("date"),
                        json.getString("creator"),
                        json.getString("post_count")
                    ))
                }
                refreshLayout.isRefreshing = false

                if (page == 1) {
                    // Page 1 (first load or refresh) replaces the adapter, which drops all earlier
                    // pages and ads.
                    queryAdapter = QueryAdapter(context, queryList)
                    recyclerView.adapter = queryAdapter
                } else {
                    if (queryList.isNotEmpty()) {
                        queryAdapter.addMoreData(queryList)
                    } else {
                        // An empty later page means the server has no more data. `page` stays
                        // incremented, so the next scroll to the bottom is blocked only by the
                        // size check above.
                        Popup(context, "ERROR !", "no more data found", true).show()
                    }
                }
            } catch (e: JSONException) {
                refreshLayout.isRefreshing = false
                Popup(context, "ERROR !", e.message, true).show()
            }},
            { error ->
                refreshLayout.isRefreshing = false
                Popup(context, "ERROR !", error.message, true).show()
            })

        // Sent through the shared request queue from `Constant`. Responses arrive on the main
        // thread, so the views can be touched directly in the callbacks.
        Constant.queue(context).add(request)
    }

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        // Returning false turns off drag-to-reorder; only the horizontal swipe actions are used.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val query = queryAdapter.getQuery(viewHolder.adapterPosition)

            // Ad rows cannot be edited or deleted, so they are just redrawn to undo the swipe.
            if (query !is NativeAd) {
                query as Query
                // Only the row's creator, compared by name with `Constant.user`, may act on it.
                // Every other swipe is undone with `notifyItemChanged`.
                if (query.creator == Constant.user.name) {
                    if (direction == ItemTouchHelper.LEFT)
                        Option(context, object : Option.OnDeleteListener {
                            override fun onSelect(isDelete: Boolean) {
                                // On confirm the row is removed only after the server agrees. On
                                // cancel it is redrawn in place.
                                if (isDelete) deleteQuery(query.cid, viewHolder.adapterPosition)
                                else queryAdapter.notifyItemChanged(viewHolder.adapterPosition)
                            }
                        }).show()
                    else if (direction == ItemTouchHelper.RIGHT) {
                        queryAdapter.notifyItemChanged(viewHolder.adapterPosition)
                        // Hands the question to `EditActivity` through static fields, which must
                        // be set before the activity starts.
                        EditActivity.query = query
                        EditActivity.editTitle = Constant.EDIT_QUESTION
                        startActivity(Intent(context, EditActivity::class.java))
                    }
                } else {
                    queryAdapter.notifyItemChanged(viewHolder.adapterPosition)
                    Toast.makeText(context, "Only the creator can edit", Toast.LENGTH_SHORT).show()
                }
            } else queryAdapter.notifyItemChanged(viewHolder.adapterPosition)
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                                 dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            // Fade out the view as it is swiped out of the parent's bounds
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Opacity falls linearly with swipe distance. A swipe of half the width gives
                // alpha 0.5, and a full width gives 0.
                val alpha = 1 - abs(dX) / recyclerView.width
                viewHolder.itemView.alpha = alpha
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    })

    /**
     * Shows a blocking loader for the request's duration; every result path dismisses it.
     * `position` is the adapter position captured when the swipe happened.
     */
    internal fun deleteQuery(cid: String, position: Int) {
        val loader = Loader(context)
        loader.show()

        val date = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
        val sign = date + "makeeasy"
        val data = sign.toByteArray(charset("UTF-8"))
        val keyString = Base64.encodeToString(data, Base64.DEFAULT)

        val decoded = Base64.decode(Constant.BASE_URL, Base64.DEFAULT)
        val url = String(decoded, charset("UTF-8")) + "delete_question?auth=${keyString}&cid=$cid"

        val request = JsonObjectRequest(
            url,
            { response -> try {
                loader.dismiss()
                // Only a `status` of "success" removes the row. Any other status, bad JSON or
                // network error restores the swiped row and shows the server or error message.
                if (response.getString("status") == "success") {
                    queryAdapter.removeQuery(position)
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                } else {
                    queryAdapter.notifyItemChanged(position)
                    Popup(
                        context, "ERROR !",
                        response.getString("message"), true
                    ).show()
                }
            } catch (e: JSONException) {
                loader.dismiss()
                queryAdapter.notifyItemChanged(position)
                Popup(context, "ERROR !", e.message, true).show()
            }},
            { error ->
                loader.dismiss()
                queryAdapter.notifyItemChanged(position)
                Popup(context, "ERROR !", error.message, true).show()
            })

        Constant.queue(context).add(request)
    }
}
