/*
 * Gives ViewPager2 one fragment per entry in Constant.categories, picking the fragment class by
 * page index and passing that index to its newInstance.
 */
package com.jalderix.MakeEasy.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalderix.MakeEasy.fragment.LiveFragment
import com.jalderix.MakeEasy.fragment.ProjectFragment
import com.jalderix.MakeEasy.fragment.QueryFragment
import com.jalderix.MakeEasy.fragment.TagFragment
import com.jalderix.MakeEasy.service.Constant

class ViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return Constant.categories.size
    }

    override fun createFragment(position: Int): Fragment {
        // Positions 0 to 2 map to fixed fragments and any later position becomes a LiveFragment,
        // so the order of Constant.categories must follow this mapping.
        return when (position) {
            0 -> QueryFragment.newInstance(position)
            1 -> ProjectFragment.newInstance(position)
            2 -> TagFragment.newInstance(position)
            else -> LiveFragment.newInstance(position)
        }
    }
}
