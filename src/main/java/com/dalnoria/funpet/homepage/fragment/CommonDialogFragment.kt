/*
 * Shows a confirm dialog whose title and message come from the arguments Bundle that newInstance
 * fills. The texts therefore survive a recreation of the fragment. The listener is held only in a
 * plain field, so after recreation it is null and both buttons just dismiss. Each button dismisses
 * the dialog first, then calls the matching listener method.
 */
package com.dalnoria.funpet.homepage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.entity.DialogContent

/**
 * 通用确认弹框: 标题, 内容, 确定 / 取消
 */
class CommonDialogFragment : DialogFragment() {

    private var onEnterListener: OnEnterListener? = null

    /**
     * Returns this so the listener can be chained onto newInstance before showing.
     */
    fun setOnEnterListener(listener: OnEnterListener): CommonDialogFragment {
        onEnterListener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_common, container, false)
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("TITLE")
        view.findViewById<TextView>(R.id.tv_content).text = arguments?.getString("CONTENT")
        view.findViewById<View>(R.id.tv_ok).setOnClickListener {
            // dismiss runs before the callback, so the dialog is already closing when the
            // listener's code runs.
            dismiss()
            onEnterListener?.onClickOk()
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            onEnterListener?.onClickCancel()
        }
        return view
    }

    interface OnEnterListener {
        fun onClickOk()
        fun onClickCancel()
    }

    companion object {
        @JvmStatic
        fun newInstance(content: DialogContent): CommonDialogFragment {
            return CommonDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("TITLE", content.title)
                    putString("CONTENT", content.content)
                }
            }
        }
    }
}
