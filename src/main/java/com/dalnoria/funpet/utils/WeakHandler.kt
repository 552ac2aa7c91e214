package com.dalnoria.funpet.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * Main-thread handler that passes messages to its owner without keeping the owner alive.
 */
class WeakHandler(owner: IHandler) : Handler(Looper.getMainLooper()) {

    private val owner = WeakReference(owner)

    override fun handleMessage(msg: Message) {
        owner.get()?.handleMsg(msg)
    }

    interface IHandler {
        fun handleMsg(msg: Message?)
    }
}
