package com.dalnoria.funpet.utils

import android.content.Context
import android.widget.Toast
import com.dalnoria.funpet.BaseApplication

object ToastHelper {
    fun showToast(context: Context?, msg: String) {
        Toast.makeText(context ?: BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
    }
}
