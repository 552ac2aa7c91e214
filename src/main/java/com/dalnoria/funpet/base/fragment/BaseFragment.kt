/*
 * Base fragment that inflates its subclass's layout once, reuses it, and passes that cached view
 * to initView after the view is created. It also offers view lookup, toasts and default paging
 * values.
 */
package com.dalnoria.funpet.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    var cacheView: View? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(view: View?)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(cacheView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout is inflated only on the first call, and later calls return the same instance;
        // attachToRoot is false because the fragment framework attaches the returned view.
        if (cacheView == null) {
            cacheView = inflater.inflate(getLayoutId(), container, false)
        }

        return cacheView
    }


    fun <T : View> findViewById(id: Int): T? {
        return if (cacheView != null) {
            cacheView!!.findViewById(id)
        } else null

    }


    var page = 0
    var size = 10


    fun onBackPressed(): Boolean {
        return false
    }

    protected fun toast(resId: Int) {
        toast(getString(resId))
    }

    protected fun toast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

}
