/*
 * Runs a screen where the user holds one of two areas to record a human or a pet voice. A human
 * press is answered with a random pet sound from AudioPlayerUtils, and a pet press with a random
 * line from a string array; the stored pet type picks which. On setup it starts loading an
 * interstitial and sizes the image carousel. getData then sets BaseApplication.showAd and, from
 * its callback, requests the translation-per-ad count, the banner ad and the carousel items, so
 * all three read the switch after it is set. Each long and loud pet press schedules adPress three
 * seconds later, and a ShowAdEvent from EventBus also calls it.
 */
package com.dalnoria.funpet.homepage.fragment

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseActivity
import com.dalnoria.funpet.base.fragment.FoldFragment
import com.dalnoria.funpet.homepage.entity.AdResult
import com.dalnoria.funpet.homepage.entity.AudioAdResult
import com.dalnoria.funpet.homepage.entity.BannerItem
import com.dalnoria.funpet.homepage.entity.BannerResult
import com.dalnoria.funpet.homepage.entity.ShowAdEvent
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.AudioPlayerUtils
import com.dalnoria.funpet.utils.AudioRecordUtils
import com.dalnoria.funpet.utils.FrescoNewBannerImageLoader
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.PermissionUtils
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventTranslateCatHuman
import com.dalnoria.funpet.utils.eventTranslateDogHuman
import com.dalnoria.funpet.utils.eventTranslateHumanCat
import com.dalnoria.funpet.utils.eventTranslateHumanDog
import com.dalnoria.funpet.utils.eventTranslateSwitchCat
import com.dalnoria.funpet.utils.eventTranslateSwitchDog
import com.dalnoria.funpet.utils.urlJump
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as its own click listener for the pet switch and its own touch listener for both record
 * areas, so onClick and onTouch branch on the view id.
 */
