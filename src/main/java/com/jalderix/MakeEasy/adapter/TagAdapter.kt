/*
 * Shows a list of tag strings in a RecyclerView, one tags layout per row, and opens SearchActivity
 * when a row is tapped. The chosen tag goes through the static SearchActivity.tag field, not the
 * Intent, so the click handler sets it before calling startActivity. Every bind also plays the
 * down animation on the row.
 */
package com.jalderix.MakeEasy.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderix.MakeEasy.R
import com.jalderix.MakeEasy.SearchActivity

class TagAdapter(
    private val ctx: Context,
    private val tagList: List<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {

        return CateView(LayoutInflater.from(ctx).inflate(R.layout.tags, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder creates a CateView whatever the viewType.
        val view: CateView = holder as CateView

        view.title.text = tagList[position]

        view.itemView.setOnClickListener {

            SearchActivity.tag = tagList[position]

            ctx.startActivity(
                Intent(
                    ctx, SearchActivity::class.java
                )
            )

        }

        // Runs on every bind, including rebinds of recycled rows while scrolling, not only the
        // first time a row appears.
        setBottomAnimation(view.itemView)

    }


    private fun setBottomAnimation(viewToAnimate: View) {
        viewToAnimate.startAnimation(
            AnimationUtils.loadAnimation(
                ctx,
                R.anim.down
            )
        )
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    private class CateView(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tag)

    }

}
