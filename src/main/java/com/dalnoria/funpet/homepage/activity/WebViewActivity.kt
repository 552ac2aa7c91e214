/*
 * Shows a web page from the intent extras "WEB_URL" and "WEB_TITLE" inside a WebView owned by
 * WebViewTool. initView registers for EventBus and links the progress bar to load start, progress
 * and stop. initData then attaches the WebView to the root layout and loads the URL. The back key
 * walks the page history before leaving the screen. Two events act on the open page: one runs the
 * page's checkOrderStatus script, and one reloads the URL after login.
 */
package com.dalnoria.funpet.homepage.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.WebViewTool

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：webview页面
 **/
class WebViewActivity : CommonActivity(), WebViewTool.OnWebViewListener {

    /**
     * webview
     */
    val webViewTool by lazy {
        // Created lazily, on first use in initView when the state listener is set.
        WebViewTool(this@WebViewActivity)
    }

    /**
     * 链接
     */
    var url = ""

    /**
     * 标题
     */
    var title = ""

    override fun initView() {
        EventBus.getDefault().register(this)
        webViewTool.setOnStateChangeListener(object : WebViewTool.OnStateChangeListener {
            override fun onProgress(progress: Int) {
                findViewById<ProgressBar>(R.id.progressBar).progress = progress
            }

            override fun onStartLoad() {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            override fun onStopLoad() {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

        })
    }

    override fun initData() {
        // The template turns a missing extra into the text "null", so url and title are never
        // Kotlin null.
        url = "${intent.getStringExtra("WEB_URL")}"
        title = "${intent.getStringExtra("WEB_TITLE")}"
        webViewTool.setOnWebViewListener(this)
        findViewById<LinearLayout>(R.id.ll_webview_root).addView(
            webViewTool.webview,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        webViewTool.loadUrl(url)
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    override fun onBackPressed() {
        // Back goes through page history first and closes the activity only when there is none
        // left.
        if (webViewTool.webview.canGoBack()) {
            webViewTool.webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The WebView is removed from its parent before WebViewTool releases it.
        findViewById<LinearLayout>(R.id.ll_webview_root).removeAllViews()
        webViewTool.releaseWebView()
        super.onDestroy()
    }

    override fun intiLayout(): Int {
        return R.layout.activity_webview
    }

    override fun isImmerse(): Boolean {
        return true
    }


    override fun onPageFinished(view: WebView?, url: String?) {
    }

    /**
     * 刷新订单状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebViewRefreshOrder(event: EventBusNotice.WebViewRefreshOrder) {
        // The "JavaScript:" scheme runs checkOrderStatus() inside the loaded page, so that page
        // must define the function.
        webViewTool.webview.loadUrl("JavaScript:checkOrderStatus()")
    }

    /**
     * 登录成功后，刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebViewLogin(event: EventBusNotice.WebViewLogin) {
        //重新加载页面
        webViewTool.loadUrl(url)
    }


}
