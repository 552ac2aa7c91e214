/*
 * Base list screen that inflates a fixed layout holding a pull-to-refresh container, a
 * RecyclerView, and slots for an action bar, a bottom bar and a cover view. Subclasses supply the
 * layout manager, an optional decoration and the adapter. They receive refresh and load-more
 * callbacks through the listener interfaces and report completion with finishRefresh or
 * finishLoadmore. The adapter is created in init but only attached to the list on the first
 * notifyAdapter call; later calls just refresh the data.
 */
package com.dalnoria.funpet.base.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalnoria.funpet.R
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_base_list.*

abstract class BaseListActivity : BaseActivity(), OnRefreshListener, OnLoadmoreListener {

    private var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base_list)

        // Runs after setContentView because init reaches the synthetic views of that layout.
        init()
    }

    fun init() {

        // Load more fires only when the user pulls up, not automatically at the end of the list.
        refresh_layout.setEnableAutoLoadmore(false)
        refresh_layout.setRefreshHeader(ClassicsHeader(this))
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setRefreshFooter(ClassicsFooter(this))
        refresh_layout.setOnLoadmoreListener(this)

        recycler_view.layoutManager = setRecyclerViewLayoutManager()
        setRecyclerViewItemDecoration()?.apply {
            recycler_view.addItemDecoration(this)
        }

        // Kept but not attached yet; the list shows nothing until notifyAdapter runs.
        adapter = setAdapter()

    }

    protected abstract fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager

    protected abstract fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration?

    protected abstract fun setAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>?

    protected fun notifyAdapter() {
        adapter?.apply {
            // The first call attaches the adapter, which draws the current data; later calls only
            // notify.
            if (recycler_view.adapter == null) {
                recycler_view.adapter = this
            } else {
                notifyDataSetChanged()
            }
        }
    }

    protected fun notifyItemChanged(pos: Int){
        // Does nothing while no adapter exists.
        adapter?.apply {
            notifyItemChanged(pos)
        }
    }

    protected fun getAdapter() = adapter

    // The cast assumes the list keeps a SimpleItemAnimator, which the default animator is; a
    // different animator makes it throw.
    protected fun setSupportsChangeAnimations(flag: Boolean) {
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = flag
    }

    protected fun finishRefresh() {
        refresh_layout.finishRefresh()
    }

    protected fun finishLoadmore() {
        refresh_layout.finishLoadmore()
    }

    protected fun finishLoadmore(hasMore: Boolean) {
        refresh_layout.finishLoadmore()
        // Passing false stops further load-more pulls until load more is enabled again.
        refresh_layout.setEnableLoadmore(hasMore)
    }

    protected fun autoRefresh() {
        // Scrolls to the top first so the header shows while refreshing.
        recycler_view?.apply {
            scrollToPosition(0)
        }
        refresh_layout?.apply {
            autoRefresh()
        }
    }

    protected fun setBackground(background: Drawable) {
        llRootLayout.background = background
    }

    protected fun setActionBar(layout: Int) {
        // Inflating with the parent gives the view proper layout params. attachToRoot is false and
        // addView is called, so each call adds another view rather than replacing the previous
        // one.
        action_bar.addView(
            LayoutInflater.from(this).inflate(layout, action_bar, false)
        )
    }

    protected fun setBottomLayout(layout: Int) {
        bottom_layout.addView(
            LayoutInflater.from(this).inflate(layout, bottom_layout, false)
        )
    }

    protected fun setCoverLayout(layout: Int) {
        cover_layout.addView(
            LayoutInflater.from(this).inflate(layout, cover_layout, false)
        )
    }

    protected fun setCoverVisible(visible: Boolean) {
        cover_layout.visibility = if (visible) VISIBLE else GONE
    }

    protected fun setListVisible(visible: Boolean) {
        refresh_layout.visibility = if (visible) VISIBLE else GONE
    }
}