class TranslationFragment :
    FoldFragment(),
    View.OnClickListener, View.OnTouchListener {

  // Number of pet-voice translations between two interstitial ads; -1 until loaded
  private var audioRecordNum = -1
  private var selectIndex = -1
  /**
   * Assigned in initView; onClick, onTouch, onHiddenChanged, onStop and onDestroy all call it, so
   * they rely on initView having run first.
   */
  lateinit var audioPlayer: AudioPlayerUtils
  lateinit var audioRecord: AudioRecordUtils

  /**
   * Holds "choose_cat" or "choose_dog". initView reads it from ShareUtils with "choose_cat" as
   * default, and onClick toggles it in memory only.
   */
  private lateinit var petType: String

  /**
   * While true, onTouch swallows every touch, so a second permission request cannot start; the
   * permission callbacks clear it.
   */
  var isAskingPermission = false
  /**
   * Created on each ACTION_DOWN and cancelled and set to null on ACTION_UP or ACTION_CANCEL.
   */
  var timer: Timer? = null
  private var bannerErrorCode = "-1001"
  /**
   * Bound to the looper of the thread that constructs the fragment; it carries the delayed adPress
   * call, and onDestroy empties its queue.
   */
  private val handler = Handler()
  /**
   * Backing list for the carousel: setBanner replaces its contents, and the click listener indexes
   * into it by position.
   */
  private var bannerList = mutableListOf<BannerItem>()

  override fun getLayoutId(): Int = R.layout.frament_translation

  /**
   * Registering here pairs with unregister in onDestroy, so showAdEvent receives events for the
   * whole fragment lifetime, including while hidden.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBus.getDefault().register(this)
  }

  /**
   * Order matters: petType must be read before setFragmentStyle, and audioPlayer and audioRecord
   * must exist before setHeader attaches the touch handler that uses them.
   */
  override fun initView(rootView: View?) {
    val mContext = context

    // The ad container starts hidden; only the banner AdListener shows it, once an ad has loaded.
    requireView().findViewById<FrameLayout>(R.id.ad_view_container).visibility = View.GONE
    interstitialAd = createAndLoadInterstitialAd()

    AppUtil.setImmerseLayoutPadding(
            mContext!!, requireView().findViewById<LinearLayoutCompat>(
            R.id.ll_head
    )
    )
    petType = ShareUtils.getString(mContext, "pet_type", "choose_cat")
    audioPlayer = AudioPlayerUtils(mContext)
    // On every release the human-voice label returns to its default text; the view check skips
    // this if the callback arrives after the view is gone.
    audioPlayer.setOnReleaseListener(
            object : AudioPlayerUtils.OnReleaseListener {
              override fun onRelease() {
                selectIndex = -1
                if (view?.findViewById<TextView>(R.id.tv_long_press_record_human_voice) != null) {
                  requireView().findViewById<TextView>(R.id.tv_long_press_record_human_voice)
                          .text = resources.getString(R.string.long_press_record_human_voice)
                }
              }
            }
    )
    audioRecord = AudioRecordUtils()
    // The carousel is as wide as the screen minus 40 dp and 35% as tall: on a 1080 px screen where
    // 40 dp is 120 px, width is 960 and height is 336.
    val layoutParams = requireView().findViewById<Banner>(R.id.banner).layoutParams
    layoutParams.width = (requireActivity() as BaseActivity).screenWidth - AppUtil.dip2px(mContext, 40)
    layoutParams.height = (layoutParams.width*0.35).toInt()
    Logs.loge("debug","width:${layoutParams.width},height:${layoutParams.height}")
    requireView().findViewById<Banner>(R.id.banner).layoutParams = layoutParams
    setFragmentStyle()
    setHeader()

    getData()
  }


  /**
   * A reply code other than "10000" and a failed request both leave ads switched on. The follow-up
   * requests are chained from here so they see the final showAd value.
   */
  private fun getData() {
    context?.let {
      RequestHelper.getAdByVersion(
              it, "2", AppUtil.getAppVersionCode(it),
              object : RequestHelper.OnDataBack<AdResult> {
                override fun onData(result: AdResult?) {
                  if (result != null && "10000" == result.code) {
                    BaseApplication.showAd = result.data
                  } else {
                    BaseApplication.showAd = true
                  }
                  // After a successful reply, the follow-up requests start only while the activity
                  // exists and is not finishing.
                  if(activity!=null&&!activity!!.isFinishing){
                    getAudioAd()
                    loadBannerAd()
                    getBanners()
                  }
                }

                override fun onFail(code: String?, msg: String?) {
                  BaseApplication.showAd = true
                  getAudioAd()
                  loadBannerAd()
                  getBanners()
                }

              }
      )
    }
  }

  /**
   * A failure, a code other than "10000" or null data leaves the carousel as it is.
   */
  private fun getBanners() {
    if (activity != null) {
      RequestHelper.getBanner(
              requireActivity(), "2",
              object : RequestHelper.OnDataBack<BannerResult> {
                override fun onData(result: BannerResult?) {
                  if(activity!=null&&!activity!!.isFinishing){
                    if (result != null && "10000" == result.code) {
                      result.data?.let {
                        setBanner(it)
                      }
                    }
                  }

                }

                override fun onFail(errorCode: String?, msg: String?) {
                }

              }
      )
    }
  }

  /**
   * An empty list hides the carousel and leaves bannerList untouched. A non-empty list is copied
   * in and shown with no indicator, autoplaying every 2000 ms. Its image loader is sized to the
   * screen width minus 50 dp by 70 dp.
   */
  fun setBanner(list: MutableList<BannerItem>) {
    if (list.size > 0) {
      bannerList.clear()
      bannerList.addAll(list)
      requireView().findViewById<Banner>(R.id.banner).setImages(bannerList)
      requireView().findViewById<Banner>(R.id.banner).setImageLoader(
              FrescoNewBannerImageLoader(
                      (requireActivity() as MainActivity).screenWidth - AppUtil.dip2px(context, 50),
                      AppUtil.dip2px(context, 70)
              )
      )
      requireView().findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.NOT_INDICATOR)
      requireView().findViewById<Banner>(R.id.banner).isAutoPlay(true)
      requireView().findViewById<Banner>(R.id.banner).setDelayTime(2000)
      requireView().findViewById<Banner>(R.id.banner)
              .setOnBannerListener(object : OnBannerListener {
                // position indexes bannerList, which holds the same items as the images handed to
                // the carousel.
                override fun OnBannerClick(position: Int) {
                  if (activity != null) {
                    urlJump(
                            requireActivity(), bannerList[position].banner_url, ""
                    )
                  }
                }
              })
      requireView().findViewById<Banner>(R.id.banner).start()
      requireView().findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
    } else {
      requireView().findViewById<Banner>(R.id.banner).visibility = View.GONE
    }
  }

  /**
   * Any petType other than "choose_dog" gets the cat texts and images. Both branches reset the
   * human-voice label, so switching pets clears any playing or error text.
   */
  private fun setFragmentStyle() {
    if ("choose_dog" == petType) {
      requireView().findViewById<TextView>(R.id.tv_long_press_record_pet_voice)
              .text = resources.getString(R.string.long_press_record_dog_voice)
      requireView().findViewById<TextView>(R.id.tv_change_pet)
              .text = resources.getString(R.string.change_to_cat)
      requireView().findViewById<TextView>(R.id.tv_long_press_record_human_voice)
              .text = resources.getString(R.string.long_press_record_human_voice)
      requireView().findViewById<ImageView>(R.id.iv_change_pet)
              .setImageResource(R.mipmap.dog_small)
      requireView().findViewById<ImageView>(R.id.iv_pet_voice_icon)
              .setImageResource(R.mipmap.dogjump)
      requireView().findViewById<ImageView>(R.id.iv_pet_voice_icon).setPadding(
              resources.getDimensionPixelOffset(R.dimen.dp_10),
              0,
              resources.getDimensionPixelOffset(R.dimen.dp_20),
              0
      )
      val layoutParams = RelativeLayout.LayoutParams(
              resources.getDimensionPixelSize(R.dimen.dp_30), resources.getDimensionPixelSize(
              R.dimen.dp_38
      )
      )
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
    } else {
      requireView().findViewById<TextView>(R.id.tv_long_press_record_pet_voice)
              .text = resources.getString(R.string.long_press_record_cat_voice)
      requireView().findViewById<TextView>(R.id.tv_change_pet)
              .text = resources.getString(R.string.change_to_dog)
      requireView().findViewById<TextView>(R.id.tv_long_press_record_human_voice)
              .text = resources.getString(R.string.long_press_record_human_voice)
      requireView().findViewById<ImageView>(R.id.iv_change_pet)
              .setImageResource(R.mipmap.icon_cat)
      requireView().findViewById<ImageView>(R.id.iv_pet_voice_icon)
              .setImageResource(R.mipmap.cat_big)
      requireView().findViewById<ImageView>(R.id.iv_pet_voice_icon)
              .setPadding(0, 0, 0, 0)
      val layoutParams = RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
      )
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
    }
  }

  /**
   * Only the switch area gets a click listener; both record areas go to onTouch, whose true return
   * lets them receive the matching ACTION_UP.
   */
  private fun setHeader() {
    requireView().findViewById<LinearLayout>(R.id.ll_change_pet).setOnClickListener(this)
    requireView().findViewById<RelativeLayout>(R.id.rl_long_press_record_human_voice)
            .setOnTouchListener(this)
    requireView().findViewById<RelativeLayout>(R.id.rl_long_press_record_pet_voice)
            .setOnTouchListener(this)
  }

  /**
   * Toggling the pet restyles the screen and stops any playing answer; the player's release
   * listener resets the human label again.
   */
  override fun onClick(v: View?) {
    if (v == null) return
    when (v.id) {
      R.id.ll_change_pet -> {
        if ("choose_cat" == petType) {
          petType = "choose_dog"
          eventTranslateSwitchDog()
        } else {
          petType = "choose_cat"
          eventTranslateSwitchCat()
        }
        setFragmentStyle()
        audioPlayer.releaseWithListener()
      }
    }
  }

  // Stays true until the press has lasted 1.5 s
  var isTimeShort = true

  /**
   * Returns true in every path, so the touched view keeps the whole gesture. Without the record
   * permission a touch only starts a request, or is ignored while one is pending, and nothing is
   * recorded; the user must press again after granting.
   */
  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    if (event == null) return true
    if (v == null) return true
    if (isAskingPermission) {
      return true
    }

    if (!AndPermission.hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)) {
      isAskingPermission = true
      PermissionUtils(activity).checkPermission(
              10004, Manifest.permission.RECORD_AUDIO,
              object : PermissionListener {
                override fun onSucceed(
                        requestCode: Int,
                        grantPermissions: MutableList<String>
                ) {
                  // Success clears the flag only for request 10004, while a failure clears it for
                  // any request code.
                  if (requestCode == 10004) {
                    isAskingPermission = false
                  }
                }

                override fun onFailed(
                        requestCode: Int,
                        deniedPermissions: MutableList<String>
                ) {
                  isAskingPermission = false
                  ToastHelper.showToast(
                          context, getString(R.string.permission_failed)
                  )
                }

              }
      )
    } else {
      when (event.action) {
        // Both areas start the same recording; only the selected state and label differ. Releasing
        // the player first stops an earlier answer before listening.
        MotionEvent.ACTION_DOWN -> {
          if (v.id == R.id.rl_long_press_record_human_voice) {
            Logs.loge("DEBUG", "onTouch ACTION_DOWN")
            requireView().findViewById<RelativeLayout>(R.id.rl_long_press_record_human_voice)
                    .isSelected = true
            requireView().findViewById<TextView>(R.id.tv_long_press_record_human_voice)
                    .text = resources.getString(R.string.listening)
            audioPlayer.releaseWithListener()
          } else if (v.id == R.id.rl_long_press_record_pet_voice) {
            requireView().findViewById<RelativeLayout>(R.id.rl_long_press_record_pet_voice)
                    .isSelected = true
            requireView().findViewById<TextView>(R.id.tv_long_press_record_pet_voice)
                    .text = resources.getString(R.string.listening)
            audioPlayer.releaseWithListener()

          }
          // The task runs on the Timer thread after 1500 ms and marks the press as long enough.
          // Releasing before then leaves isTimeShort true, which shows the too-short message.
          timer = Timer()
          timer?.schedule(
                  object : TimerTask() {
                    override fun run() {
                      isTimeShort = false
                    }
                  }, 1500
          )
          audioRecord.startRecordNoise()
          return true
        }

        // Recording is stopped before hasEnoughNoise is read, so the check covers the whole press.
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          audioRecord.stopRecordNoise()
          val hasEnoughNoise = audioRecord.hasEnoughNoise()
          // The timer is cancelled so a pending task cannot flip isTimeShort during the next
          // press.
          timer?.let {
            it.cancel()
            timer = null
          }
          if (v.id == R.id.rl_long_press_record_human_voice) {
            Logs.loge("DEBUG", "onTouch ACTION_UP")
            requireView().findViewById<RelativeLayout>(R.id.rl_long_press_record_human_voice)
                    .isSelected = false
            // Label choice: a press under 1.5 s shows the too-short text even if loud, and a long
            // but quiet press shows the low-volume text. A long loud press first gets the default
            // text, which the next lines replace with the playing text.
            requireView().findViewById<TextView>(R.id.tv_long_press_record_human_voice)
                    .text =
                    if (isTimeShort) resources.getString(R.string.record_time_is_too_short) else if (hasEnoughNoise) resources.getString(
                            R.string.long_press_record_human_voice
                    ) else resources.getString(R.string.volume_is_too_low)
            if (!isTimeShort && hasEnoughNoise) {
              requireView().findViewById<TextView>(R.id.tv_long_press_record_human_voice)
                      .text = getString(R.string.playing)
              // The answer is a random clip of the selected pet; when playback is released, the
              // listener set in initView puts the default label back.
              audioPlayer.playRandomPetVoice(
                      if ("choose_dog" == petType) "dog" else "cat"
              )
              if ("choose_cat" == petType) {
                eventTranslateHumanCat()
              } else {
                eventTranslateHumanDog()
              }
            }
          } else if (v.id == R.id.rl_long_press_record_pet_voice) {
            requireView().findViewById<RelativeLayout>(R.id.rl_long_press_record_pet_voice)
                    .isSelected = false
            // A long loud pet press shows a random entry from the dog or cat word array as the
            // translation, with no audio played.
            requireView().findViewById<TextView>(R.id.tv_long_press_record_pet_voice)
                    .text =
                    if (isTimeShort) resources.getString(R.string.record_time_is_too_short) else if (hasEnoughNoise) (if ("choose_dog" == petType) dogWords.random() else catWords.random()) else resources.getString(
                            R.string.volume_is_too_low
                    )
            if (!isTimeShort && hasEnoughNoise) {
              // Only the pet-voice path counts toward ads. adPress runs three seconds after
              // release on the handler's looper, and onDestroy drops it if the fragment goes
              // first.
              handler.postDelayed({
                adPress()
              },3000)

              if ("choose_cat" == petType) {
                eventTranslateCatHuman()
              } else {
                eventTranslateDogHuman()
              }
            }
          }
          // Reset only after the timer is cancelled, so every press starts out as too short.
          isTimeShort = true
        }

      }
    }
    return true
  }

  /**
   * Read from resources on first use, which happens only after a successful pet-voice press.
   */
  private val dogWords by lazy {
    resources.getStringArray(R.array.show_dog_words)
  }

  private val catWords by lazy {
    resources.getStringArray(R.array.show_cat_words)
  }

  /**
   * Counts a finished translation and shows the interstitial on every audioRecordNum-th count. For
   * example, with 3 it shows on the 3rd, 6th and 9th call. Nothing is counted while showAd is
   * false or audioRecordNum is still -1 (or 0).
   */
  private fun adPress(){
    if (BaseApplication.showAd) {
      if (audioRecordNum > 0) {
        translateCount++
        if (translateCount % audioRecordNum == 0) {
          interstitialAd?.let {
            if (it.isAdReady) {
              it.show(activity)
            } else {
              it.load()
            }
          }
        }
      }
    }
  }
  /**
   * Replaced with a new instance each time an ad closes. adPress shows it when ready and otherwise
   * asks it to load again.
   */
  private var interstitialAd: ATInterstitial? = null
  /**
   * Attaches the shared listener and starts loading right away, so an ad can be ready by the time
   * adPress first needs one.
   */
  private fun createAndLoadInterstitialAd(): ATInterstitial {
    val adUnitId = "YOUR_PLACEMENT_ID"
    val atInterstitial = ATInterstitial(context, adUnitId)

    atInterstitial.setAdListener(adLoadCallback)
    atInterstitial.load()

    return atInterstitial
  }

  /**
   * Grows only while showAd is true and audioRecordNum is positive. It is kept for the fragment's
   * lifetime, so the modulo in adPress runs over all counted translations.
   */
  private var translateCount = 0
  private val adLoadCallback: ATInterstitialListener = object : ATInterstitialListener {
    override fun onInterstitialAdClicked(p0: ATAdInfo?) {
    }

    // The closed instance is swapped for a fresh one that starts loading for the next turn.
    override fun onInterstitialAdClose(p0: ATAdInfo?) {
      // 广告关闭回调
      interstitialAd = createAndLoadInterstitialAd()
    }

    // A load failure is only logged; the next adPress that finds no ready ad calls load again.
    override fun onInterstitialAdLoadFail(error: AdError?) {
      // 广告加载失败回调
      if (error != null) {
        Log.e("TAG", "onRewardedVideoAdPlayFailed:" + error.code + "====" + error.desc)
      }
    }

    override fun onInterstitialAdLoaded() {
    }

    override fun onInterstitialAdShow(p0: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoEnd(p0: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoError(error: AdError?) {
      if (error != null) {
        Log.e("TAG", "onRewardedVideoAdPlayFailed:" + error.code + "====" + error.desc)
      }
    }

    override fun onInterstitialAdVideoStart(p0: ATAdInfo?) {
    }
  }

  /**
   * Each call builds a new AdView, and removeAllViews drops the previous one, so every network
   * reconnect reloads the banner.
   */
  private fun loadBannerAd() {

    // The banner ad is added, in place of the previous one, only while ads are enabled.
    if (activity != null && BaseApplication.showAd) {
      val adView = AdView(requireActivity())
      adView.adSize = AdSize.SMART_BANNER
      adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
      requireView().findViewById<FrameLayout>(R.id.ad_view_container).removeAllViews()
      requireView().findViewById<FrameLayout>(R.id.ad_view_container).addView(
              adView,
              FrameLayout.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT
              )
      )

      adView.adListener = object : AdListener() {
        // A failure hides the container; the safe calls skip this when the fragment's view no
        // longer exists.
        override fun onAdFailedToLoad(errorCode: Int) {
          super.onAdFailedToLoad(errorCode)
          view?.findViewById<FrameLayout>(R.id.ad_view_container)?.visibility = View.GONE

        }

        override fun onAdLoaded() {
          super.onAdLoaded()
          // A late load is ignored once the fragment has no activity; otherwise the container
          // becomes visible.
          if (activity == null) return
          view?.findViewById<FrameLayout>(R.id.ad_view_container)?.visibility = View.VISIBLE
        }
      }
      adView.loadAd(AdRequest.Builder().build())
    }
  }

  /**
   * A failure or a code other than "10000" leaves audioRecordNum at -1 or its last value; while it
   * is -1, adPress counts nothing.
   */
  private fun getAudioAd() {
    activity?.let {
      RequestHelper.getAudioAd(
              it, "2", 1,
              object : RequestHelper.OnDataBack<AudioAdResult> {
                override fun onFail(code: String?, msg: String?) = Unit

                override fun onData(result: AudioAdResult?) {
                  result?.let {
                    if ("10000" == it.code) {
                      audioRecordNum = it.data
                    }
                  }
                }
              }
      )
    }
  }

  /**
   * Delivered on the main thread, so adPress and any interstitial show run on the UI thread; only
   * events flagged isTranslate count.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun showAdEvent(event: ShowAdEvent) {
    if (event.isTranslate) {
      adPress()
    }
  }

  /**
   * Hiding stops any sound and pauses carousel autoplay, and showing resumes autoplay. Both paths
   * use requireView, so they expect the view to exist.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (hidden) {
      audioPlayer.releaseWithListener()
      requireView().findViewById<Banner>(R.id.banner).stopAutoPlay()
    } else {
      requireView().findViewById<Banner>(R.id.banner).startAutoPlay()

    }
  }

  /**
   * The pending adPress is removed first, then audio is released and the fragment leaves EventBus,
   * matching the register in onCreate.
   */
  override fun onDestroy() {
    super.onDestroy()
    handler.removeCallbacksAndMessages(null)
    audioPlayer.releaseWithListener()
    EventBus.getDefault().unregister(this)
  }

  /**
   * Playback stops whenever the fragment leaves the started state, for example when another
   * activity covers it.
   */
  override fun onStop() {
    super.onStop()
    audioPlayer.releaseWithListener()
  }

  /**
   * Each reconnect reruns the whole chain in getData, fetching the ad switch, count, banner ad and
   * carousel again.
   */
  override fun onNetConnected(networkType: NetworkUtils.NetworkType?) {
    getData()
  }
}
