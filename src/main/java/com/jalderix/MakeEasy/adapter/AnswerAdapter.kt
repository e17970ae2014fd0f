/*
 * Shows a mixed list of answers and native ads in a RecyclerView, choosing the row layout by
 * whether each element is a NativeAd. Answer rows show the creator, a relative time, HTML details
 * and a tick whose icon reflects whether the answer's type is "option". When someone other than
 * the creator taps the tick, editType sends a request that flips the type between "option" and
 * "answer". On success it replaces the element at that position with a copy carrying the new type
 * and redraws that row. addMoreData and removeAnswer change the same list and notify the adapter
 * of the exact range changed.
 */
package com.jalderix.MakeEasy.adapter

import android.content.Context
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Answer
import com.jalderix.MakeEasy.service.Constant
import com.jalderix.MakeEasy.service.MyWebView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException

/**
 * answerList is the caller's list object, not a copy, so every change made here is also visible to
 * the caller.
 */
class AnswerAdapter (
    private val ctx: Context,
    private val answerList: ArrayList<Any>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private companion object {
        const val AD_TYPE = Constant.NATIVE_AD
        const val CONTENT_TYPE = Constant.MENU_ITEM
    }

    /**
     * Any element that is not a NativeAd counts as content, and onBindViewHolder then casts it to
     * Answer, so a different type there would throw ClassCastException.
     */
    override fun getItemViewType(position: Int): Int {
        return when (answerList[position]) {
            is NativeAd -> {
                AD_TYPE
            }
            else -> {
                CONTENT_TYPE
            }
        }
    }

    /**
     * Unrecognised view types fall back to the answer layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AD_TYPE -> {
                val unifiedNativeLayoutView = LayoutInflater.from(ctx).inflate(
                    R.layout.ad_unified, parent, false)
                NativeViewHolder(unifiedNativeLayoutView)
            }
            CONTENT_TYPE -> {
                val itemView = LayoutInflater.from(ctx).inflate(R.layout.answer, parent, false)
                CateView(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(ctx).inflate(R.layout.answer, parent, false)
                CateView(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(getItemViewType(position) == AD_TYPE){
            val nativeAd = answerList[position] as NativeAd
            populateNativeAdView(nativeAd, (holder as NativeViewHolder).nativeAdView)
        }else if(getItemViewType(position) == CONTENT_TYPE){
            val tmpHolder = holder as CateView
            val currentAnswer = answerList[position] as Answer
            tmpHolder.creator.text = currentAnswer.creator
            tmpHolder.time.text = Constant.prettyTime(currentAnswer.date)
            // Any casing of "option" gets the check icon, and every other value gets the checked
            // icon.
            if(currentAnswer.type.lowercase() == "option"){
                tmpHolder.type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0)
            }else{
                tmpHolder.type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked, 0, 0, 0)
            }
            // The details go through Constant.htmlData before being loaded into the row's
            // MyWebView.
            tmpHolder.webView.loadData(Constant.htmlData(currentAnswer.details))

            tmpHolder.type.setOnClickListener {
                // An answer is treated as the user's own when its creator equals
                // Constant.user.name, and such answers cannot be toggled.
                if(currentAnswer.creator == Constant.user.name){
                    Popup(ctx, "OOPS!", "You can not verify your own solution!", true).show()
                }else{
                    // This check is case-sensitive: exactly "option" becomes "answer", and any
                    // other value becomes "option".
                    if(currentAnswer.type == "option") editType(currentAnswer.nid, "answer", position)
                    else editType(currentAnswer.nid, "option", position)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return answerList.size
    }

    /**
     * The child views are registered with the NativeAdView once, when the holder is created, so
     * each bind only has to fill them.
     */
    private class NativeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nativeAdView: NativeAdView = view.findViewById(R.id.native_ad_view)

        init {
            nativeAdView.mediaView = nativeAdView.findViewById(R.id.media_view)
            nativeAdView.callToActionView = nativeAdView.findViewById(R.id.cta)
            nativeAdView.headlineView = nativeAdView.findViewById(R.id.primary)
            nativeAdView.advertiserView = nativeAdView.findViewById(R.id.secondary)
            nativeAdView.starRatingView = nativeAdView.findViewById(R.id.rating_bar)
            nativeAdView.bodyView = nativeAdView.findViewById(R.id.body)
            nativeAdView.iconView = nativeAdView.findViewById(R.id.icon)
        }
    }

    /**
     * A missing icon or star rating is hidden with INVISIBLE, so its space in the layout is kept.
     * The advertiser line is shown whenever an advertiser is present, with or without a rating.
     * setNativeAd is called last, after all assets are filled in.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        (adView.headlineView as AppCompatTextView).text = nativeAd.headline
        (adView.bodyView as AppCompatTextView).text = nativeAd.body
        (adView.callToActionView as AppCompatButton).text = nativeAd.callToAction
        val mediaView: MediaView? = adView.mediaView
        mediaView?.setMediaContent(nativeAd.mediaContent)
        if (nativeAd.icon == null) {
            (adView.iconView as AppCompatImageView).visibility = View.INVISIBLE
        } else {
            (adView.iconView as AppCompatImageView).setImageDrawable(nativeAd.icon?.drawable)
            (adView.iconView as AppCompatImageView).visibility = View.VISIBLE
        }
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
        adView.setNativeAd(nativeAd)
    }

    /**
     * Example: with 10 items and 5 new ones, the list grows to 15 and rows 10 through 14 are
     * reported as inserted.
     */
    fun addMoreData(newAnswerList: ArrayList<Any>){
        val pos = answerList.size
        answerList.addAll(newAnswerList)
        notifyItemRangeInserted(pos, newAnswerList.size)
    }

    /**
     * p must be a valid index. Later elements shift down by one, and so do their positions.
     */
    fun removeAnswer(p: Int) {
        answerList.removeAt(p)
        notifyItemRemoved(p)
    }

    /**
     * This throws ClassCastException if position p holds a NativeAd.
     */
    fun getAnswer(p: Int): Answer {
        return answerList[p] as Answer
    }

    /**
     * The auth value is today's date formatted as dd/MM/yyyy in the US locale, followed by
     * "makeeasy" and Base64-encoded. The link is the decoded BASE_URL plus update_type with auth,
     * typ and nid query parameters.
     */
    private fun editType(id: String, type: String, p: Int){
        val loader = Loader(ctx)
        loader.show()

        val auth = String(Base64.encode(
            (SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()) + "makeeasy").toByteArray(),
            Base64.DEFAULT))

        val link = String(Base64.decode(Constant.BASE_URL, Base64.DEFAULT)) +
                "update_type?auth=" + auth +
                "&typ=" + type +
                "&nid=" + id

        // With only a URL and listeners, Volley's JsonObjectRequest sends a GET with no body.
        val queue: RequestQueue = Constant.queue(ctx)
        val jsonObjectRequest = JsonObjectRequest(link,
            Response.Listener { response ->
                try {
                    // The loader is dismissed on every outcome: success, a JSON parse error and a
                    // network error.
                    loader.dismiss()
                    // Only a "success" status changes the list. Any other status shows the
                    // server's message in a popup.
                    if(response.getString("status") == "success"){
                        // p is the position captured when the row was bound. The new Answer copies
                        // every field of the old one except type.
                        val oldAnswer = answerList[p] as Answer
                        val answer = Answer(
                            oldAnswer.nid,
                            oldAnswer.question,
                            oldAnswer.date,
                            oldAnswer.details,
                            type,
                            oldAnswer.creator
                        )
                        answerList[p] = answer
                        notifyItemChanged(p)
                        if(type == "option")
                            Toast.makeText(ctx, "Answer not verified!", Toast.LENGTH_SHORT).show()
                        else
                            Toast.makeText(ctx, "Answer verified!", Toast.LENGTH_SHORT).show()
                    }else{
                        Popup(ctx, "ERROR !", response.getString("message"), true).show()
                    }

                } catch (e: JSONException) { loader.dismiss(); Popup(ctx, "ERROR !", e.message, true).show() }
            },
            Response.ErrorListener { error -> loader.dismiss(); Popup(ctx, "ERROR !", error.message, true).show() })
        queue.add(jsonObjectRequest)

    }

    /**
     * Holds the answer row's views. type is bound to the tick view, which shows the icon and
     * receives taps.
     */
    private class CateView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val creator: TextView = itemView.findViewById(R.id.creator)
        val time: TextView = itemView.findViewById(R.id.time)
        val type: TextView = itemView.findViewById(R.id.tick)
        val webView: MyWebView = itemView.findViewById(R.id.mywebview)
    }

}
