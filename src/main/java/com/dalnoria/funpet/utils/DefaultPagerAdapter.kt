/*
 * Pages a fixed list of ready-made views, using each view itself as the page object. A click
 * listener, if set, is attached when a page is instantiated and reports that page's position.
 */
package com.dalnoria.funpet.utils

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class DefaultPagerAdapter(private val views: List<View>) : PagerAdapter() {
    var listener: OnViewPagerClickListener? = null

    fun setOnViewPagerClickListener(listener: OnViewPagerClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views.get(position)
        container.addView(view)
        // The listener is read at instantiation, so one set later reaches only pages created
        // afterwards.
        if (listener != null) {
            view.setOnClickListener { listener!!.onViewPagerClick(position) }
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the view itself.
        return view === `object`
    }

    interface OnViewPagerClickListener {
        fun onViewPagerClick(position: Int)
    }

}
