package com.dalnoria.funpet.utils

import android.app.Activity
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

/**
 * Asks for one runtime permission; a granted one succeeds at once without a request.
 */
class PermissionUtils(private val activity: Activity?) {

    fun checkPermission(requestCode: Int, permission: String, listener: PermissionListener) {
        val activity = activity ?: return
        if (AndPermission.hasPermission(activity, permission)) {
            listener.onSucceed(requestCode, mutableListOf(permission))
        } else {
            AndPermission.with(activity)
                .requestCode(requestCode)
                .permission(permission)
                .callback(listener)
                .start()
        }
    }
}
