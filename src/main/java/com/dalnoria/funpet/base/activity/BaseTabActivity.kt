/*
 * Hosts tab fragments in the R.id.content container, keeping one current fragment in mContent and
 * switching by hiding it and then showing or adding the next. Each real switch also calls the
 * event function that matches the new fragment's type.
 */
package com.dalnoria.funpet.base.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.fragment.AlbumFragment
import com.dalnoria.funpet.homepage.fragment.TranslationCatFragment
import com.dalnoria.funpet.homepage.fragment.TranslationFragment
import com.dalnoria.funpet.utils.eventTabAlbum
import com.dalnoria.funpet.utils.eventTabTranslate
import com.dalnoria.funpet.utils.eventTranslationCat

abstract class BaseTabActivity : CommonActivity() {
    private var mContent: Fragment? = null
    private val mFragMgr: FragmentManager by lazy { supportFragmentManager }


    protected fun switchContent(to: Fragment) {
        // This is an identity check, so asking for the current instance again does nothing and no
        // transaction or event repeats. For example, A then B then A first adds A, then hides A
        // and adds B, then hides B and shows A, which is already added.
        if (mContent !== to) {
            val transaction = mFragMgr.beginTransaction()
            if (mContent == null) {
                transaction
                    .add(R.id.content, to, to.id.toString())
                    .commitAllowingStateLoss()
            } else {
                if (to.isAdded) {
                    transaction.hide(mContent!!).show(to).commitAllowingStateLoss()
                } else {
                    transaction.hide(mContent!!).add(R.id.content, to).commitAllowingStateLoss()
                }
            }
            mContent = to
            if (to is TranslationFragment) {
                eventTabTranslate()
            } else if (to is AlbumFragment) {
                eventTabAlbum()
            } else if (to is TranslationCatFragment){
                eventTranslationCat()
            }
        }
    }
}
