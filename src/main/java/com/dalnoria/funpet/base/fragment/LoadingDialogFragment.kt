/*
 * Loading dialog that an outside touch cannot close. onCreateDialog builds a titleless, centered,
 * full-width Dialog with no dimming, and onCreateView inflates dialog_loading and plays the
 * loading GIF in it.
 */
package com.dalnoria.funpet.base.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dalnoria.funpet.R
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.showGifImage

class LoadingDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, container)
        showGifImage(
            view.findViewById(R.id.sd_loading),
            "res://com.dalnoria.funpet/${R.mipmap.loading}",
            AppUtil.dip2px(context, 100),
            AppUtil.dip2px(context, 100)
        )
        return view
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(activity!!, R.style.CustomPushDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setContentView(R.layout.dialog_loading)

        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        val lp = window!!.attributes

        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT//这里根据需求设定
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.dimAmount = 0.0f//去背景遮盖

        window.attributes = lp
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // showNow commits at once, so after the first show isAdded is true and later show calls
        // are ignored instead of adding the fragment twice.
        if (!isAdded) {
            showNow(manager, tag)
        }

    }
}
