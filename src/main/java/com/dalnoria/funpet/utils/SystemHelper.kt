package com.dalnoria.funpet.utils

import android.os.Build

object SystemHelper {
    // "sys_miui" on Xiaomi, "sys_flyme" on Meizu, otherwise "sys_other"
    fun getSystem(): String = when {
        Build.MANUFACTURER.equals("Xiaomi", true) -> "sys_miui"
        Build.MANUFACTURER.equals("Meizu", true) -> "sys_flyme"
        else -> "sys_other"
    }
}
