/*
 * Fixes the start-up order for subclasses: onCreate sets the content view from intiLayout, then
 * calls initView before initData, so data loading can rely on views already existing.
 */
package com.dalnoria.funpet.base.activity

import android.os.Bundle

abstract class CommonActivity : BaseActivity() {

    abstract fun intiLayout(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(intiLayout())
        initView()
        initData()
    }
}
