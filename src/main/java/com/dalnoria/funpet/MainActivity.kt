/*
 * Hosts a four-tab main screen: each tab swaps in a lazily created fragment, one shared cat/dog
 * fragment class being told its pet by a "pet_type" argument. At startup an upgrade check runs
 * first, and the tabs are shown only once that check settles: no update, a failed request, or a
 * dismissed optional update. The activity also owns one rewarded video ad for fragments that call
 * onStart. Ad events are passed to the last listener they gave, and a fresh ad is built after each
 * close. EventBus events can switch tabs from elsewhere.
 */
package com.dalnoria.funpet

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.afollestad.materialdialogs.MaterialDialog
import com.dalnoria.funpet.base.activity.BaseTabActivity
import com.dalnoria.funpet.homepage.entity.UpgradeBean
import com.dalnoria.funpet.homepage.fragment.AlbumFragment
import com.dalnoria.funpet.homepage.fragment.TranslationCatFragment
import com.dalnoria.funpet.homepage.fragment.TranslationFragment
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.event
import com.dalnoria.funpet.utils.showActivityDialog
import com.dalnoria.funpet.utils.showUpdateAppDialog
import com.dalnoria.funpet.utils.showUpdateDialog
import com.dalnoria.funpet.utils.update_app.DownloadTask
import com.yanzhenjie.permission.PermissionListener

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页面
 */
class MainActivity : BaseTabActivity(), View.OnClickListener, TranslationCatFragment.OnStartRewardAd {

    /**
     * Created only after storage permission is granted in the upgrade flow, and read again in
     * onActivityResult to finish installing.
     */
    var downloadTask: DownloadTask? = null
    /**
     * Written by getFragmentByIndex each time a tab is chosen.
     */
    private var currentIndex = 0
    //首页
    private val translationFragment by lazy {
        TranslationFragment()
    }

    private val albumFragment by lazy {
        AlbumFragment()
    }

    /**
     * Same class as dogFragment; only the "pet_type" argument set here ("choose_cat" vs
     * "choose_dog") tells the two apart, so it must be set before the fragment is attached.
     */
    private val catFragment: TranslationCatFragment by lazy {
        TranslationCatFragment().apply {
            val bundle = Bundle()
            bundle.putString("pet_type", "choose_cat")
            arguments = bundle
        }
    }

    private val dogFragment: TranslationCatFragment by lazy {
        TranslationCatFragment().apply {
            val bundle = Bundle()
            bundle.putString("pet_type", "choose_dog")
            arguments = bundle
        }
    }
    private var rewardedAd: ATRewardVideoAd? = null
    /**
     * Holds only the most recent caller of onStart; every reward or failure callback from
     * adLoadCallback goes to it.
     */
    private var onRewardListener: OnRewardListener? = null

    /**
     * The EventBus registration here is undone in onDestroy; no tab is shown until checkUpdate's
     * callback calls initMainUI.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        checkUpdate(AppUtil.getAppVersionCode(applicationContext), packageName)
    }

    override fun initView() {
        rewardedAd = createAndLoadRewardedAd()
        rewardedAd?.load()
        ll_translation.setOnClickListener(this)
        ll_content.setOnClickListener(this)
        ll_message.setOnClickListener(this)
        ll_me.setOnClickListener(this)
    }

    /**
     * Goes through the translation tab's click handler, so the tab highlight, analytics event and
     * fragment switch all happen as for a user tap.
     */
    fun initMainUI() {
        ll_translation.callOnClick()
    }

