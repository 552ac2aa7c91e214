package com.dalnoria.funpet.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A JavaScript-enabled WebView that reports load start, progress and stop.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewTool(activity: Activity) {

    val webview = WebView(activity)
    private var stateListener: OnStateChangeListener? = null
    private var webViewListener: OnWebViewListener? = null

    init {
        webview.settings.javaScriptEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                stateListener?.onStartLoad()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                stateListener?.onStopLoad()
                webViewListener?.onPageFinished(view, url)
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                stateListener?.onProgress(newProgress)
            }
        }
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener) {
        stateListener = listener
    }

    fun setOnWebViewListener(listener: OnWebViewListener) {
        webViewListener = listener
    }

    fun loadUrl(url: String) {
        webview.loadUrl(url)
    }

    fun releaseWebView() {
        stateListener = null
        webViewListener = null
        webview.stopLoading()
        webview.destroy()
    }

    interface OnStateChangeListener {
        fun onProgress(progress: Int)
        fun onStartLoad()
        fun onStopLoad()
    }

    interface OnWebViewListener {
        fun onPageFinished(view: WebView?, url: String?)
    }
}
