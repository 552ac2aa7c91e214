/*
 * Hosts an image editor. An EfectFragment, built from the intent's PATH and STICK_URL extras,
 * fills the fragment container and holds the editable image, while a ViewPager shows the
 * TextStickerFragment tab. The text input, text colour and sticker callbacks all arrive at this
 * activity and are forwarded to that one efectFragment, so every text change lands on the same
 * editing surface. Saving takes the exported image path from efectFragment, stores it in the
 * database, posts EventBus notices, opens the completion screen and closes the editor.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.DialogContent
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.homepage.fragment.CommonDialogFragment
import com.dalnoria.funpet.homepage.fragment.EfectFragment
import com.dalnoria.funpet.homepage.fragment.TextColorFragment
import com.dalnoria.funpet.homepage.fragment.TextInputFragment
import com.dalnoria.funpet.homepage.fragment.TextStickerFragment
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventEditSave
import com.dalnoria.funpet.utils.showEditCompleteActivity

import org.greenrobot.eventbus.EventBus

class ImageEditAcivity : CommonActivity(), View.OnClickListener,
    TextInputFragment.OnEnterTextListener, TextColorFragment.OnCheckColorListener,
    TextStickerFragment.OnInputListener {

    /**
     * Default colour for new text stickers: opaque white.
     */
    val textColor: String by lazy { "#FFFFFF" }
    /**
     * Color.parseColor reads eight hex digits as #AARRGGBB. Alpha 00 makes the default text
     * background fully transparent.
     */
    val textBgColor: String by lazy { "#00000000" }
    /**
     * Created on first access in initView. STICK_URL is cast to MutableList<StickerBean> without
     * any check on the element type.
     */
    val efectFragment: EfectFragment by lazy {
        EfectFragment.newInstance(intent.getStringExtra("PATH"), intent.getSerializableExtra("STICK_URL") as MutableList<StickerBean>)
    }
    val textStickerFragment: TextStickerFragment by lazy {  TextStickerFragment()  }

    private var adShow = false // 标记广告是否显示
    override fun intiLayout(): Int {
        return R.layout.activity_image_edit
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        findViewById<ImageView>(R.id.iv_back).apply { visibility = View.VISIBLE }
        findViewById<TextView>(R.id.tv_right).apply { visibility = View.VISIBLE }
        findViewById<TextView>(R.id.tv_right).text = getString(R.string.save)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
        // replace() puts the editor fragment in the container, dropping any fragment already
        // there. commit() applies the change asynchronously.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, efectFragment)
            .commit()
        findViewById<ViewPager>(R.id.viewPager).adapter = EditPagerAdapter(supportFragmentManager)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.dalnoria.funpeti18n.R.id.iv_back -> {
                val content = DialogContent()
                content.title = getString(R.string.attention)
                content.content = getString(R.string.cancel_edit_note)
                CommonDialogFragment.newInstance(content)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            finish()
                        }

                        // Cancel has no action here, so editing simply continues.
                        override fun onClickCancel() {

                        }
                    })
                    .show(supportFragmentManager, "CommonDialogFragment")
            }
            com.dalnoria.funpeti18n.R.id.tv_right -> {
                saveImageWithSticker()
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The hardware back key is routed through a click on iv_back. Returning true consumes
            // the key, so the default back handling does not also finish the activity. Other keys
            // go to the superclass.
            KeyEvent.KEYCODE_BACK -> {
                findViewById<ImageView>(R.id.iv_back).performClick()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Inner class, so it can reach the activity's textStickerFragment and resources. It pages a
     * single fragment, so getCount is 1. getPageTitle uses the same position to read the
     * edit_tab_title array.
     */
    inner class EditPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        var fragments = mutableListOf<Fragment>(textStickerFragment)
        var titles = resources.getStringArray(R.array.edit_tab_title).toMutableList()

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    /**
     * cleanDrawLayout runs before getFilterImage is read. If the returned path is null or empty,
     * nothing is stored, no notice is posted and the editor stays open.
     */
    private fun saveImageWithSticker() {
        eventEditSave()
        efectFragment.cleanDrawLayout()
        efectFragment.getFilterImage().also {
            if (!TextUtils.isEmpty(it)) {
                val imageBean = ImageBean()
                EventBus.getDefault().post(EventBusNotice.FinishPictureSelectActivity("")) // 结束前面的activity
                // The saved record holds only the exported file path, and the same bean is passed
                // to the completion screen.
                imageBean.fileName = it
                BaseApplication.getInstance()
                    .insert(imageBean) // 把图片添加到数据库
                EventBus.getDefault().post(EventBusNotice.RefreshSqlPetImages("")) // 刷新本地已添加图片列表
                showEditCompleteActivity(this, imageBean)
                ToastHelper.showToast(
                    applicationContext,
                    resources.getString(R.string.save_image_complete)
                )
                // The editor closes after launching the completion screen, so back from there does
                // not return to it.
                finish()
            }
        }
    }

    /**
     * Each confirmed input adds a new text sticker with the default colours, white on transparent.
     * It also makes the colour controls in the sticker tab visible.
     */
    override fun onEnterText(text: String) {
        textStickerFragment.setChangeColorVisible()
        efectFragment.addTextSticker(
            text,
            Color.parseColor(textColor),
            Color.parseColor(textBgColor)
        )
    }

    /**
     * Type 0 sets the text colour and type 1 sets its background. Any other type is ignored.
     * parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    override fun onCheckColor(type: Int, color: String) {
        when(type) {
            0->{
                efectFragment.setTextColor(Color.parseColor(color))
            }
            1->{
                efectFragment.setTextBgColor(Color.parseColor(color))
            }
        }
    }

    override fun onClickStroke() {
        efectFragment.setTextStroke()
    }

    override fun onClickShadowLayer() {
        efectFragment.setTextShadowLayer()
    }

    override fun onInput() {
        // The input dialog is prefilled with the text of the currently selected sticker from
        // efectFragment.
        TextInputFragment.newInstance(efectFragment.getSelectedText()).show(supportFragmentManager, "TextInputFragment")
    }
}
