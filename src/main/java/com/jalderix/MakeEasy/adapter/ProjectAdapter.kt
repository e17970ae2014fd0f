/*
 * Shows a mixed list of Project entries and NativeAd objects in a RecyclerView, picking a row kind
 * from each entry's runtime type. getItemViewType classifies the entry, onCreateViewHolder
 * inflates the matching layout into a CateView or NativeViewHolder, and onBindViewHolder fills it:
 * projects get text, a Picasso image and a click that opens ProjectsActivity, while ads go through
 * populateNativeAdView. Both row kinds replay the slide animation on every bind. The list is only
 * read here, so its contents and order belong to the caller.
 */
package com.jalderix.MakeEasy.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderix.MakeEasy.ProjectsActivity
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.model.Project
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso

class ProjectAdapter(private val ctx: Context, private val projectList: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType and onCreateViewHolder both compare against these two fields, so the values
     * must differ for ads and projects to get different layouts.
     */
    private val AD_VIEW_TYPE = Constant.NATIVE_AD
    private val CONTENT_VIEW_TYPE = Constant.MENU_ITEM

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a NativeAd counts as content and is later cast to Project, so the
        // list may hold only Project and NativeAd objects or binding throws ClassCastException.
        return if (projectList[position] is NativeAd) {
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
      when (getItemViewType(position)) {
          CONTENT_VIEW_TYPE -> {
              val cateView = holder as CateView
              val project: Project = projectList[position] as Project
              cateView.title.text = project.name
              // The URL is Constant.BASE, then "MakeEasy/images/", then the image name, so image
              // "a.png" loads BASE + "MakeEasy/images/a.png"; fit() scales it to the ImageView's
              // measured size and the placeholder shows until it arrives.
              Picasso.get().load(Constant.BASE + "MakeEasy/images/" + project.image)
                  .placeholder(R.drawable.placeholder).fit().into(cateView.image)
              cateView.detail.text = project.details
              cateView.itemView.setOnClickListener {
                  // The tapped project is passed through the static ProjectsActivity.project
                  // field, assigned before startActivity so it already holds this row's project
                  // when the activity is launched.
                  ProjectsActivity.project = project


                  ctx.startActivity(Intent(ctx, ProjectsActivity::class.java))
              }
              // Runs on every bind, so a recycled row animates again each time it scrolls back
              // into view.
              setBottomAnimation(cateView.itemView)
          }
          AD_VIEW_TYPE -> {
              val nativeAd = projectList[position] as NativeAd
              val nativeViewHolder = holder as NativeViewHolder
              populateNativeAdView(nativeAd, nativeViewHolder.nativeAdView)
              setBottomAnimation(nativeViewHolder.nativeAdView)
          }
      }


    }

    private class CateView(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.title)
        val image: ImageView = itemView.findViewById(R.id.image)
        val detail: TextView = itemView.findViewById(R.id.des)


    }

    override fun getItemCount(): Int {
        return projectList.size
    }

    private class NativeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adView: NativeAdView =
            view.findViewById(R.id.native_ad_view)

        val nativeAdView: NativeAdView
            get() = adView

        /**
         * Runs once per inflated ad row, registering each asset view with the NativeAdView so
         * later binds only replace content.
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

    /**
     * The casts require the ad_unified layout to use AppCompatTextView, AppCompatButton,
     * AppCompatImageView and RatingBar for these ids, or binding throws ClassCastException.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        (adView.headlineView as AppCompatTextView).text = nativeAd.headline
        (adView.bodyView as AppCompatTextView).text = nativeAd.body
        (adView.callToActionView as AppCompatButton).text = nativeAd.callToAction
        adView.mediaView?.setMediaContent(nativeAd.mediaContent)
        // Missing optional assets become INVISIBLE rather than GONE, so they keep their space;
        // because holders are reused, each branch sets visibility explicitly to undo the previous
        // ad's state.
        if (nativeAd.icon == null) {
            (adView.iconView as AppCompatImageView).visibility = View.INVISIBLE
        } else {
            (adView.iconView as AppCompatImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            (adView.iconView as AppCompatImageView).visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            (adView.starRatingView as RatingBar).visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            (adView.starRatingView as RatingBar).visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            (adView.advertiserView as AppCompatTextView).visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as AppCompatTextView).text = nativeAd.advertiser
            (adView.advertiserView as AppCompatTextView).visibility = View.VISIBLE
        }
        // Called last, so the ad is attached only once every asset view is filled.
        adView.setNativeAd(nativeAd)
    }

    private fun setBottomAnimation(viewToAnimate: View) {
        val animation: Animation =
            AnimationUtils.loadAnimation(ctx, R.anim.down)
        viewToAnimate.startAnimation(animation)
    }
}
