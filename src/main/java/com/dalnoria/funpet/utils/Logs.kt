package com.dalnoria.funpet.utils

import android.util.Log

object Logs {
    fun loge(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun logi(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
