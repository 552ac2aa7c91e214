package com.dalnoria.funpet.utils

import android.content.Context
import android.content.SharedPreferences
import com.dalnoria.funpet.BaseApplication

/**
 * Settings kept in one preferences file; a null context falls back to the application.
 */
object ShareUtils {

    private fun sp(context: Context?): SharedPreferences =
        (context ?: BaseApplication.context).getSharedPreferences("funpet", Context.MODE_PRIVATE)

    fun getString(context: Context?, key: String, def: String): String = sp(context).getString(key, def) ?: def

    fun putString(context: Context?, key: String, value: String) = sp(context).edit().putString(key, value).apply()

    fun getInt(context: Context?, key: String, def: Int): Int = sp(context).getInt(key, def)

    fun putInt(context: Context?, key: String, value: Int) = sp(context).edit().putInt(key, value).apply()

    fun getBoolean(context: Context?, key: String, def: Boolean): Boolean = sp(context).getBoolean(key, def)

    fun putBoolean(context: Context?, key: String, value: Boolean) = sp(context).edit().putBoolean(key, value).apply()
}
