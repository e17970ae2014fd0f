/*
 * Shows a growing list of Query entries mixed with NativeAd objects, sorting each entry into a
 * question row or an ad row by its runtime type. Question rows show the question, details, a fixed
 * image URL and an answer count with a colored dot chosen by that count, and a tap opens
 * QueryActivity with the query stored in a static field. Ad rows are filled by
 * populateNativeAdView. The caller's ArrayList is held by reference and changed in place by
 * addMoreData and removeQuery, each followed by the matching RecyclerView notification so the rows
 * stay in step with the list.
 */
package com.jalderix.MakeEasy.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderix.MakeEasy.QueryActivity
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso

class QueryAdapter(private val ctx: Context, private val queryList: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val AD_VIEW_TYPE = Constant.NATIVE_AD
    private val CONTENT_VIEW_TYPE = Constant.MENU_ITEM

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a NativeAd counts as content and is cast to Query when bound, so
        // the list may hold only Query and NativeAd objects.
        return if (queryList[position] is NativeAd) {
            AD_VIEW_TYPE
        } else {
            CONTENT_VIEW_TYPE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CONTENT_VIEW_TYPE -> {
                val view: View =
                    LayoutInflater.from(ctx).inflate(R.layout.project, parent, false)
                CateView(view)
            }
            AD_VIEW_TYPE -> {
                val view: View = LayoutInflater.from(ctx).inflate(
                    R.layout.ad_unified,
                    parent, false
                )
                NativeViewHolder(view)


            }
            else -> {
                val view: View = LayoutInflater.from(ctx).inflate(R.layout.project, parent, false)
                CateView(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if (getItemViewType(position) == AD_VIEW_TYPE) {
            val nativeAd = queryList[position] as NativeAd
            val nativeViewHolder = holder as NativeViewHolder
            populateNativeAdView(nativeAd, nativeViewHolder.nativeAdView)


        } else if (getItemViewType(position) == CONTENT_VIEW_TYPE) {
            val cateView = holder as CateView
            val query: Query = queryList[position] as Query
            cateView.title.text = query.question
            // Every question row requests this same fixed URL, so the image does not depend on the
            // query; the placeholder shows until it loads.
            Picasso.get().load( "https://picsum.photos/200/300")
                .placeholder(R.drawable.placeholder).fit().into(cateView.image)
            cateView.detail.text = query.details
            cateView.answer.text = "Answer " +query.count

            // Dot by answer count: above 50 gets dot_r, 11 to 50 gets dot_o, 10 or fewer gets
            // dot_g, so 51 gives dot_r, 50 gives dot_o and 10 gives dot_g; every branch sets a
            // drawable so a recycled row never keeps the previous query's dot.
            if(query.count.toInt() > 50){
                cateView.answer.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.dot_r, 0);
            }else if(query.count.toInt() > 10){
                cateView.answer.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.dot_o, 0);
            }else{
                cateView.answer.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.dot_g, 0);
            }
          // Set on each bind so a recycled row always shows the answer text, whatever visibility
          // the view had before.
          cateView.answer.visibility = View.VISIBLE
            cateView.itemView.setOnClickListener {
                // QueryActivity.query is assigned before startActivity, so the field holds this
                // row's query when the activity is launched.
                QueryActivity.query = query
                ctx.startActivity(Intent(ctx, QueryActivity::class.java))
            }

        }


    }

    private class CateView(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        val title: TextView = itemView.findViewById(R.id.title)
        val image: ImageView = itemView.findViewById(R.id.image)
        val detail: TextView = itemView.findViewById(R.id.des)
        val answer: TextView = itemView.findViewById(R.id.ans)


    }

    override fun getItemCount(): Int {
        return queryList.size
    }

    private class NativeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adView: NativeAdView =
            view.findViewById(R.id.native_ad_view)

        val nativeAdView: NativeAdView
            get() = adView

        /**
         * Registers the asset views once per inflated ad row so populateNativeAdView only fills
         * content on each bind.
         */
        init {
            adView.mediaView = (adView.findViewById(R.id.media_view))
            adView.callToActionView = (adView.findViewById(R.id.cta))
            adView.headlineView = (adView.findViewById(R.id.primary))
            adView.advertiserView = (adView.findViewById(R.id.secondary))
            adView.starRatingView = (adView.findViewById(R.id.rating_bar))
            adView.bodyView = (adView.findViewById(R.id.body))
            adView.iconView = (adView.findViewById(R.id.icon))
        }


    }

    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        (adView.headlineView as AppCompatTextView).text = nativeAd.headline
        (adView.bodyView as AppCompatTextView).text = nativeAd.body
        (adView.callToActionView as AppCompatButton).text = nativeAd.callToAction
        adView.mediaView?.setMediaContent(nativeAd.mediaContent)
        // Hidden assets use INVISIBLE, which keeps their space; in the else branch the icon was
        // just checked non-null, so the safe call always passes its drawable.
        if (nativeAd.icon == null) {
            (adView.iconView as AppCompatImageView).visibility = View.INVISIBLE

        } else {
            (adView.iconView as AppCompatImageView).setImageDrawable(
                nativeAd.icon?.drawable
            )
            (adView.iconView as AppCompatImageView).visibility = View.VISIBLE
        }
        // Both branches handle the advertiser identically, so advertiser visibility depends only
        // on nativeAd.advertiser and rating visibility only on nativeAd.starRating.
        if (nativeAd.starRating == null) {
            (adView.starRatingView as RatingBar).visibility = View.INVISIBLE
            if (nativeAd.advertiser == null) {
                (adView.advertiserView as AppCompatTextView).visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as AppCompatTextView).text = nativeAd.advertiser
                (adView.advertiserView as AppCompatTextView).visibility = View.VISIBLE

            }
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            (adView.starRatingView as RatingBar).visibility = View.VISIBLE
            if (nativeAd.advertiser == null) {
                (adView.advertiserView as AppCompatTextView).visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as AppCompatTextView).text = nativeAd.advertiser
                (adView.advertiserView as AppCompatTextView).visibility = View.VISIBLE

            }
        }


        // Attaches the ad only after all asset views are filled.
        adView.setNativeAd(nativeAd)
    }

    fun addMoreData(queries: ArrayList<Any>) {
        // size must be read before addAll: with 20 entries and 5 added,
        // notifyItemRangeInserted(20, 5) binds positions 20 to 24 without redrawing the first 20;
        // an empty list notifies a range of zero.
        val size = queryList.size
        queryList.addAll(queries)
        notifyItemRangeInserted(size, queries.size)
    }

    fun removeQuery(position: Int) {
        // position must be within 0 until itemCount; later entries shift down one, so removing 3
        // from 10 entries moves old 4..9 to 3..8, which notifyItemRemoved lets RecyclerView
        // animate.
        queryList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * This returns the raw entry, which may be a NativeAd instead of a Query. position must be
     * within 0 until itemCount, or ArrayList throws IndexOutOfBoundsException.
     */
    fun getQuery(position: Int): Any{
        return queryList[position]
    }
}
