/*
 * Serves a fixed list of prebuilt views as pager pages. It adds each view to the container when
 * the page is created and removes it when the page is destroyed. Clicks are reported with the page
 * position translated by getRealPosition.
 */
package com.dalnoria.funpet.utils

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class LoopPagerAdapter(private val views: List<View>) : PagerAdapter() {

    var listener: OnViewPagerClickListener? = null

    interface OnViewPagerClickListener {
        fun onViewPagerClick(position: Int)
    }

    fun setOnViewPagerClickListener(listener: OnViewPagerClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        // The listener is read only when the page is created, so a listener set later does not
        // reach pages already instantiated.
        if (listener != null) view.setOnClickListener { listener!!.onViewPagerClick(getRealPosition(position)) }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Hardcodes a five-page layout: page 0 reports 2, page 4 reports 0, and pages 1 to 3 report 0
     * to 2.
     */
    fun getRealPosition(position: Int): Int {
        return if (position == 0) 2
        else if (position == 4) 0
        else position - 1
    }
}
