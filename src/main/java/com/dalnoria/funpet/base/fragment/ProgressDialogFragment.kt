/*
 * Progress dialog that shows the dialog_progress layout in a titleless, centered, full-width
 * Dialog with no dimming, which touches outside it do not close.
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

class ProgressDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return LayoutInflater.from(activity).inflate(R.layout.dialog_progress, container)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(activity!!, R.style.CustomPushDialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window!!.setContentView(R.layout.dialog_progress)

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
        // The isAdded check makes repeated show calls harmless: showNow adds the fragment at once,
        // so a second show before dismissal does nothing.
        if (!isAdded) {
            showNow(manager, tag)
        }

    }
}
