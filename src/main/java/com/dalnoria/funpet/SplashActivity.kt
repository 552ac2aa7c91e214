/*
 * Decides the launch path. Once the ad-switch request returns, either a splash ad is loaded into
 * the container or a three-second countdown starts, and both paths end by opening the pet chooser
 * or the main screen and finishing this activity. The request result is also stored in
 * BaseApplication.showAd, which falls back to true when the request fails or answers with another
 * code. A five-second handler message backs up the ad path in case nothing loads. Any onStop arms
 * a forced exit that onResume checks.
 */
package com.dalnoria.funpet

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Message
import android.util.Log
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdListener
import com.google.android.gms.ads.InterstitialAd
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.homepage.entity.AdResult
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.showMainActivity
import com.dalnoria.funpet.utils.showPetChosenActivity
import com.dalnoria.funpet.utils.WeakHandler
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.Timer
import java.util.TimerTask

class SplashActivity : CommonActivity(), WeakHandler.IHandler {

    /**
     * The timeout message sent through this handler is handled in handleMsg.
     */
    private val mHandler = WeakHandler(this)
    /**
     * Set in onStop; together with isAgree it makes onResume leave the splash immediately.
     */
    private var mForceGoMain = false
    private var isAgree = false

    /**
     * Set by onAdLoaded or onAdShow; once true, the five-second timeout no longer navigates,
     * leaving onAdDismiss to do it.
     */
    private var mHasLoaded : Boolean = false

    private val MSG_GO_MAIN = 1

    private val AD_TIME_OUT : Long = 5000

    private var mInterstitialAd: InterstitialAd? = null

    private var timer : Timer ?= null   // 定时器

    // 只能执行一次
    var seconds = 3
    /**
     * Counts down from seconds on the timer's own thread. With a 1000 ms delay and period it runs
     * at about 1 s, 2 s and 3 s, reaches 0 on the third run and calls jump.
     */
    private val task : TimerTask by lazy {
        object : TimerTask(){
            override fun run() {

                seconds--

                 if(seconds == 0){
                     jump()
                 }

            }

        }
    }


    private fun startTimer(){
         // Cancels any earlier timer first so only one schedule runs at a time.
         stopTimer()
         timer = Timer()
         timer?.schedule(task, 1000, 1000)
     }


    private fun stopTimer(){
        if(timer != null){
            timer!!.cancel()
            timer = null
        }
    }

    private var splashAd: ATSplashAd? = null

    override fun initView() {

        //给本机设置uuid
        BaseApplication.instance.setUUID()
        // Sizes the ad container from the screen. Landscape keeps 90% of the width and the full
        // height (1920x1080 gives 1728x1080). Portrait or undefined keeps the full width and 85%
        // of the height (1080x1920 gives 1080x1632). The orientation is also locked to the sensor
        // variant of the current one.
        val lp = container.layoutParams
        // 根据屏幕方向调整广告宽高比例
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                lp.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
                lp.height = resources.displayMetrics.heightPixels
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                lp.width = resources.displayMetrics.widthPixels
                lp.height = (resources.displayMetrics.heightPixels * 0.85).toInt()
            }
            else -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                lp.width = resources.displayMetrics.widthPixels
                lp.height = (resources.displayMetrics.heightPixels * 0.85).toInt()
            }
        }

    }

    fun jump(){

        // An empty pet_type, which is the default when none is stored, sends the user to the pet
        // chooser instead of the main screen.
        if (ShareUtils.getString(applicationContext, "pet_type","") == "") {
            showPetChosenActivity(this)
        } else {
            showMainActivity(this)
        }
        finish()
    }

    override fun initData() {

        getData()

    }

    private fun getData(){
          // Only a non-null result with code "10000" is used, and its data flag picks the ad or
          // the countdown. Any other answer, or a failure, stores showAd as true but still takes
          // the countdown.
          RequestHelper.getAdByVersion(this, "2", AppUtil.getAppVersionCode(applicationContext), object :
              RequestHelper.OnDataBack<AdResult> {
              override fun onData(pData: AdResult?) {

                  if(pData != null && ("10000" == pData.code)){
                      BaseApplication.showAd = pData.data

                      if(pData.data){
                           showAd()
                      }else {
                           startTimer()
                      }
                  }else {
                      BaseApplication.showAd = true
                      startTimer()
                  }
              }

              override fun onFail(code: String?, msg: String?) {

                  BaseApplication.showAd = true
                  startTimer()

              }

          })
    }


    private fun showAd(){
        // 超时仍未加载广告则跳转
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN,AD_TIME_OUT)

        splashAd = ATSplashAd(this, container, "YOUR_SPLASH_PLACEMENT_ID", object : ATSplashAdListener {
            override fun onAdDismiss(p0: ATAdInfo?) {
                Log.e("TAG", "onAdDismiss------->")
                // Closing the ad is the normal exit of the ad path.
                jump()
            }

            // A no-fill only logs; navigation then comes from the timeout message, because
            // mHasLoaded stays false.
            override fun onNoAdError(p0: AdError?) {
                if (p0 != null) {
                    Log.e("TAG", p0.code + "----" + p0.desc)
                }
            }

            override fun onAdShow(p0: ATAdInfo?) {
                Log.e("TAG", "onAdShow------->")
                mHasLoaded = true
            }

            override fun onAdClick(p0: ATAdInfo?) {
                Log.e("TAG", "onAdClick------->")
            }

            override fun onAdTick(p0: Long) {
            }

            override fun onAdLoaded() {
                Log.e("TAG", "onAdLoaded------->")
                mHasLoaded = true

            }

        })

        // 检查开屏默认配置
        ATSplashAd.checkSplashDefaultConfigList(this, "YOUR_SPLASH_PLACEMENT_ID", null)

    }

    private fun goToMainActivity() {

        if (ShareUtils.getString(applicationContext, "pet_type","") == "") {
            showPetChosenActivity(this)
        } else {
            showMainActivity(this)
        }

        finish()
    }

    override fun handleMsg(msg: Message?) {

        when(msg?.what){

            MSG_GO_MAIN -> {
                // Skipped once the ad has loaded or shown, so a visible ad is not cut off.
                if (!mHasLoaded) {
                    goToMainActivity()
                }
            }

        }

    }

    override fun onResume() {
        if(mForceGoMain && isAgree) {
            // Drops the pending timeout so it cannot navigate a second time.
            mHandler.removeCallbacksAndMessages(null)
            goToMainActivity()
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Any stop, such as switching away, arms the forced exit checked in onResume.
        mForceGoMain = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the splash ad and cancels the timer so the countdown does not call jump after
        // the activity is gone.
        if (splashAd != null) {
            splashAd!!.onDestory()
        }
        stopTimer()
    }

    override fun intiLayout(): Int {

        return R.layout.activity_splash
    }

    override fun isImmerse(): Boolean {
        return true
    }

}
