package com.dalnoria.funpet.utils.update_app

import android.app.ProgressDialog
import android.content.Context

/**
 * The update download's dialog: a horizontal bar (set max 100, progress in percent) and a message.
 */
@Suppress("DEPRECATION")
class CommonProgressDialog(context: Context) : ProgressDialog(context) {
    init {
        setProgressStyle(STYLE_HORIZONTAL)
    }
}
