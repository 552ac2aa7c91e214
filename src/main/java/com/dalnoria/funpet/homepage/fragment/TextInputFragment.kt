/*
 * Text entry dialog pre-filled from the TEXT argument. OK trims the input and, if anything is
 * left, hands it to the host activity through OnEnterTextListener; Cancel only dismisses.
 */
package com.dalnoria.funpet.homepage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dalnoria.funpet.R

/**
 * 文字输入弹框
 */
class TextInputFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_text_input, container, false)
        val input = view.findViewById<EditText>(R.id.et_input)
        input.setText(arguments?.getString("TEXT"))
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tv_ok).setOnClickListener {
            val text = input.text.toString().trim()
            // Blank or all-space input is dropped; the text goes to the activity only if it
            // implements the listener, and otherwise it is discarded silently.
            if (text.isNotEmpty()) (activity as? OnEnterTextListener)?.onEnterText(text)
            dismiss()
        }
        return view
    }

    interface OnEnterTextListener {
        fun onEnterText(text: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(text: String): TextInputFragment {
            // The starting text travels in the arguments so it survives a recreation of the
            // fragment.
            return TextInputFragment().apply { arguments = Bundle().apply { putString("TEXT", text) } }
        }
    }
}
