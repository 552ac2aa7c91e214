/*
 * Base fragment that watches network changes and can lock its AppBarLayout against dragging. It
 * registers with NetStateChangeReceiver in onViewCreated and unregisters in onDestroy, and its
 * connect and disconnect callbacks are empty so subclasses can override them. Locking puts a
 * DragCallback whose canDrag returns false on the bar's Behavior, and unlocking sets that callback
 * back to null.
 */
package com.dalnoria.funpet.base.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.material.appbar.AppBarLayout
import com.dalnoria.funpet.utils.network.NetStateChangeObserver
import com.dalnoria.funpet.utils.network.NetStateChangeReceiver

abstract class FoldFragment : BaseFragment(), NetStateChangeObserver {
    override fun onNetDisconnected() {

    }

    override fun onNetConnected(networkType: NetworkUtils.NetworkType?) {

    }

    // A null callback clears a previously installed one
    private fun setAppBarDragCallback(appbar: AppBarLayout, dragCallback: AppBarLayout.Behavior.DragCallback?) {
        // The cast needs the bar to sit directly in a CoordinatorLayout; if it has no Behavior,
        // the safe call makes this a no-op.
        val layoutParams = appbar.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as AppBarLayout.Behavior?
        behavior?.setDragCallback(dragCallback)
    }

    /**
     * Holds the last requested lock state, so a repeat request with the same value returns at
     * once. It starts false, so an unlock before any lock does nothing.
     */
    private var forbidAppBarScroll: Boolean? = false
    protected fun forbidAppBarScroll(appbar: AppBarLayout, forbid: Boolean) {
        if (forbid == forbidAppBarScroll) {
            return
        }
        if (forbid) {
            forbidAppBarScroll = true
            // Before the first layout, the change waits for a global layout listener that removes
            // itself so it runs once. The flag is updated right away in both cases.
            if (ViewCompat.isLaidOut(appbar)) {
                setAppBarDragCallback(appbar, object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                        return false
                    }
                })
            } else {
                appbar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        appbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        setAppBarDragCallback(appbar, object : AppBarLayout.Behavior.DragCallback() {
                            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                                return false
                            }
                        })
                    }
                })
            }
        } else {
            forbidAppBarScroll = false
            if (ViewCompat.isLaidOut(appbar)) {
                setAppBarDragCallback(appbar, null)
            } else {
                appbar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        appbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        setAppBarDragCallback(appbar, null)
                    }
                })
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        NetStateChangeReceiver.registerObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        NetStateChangeReceiver.unregisterObserver(this)

    }
}
