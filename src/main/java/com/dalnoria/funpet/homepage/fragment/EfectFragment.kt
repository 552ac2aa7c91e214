/*
 * Editing canvas that shows the picture from the PATH argument under a layer of draggable text
 * stickers. The style setters act only on the selected sticker. A new sticker becomes selected,
 * and tapping a sticker selects it. select keeps at most one sticker marked with a dashed white
 * border. getFilterImage draws the whole container, stickers and any border included, into a JPEG
 * in the app's files directory. Calling cleanDrawLayout first keeps the border out of the saved
 * image.
 */
package com.dalnoria.funpet.homepage.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.utils.AppUtil
import java.io.File

/**
 * 图片编辑区: 原图 + 文字贴纸层
 */
class EfectFragment : BaseFragment() {

    /**
     * bgColor is stored apart from the view because mark rebuilds the background drawable on every
     * call; stroke and shadow record the current toggle state.
     */
    private class Sticker(val view: TextView, var bgColor: Int, var stroke: Boolean = false, var shadow: Boolean = false)

    private lateinit var container: FrameLayout
    private lateinit var stickerLayer: FrameLayout
    private var picture: Bitmap? = null
    /**
     * Null means nothing is selected, and then every style setter does nothing.
     */
    private var selected: Sticker? = null

    override fun getLayoutId(): Int = R.layout.fragment_efect

    override fun initView(view: View?) {
        container = findViewById(R.id.fl_efect)!!
        stickerLayer = findViewById(R.id.fl_sticker)!!
        // decodeFile returns null for a missing or unreadable path, which leaves the picture
        // empty.
        picture = BitmapFactory.decodeFile(arguments?.getString("PATH"))
        findViewById<ImageView>(R.id.iv_picture)!!.setImageBitmap(picture)
    }

    // 选中的贴纸画虚线框
    private fun mark(s: Sticker, on: Boolean) {
        s.view.background = GradientDrawable().apply {
            setColor(s.bgColor)
            // A selected sticker gets a 1dp white dashed border with 4dp dashes and 3dp gaps; an
            // unselected one keeps only its fill colour.
            if (on) setStroke(AppUtil.dip2px(context, 1), Color.WHITE, AppUtil.dip2px(context, 4).toFloat(), AppUtil.dip2px(context, 3).toFloat())
        }
    }

    private fun select(s: Sticker?) {
        // The previous sticker is unmarked before the switch so at most one border shows.
        selected?.let { mark(it, false) }
        selected = s
        s?.let { mark(it, true) }
    }

    fun addTextSticker(text: String, color: Int, bgColor: Int) {
        val tv = TextView(requireContext())
        val sticker = Sticker(tv, bgColor)
        tv.text = text
        tv.setTextColor(color)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        tv.setPadding(AppUtil.dip2px(context, 8), AppUtil.dip2px(context, 4), AppUtil.dip2px(context, 8), AppUtil.dip2px(context, 4))
        tv.setOnClickListener { select(sticker) }
        // 拖动: 只移动, 不拦截点击
        var lastX = 0f
        var lastY = 0f
        tv.setOnTouchListener { v, e ->
            if (e.actionMasked == MotionEvent.ACTION_MOVE) {
                // Raw screen coordinates are used because the view's own coordinates shift as it
                // moves; for example, down at rawX 100 then a move to 130 adds 30 to translationX.
                v.translationX += e.rawX - lastX
                v.translationY += e.rawY - lastY
            }
            lastX = e.rawX
            lastY = e.rawY
            // Returning false lets the view's normal touch handling, and with it the click
            // listener, still see the gesture.
            false
        }
        // -2 is WRAP_CONTENT; new stickers start centred in the layer.
        stickerLayer.addView(tv, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        select(sticker)
    }

    fun setTextColor(color: Int) {
        selected?.view?.setTextColor(color)
    }

    fun setTextBgColor(color: Int) {
        selected?.let {
            it.bgColor = color
            // Re-marking as selected rebuilds the background with the new colour and keeps the
            // border.
            mark(it, true)
        }
    }

    fun setTextStroke() {
        val s = selected ?: return
        s.stroke = !s.stroke
        // FILL_AND_STROKE with a 1dp stroke thickens the glyphs; turning the toggle off goes back
        // to FILL with zero width, and invalidate repaints.
        s.view.paint.style = if (s.stroke) Paint.Style.FILL_AND_STROKE else Paint.Style.FILL
        s.view.paint.strokeWidth = if (s.stroke) AppUtil.dip2px(context, 1).toFloat() else 0f
        s.view.invalidate()
    }

    fun setTextShadowLayer() {
        val s = selected ?: return
        s.shadow = !s.shadow
        // Radius 4 with a 2,2 offset in black; a radius of 0 removes the shadow layer.
        if (s.shadow) s.view.setShadowLayer(4f, 2f, 2f, Color.BLACK) else s.view.setShadowLayer(0f, 0f, 0f, 0)
    }

    fun getSelectedText(): String = selected?.view?.text?.toString() ?: ""

    fun cleanDrawLayout() {
        select(null)
    }

    /**
     * 合成原图与贴纸并保存, 返回文件路径, 失败返回 ""
     */
    fun getFilterImage(): String {
        return try {
            // Before layout the container measures 0x0, so only the bare picture is saved at its
            // own size, without stickers.
            val laidOut = container.width > 0 && container.height > 0
            val w = if (laidOut) container.width else picture!!.width
            val h = if (laidOut) container.height else picture!!.height
            val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            // container.draw also draws the child views, so stickers appear at their current
            // translation.
            if (laidOut) container.draw(canvas) else canvas.drawBitmap(picture!!, 0f, 0f, null)
            val file = File(requireContext().filesDir, "edit_${System.currentTimeMillis()}.jpg")
            // JPEG at quality 90, under a timestamped name so each save writes a new file.
            file.outputStream().use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Frees the composed bitmap's pixels once they have been written.
            out.recycle()
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(path: String?, stickers: MutableList<StickerBean>): EfectFragment {
            return EfectFragment().apply {
                arguments = Bundle().apply {
                    putString("PATH", path)
                    putSerializable("STICK_URL", ArrayList(stickers))
                }
            }
        }
    }
}
