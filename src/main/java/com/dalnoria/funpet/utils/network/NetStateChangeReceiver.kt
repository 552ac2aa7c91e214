package com.dalnoria.funpet.utils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.blankj.utilcode.util.NetworkUtils

/**
 * Tells every registered observer when the connectivity changes.
 */
class NetStateChangeReceiver : BroadcastReceiver() {

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        val connected = NetworkUtils.isConnected()
        for (observer in observers.toList()) {
            if (connected) observer.onNetConnected(NetworkUtils.getNetworkType()) else observer.onNetDisconnected()
        }
    }

    companion object {
        private val observers = ArrayList<NetStateChangeObserver>()

        fun registerObserver(observer: NetStateChangeObserver) {
            if (!observers.contains(observer)) observers.add(observer)
        }

        fun unregisterObserver(observer: NetStateChangeObserver) {
            observers.remove(observer)
        }

        @Suppress("DEPRECATION")
        fun registerReceiver(context: Context) {
            context.registerReceiver(NetStateChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }
}
