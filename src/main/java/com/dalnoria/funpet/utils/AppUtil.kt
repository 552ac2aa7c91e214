package com.dalnoria.funpet.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import java.math.BigDecimal

object AppUtil {

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun dip2px(context: Context?, dp: Int): Int =
        (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

    /**
     * Pads the view's top by the status bar height for immersive screens; a fixed height grows by
     * the same amount.
     */
    fun setImmerseLayoutPadding(context: Context?, view: View?) {
        val res = context?.resources ?: return
        view ?: return
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val barHeight = if (id > 0) res.getDimensionPixelSize(id) else 0
        view.layoutParams?.let { if (it.height > 0) it.height += barHeight }
        view.setPadding(view.paddingLeft, view.paddingTop + barHeight, view.paddingRight, view.paddingBottom)
    }

    // Fen to yuan text: 600 -> "6", 650 -> "6.5", 1 -> "0.01"
    fun convertIntAmount(amount: Long): String =
        BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString()
}
