/*
 * Fragment that only shows the text-style layout; it has no behaviour, and newInstance just
 * constructs it.
 */
package com.dalnoria.funpet.homepage.fragment

import android.view.View
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment

/**
 * 字体样式面板 (暂无选项)
 */
class TextStyleFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_text_style

    override fun initView(view: View?) {
    }

    companion object {
        @JvmStatic
        fun newInstance(): TextStyleFragment = TextStyleFragment()
    }
}
