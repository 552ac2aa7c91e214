package com.dalnoria.funpet.utils.network

import com.blankj.utilcode.util.NetworkUtils

interface NetStateChangeObserver {
    fun onNetDisconnected()

    fun onNetConnected(networkType: NetworkUtils.NetworkType?)
}
