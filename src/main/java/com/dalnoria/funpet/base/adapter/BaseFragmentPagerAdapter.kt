/*
 * Feeds a FragmentStatePagerAdapter from a fixed list, where page pos is mFragments[pos], so pos
 * must lie in 0 until the list size.
 */
package com.dalnoria.funpet.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseFragmentPagerAdapter(fm: FragmentManager, var mFragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(pos: Int): Fragment {
        return mFragments[pos]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

}