    private fun checkUpdate(versionCode: Int, packageName: String) {
        showLoadingDialog()
        RequestHelper.upgrade(this@MainActivity, versionCode, packageName, object : RequestHelper.OnDataBack<UpgradeBean> {
            override fun onData(pData: UpgradeBean?) {
                dismissLoadingDialog()
                if (pData != null) {
                    // Status 0 means no update: the tabs open and an activity dialog appears only
                    // when the promo has both an image and a URL.
                    if (pData.status == 0) {
                        initMainUI()
                        if (!TextUtils.isEmpty(pData.activity.image) && !TextUtils.isEmpty(pData.activity.url)) {
                            showActivityDialog(this@MainActivity, pData.activity)
                        }
                    } else {
                        // Any other status offers an update; status 2 makes it forced, so the
                        // cancel callback below is null and the tabs are never opened from this
                        // dialog.
                        val forceUpgrade: Boolean = pData.status == 2
                        showUpdateAppDialog(this@MainActivity, forceUpgrade, getString(R.string.has_new_version), getString(R.string.update_content),
                            //升级按钮点击回调
                            MaterialDialog.SingleButtonCallback { _, _ ->
                                PermissionUtils(this@MainActivity).checkPermission(10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionListener {
                                    // Permission granted: the task is created here so
                                    // onActivityResult can reach it later to install what it
                                    // downloads from pData.url.
                                    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                                        dismissProgressDialog()
                                        downloadTask = DownloadTask(this@MainActivity)
                                        showUpdateDialog(this@MainActivity, "", pData.url, downloadTask!!)
                                    }

                                    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                                        dismissLoadingDialog()
                                    }
                                })
                            },
                            //取消按钮回调
                            if (forceUpgrade) null else MaterialDialog.SingleButtonCallback { dialog, _ ->
                                dialog.dismiss() //取消关闭Dialog
                                initMainUI()
                            })
                    }
                } else {
                    // A null response is treated like "no update", so the user is never left
                    // without tabs.
                    initMainUI()
                }
            }

            // Network failure also falls back to the main UI instead of blocking startup.
            override fun onFail(code: String?, msg: String?) {
                dismissLoadingDialog()
                initMainUI()
            }
        })
    }

    override fun intiLayout(): Int {
        return R.layout.activity_main
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Tabs use indices 0, 1, 3 and 4; any other value, such as 2, falls to the translation
     * fragment.
     */
    private fun getFragmentByIndex(index: Int): Fragment {
        currentIndex = index
        return when (index) {
            0 -> translationFragment

            1 -> albumFragment

            3 -> catFragment

            4 -> dogFragment

            else -> translationFragment
        }
    }

    /**
     * Exactly one of the four tabs ends up selected, and that one matches the clicked id.
     */
    private fun setTabSelected(id: Int) {
        ll_translation.isSelected = (id == R.id.ll_translation)
        ll_content.isSelected = (id == R.id.ll_content)
        ll_message.isSelected = (id == R.id.ll_message)
        ll_me.isSelected = (id == R.id.ll_me)
    }

    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                R.id.ll_translation -> {
                    event("tab_translator", "点击翻译器tab")
                    setTabSelected(id)
                    switchContent(getFragmentByIndex(0))
                }

                R.id.ll_content -> {
                    event("tab_album", "点击相册tab")
                    setTabSelected(id)
                    switchContent(getFragmentByIndex(1))
                }
                R.id.ll_message -> {
                    event("tab_meow", "点击猫语tab")
                    setTabSelected(id)
                    switchContent(getFragmentByIndex(3))
                }

                R.id.ll_me -> {
                    event("tab_woof", "点击狗语tab")
                    setTabSelected(id)
                    switchContent(getFragmentByIndex(4))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Event indices do not match fragment indices: event 2 clicks ll_message, which loads
     * catFragment via index 3, and event 3 clicks ll_me, which loads dogFragment via index 4.
     * Event indices 1 and 4 pass the range check but match no branch, so nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainActivityTabClick(event: EventBusNotice.MainActivityTabClick) {
        if (event.index in 0..4) {
            when (event.index) {
                0 -> ll_translation.callOnClick()

                2 -> ll_message.callOnClick()

                3 -> ll_me.callOnClick()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 10010 with RESULT_OK is the only path that installs, and only if the
        // upgrade flow created downloadTask.
        if (resultCode == Activity.RESULT_OK && requestCode == 10010) {
            //安装结果处理
            if (downloadTask != null) {
                downloadTask!!.installProcess()
            }
        }
    }

    /**
     * The new ad starts loading at once with adLoadCallback attached. That property is set during
     * construction, so it exists before initView calls this.
     */
    private fun createAndLoadRewardedAd(): ATRewardVideoAd = ATRewardVideoAd(this, "YOUR_TOPON_PLACEMENT_ID").also { rewardedAd ->
        rewardedAd.setAdListener(adLoadCallback)
        rewardedAd.load()
    }

    /**
     * Stores the listener before any show, so reward or failure events from this ad reach this
     * caller.
     */
    override fun onStart(onRewardListener: OnRewardListener) {
        this.onRewardListener = onRewardListener
        rewardedAd?.run {
            // When no ad is ready, a non-cancelable hint dialog is shown that only tv_ok can
            // close, and a reload starts so a later call can succeed.
            if (isAdReady) {
                show(this@MainActivity)
            } else {
                val view = LayoutInflater.from(this@MainActivity)
                    .inflate(R.layout.dialog_get_write_permission, null)
                view.findViewById<TextView>(R.id.content).setText(R.string.no_ads_hint)
                val dialog = AlertDialog.Builder(this@MainActivity)
                    .setView(view)
                    .setCancelable(false)
                    .show()
                view.findViewById<View>(R.id.tv_ok)
                    .setOnClickListener {
                        dialog.dismiss()
                    }
                load()
            }
        }
    }

    /**
     * Load and play errors are both sent to onLoadFailed as text. For example, code 3001 with desc
     * "x" becomes " onRewardedVideoAdFailed:3001====x".
     */
    private val adLoadCallback = object : ATRewardVideoListener {

        override fun onRewardedVideoAdLoaded() {
        }

        override fun onRewardedVideoAdFailed(error: AdError?) {
            // Errors that arrive as null are dropped without telling the listener.
            if (error != null) {
                onRewardListener?.onLoadFailed(" onRewardedVideoAdFailed:" + error.code + "====" + error.desc)
            }
        }

        override fun onRewardedVideoAdPlayStart(arg0: ATAdInfo?) {
        }

        override fun onRewardedVideoAdPlayEnd(arg0: ATAdInfo?) {

        }

        override fun onRewardedVideoAdPlayFailed(error: AdError?, arg1: ATAdInfo?) {
            if (error != null) {
                onRewardListener?.onLoadFailed(" onRewardedVideoAdPlayFailed:" + error.code + "====" + error.desc)
            }
        }

        // Swaps in a newly built ad that is already loading, so the next onStart does not reuse
        // the one that just played.
        override fun onRewardedVideoAdClosed(arg0: ATAdInfo?) {
            rewardedAd = createAndLoadRewardedAd()
        }

        override fun onRewardedVideoAdPlayClicked(arg0: ATAdInfo?) {
        }

        // Fires only for the most recent onStart caller; earlier listeners were replaced.
        override fun onReward(arg0: ATAdInfo?) {
            onRewardListener?.onReward()
        }
    }

    /**
     * Implemented by callers of onStart so they can grant the reward or report why an ad could not
     * be loaded or played.
     */
    interface OnRewardListener {
        fun onReward()

        fun onLoadFailed(errorStr: String)
    }
}
