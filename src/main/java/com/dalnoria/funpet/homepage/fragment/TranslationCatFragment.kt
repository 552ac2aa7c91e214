/*
 * Shows a pet's voice clips, cat or dog depending on the "pet_type" argument, as a list of groups,
 * each drawn as a two-column grid whose taps play a bundled audio asset. The data flow starts in
 * initView, which calls getData. getData sets BaseApplication.showAd from the server, then
 * getAudioAd works out audioLockCount, and initData uses that count to split the clips into
 * VoiceItem groups for groupAdapter. Groups, or single items when the count is 1, can carry a lock
 * overlay. Tapping the overlay runs adPress, which asks the host activity for a rewarded ad and,
 * on reward, stores an unlock flag in preferences and redraws. audioLockCount, selectAudio and
 * petType are shared by all of these steps.
 */
package com.dalnoria.funpet.homepage.fragment

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.FoldFragment
import com.dalnoria.funpet.homepage.entity.AdResult
import com.dalnoria.funpet.homepage.entity.AudioAdResult
import com.dalnoria.funpet.homepage.entity.VoiceItem
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.AudioPlayerUtils
import com.dalnoria.funpet.utils.GridItemDecoration
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.event
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class TranslationCatFragment : FoldFragment(), View.OnClickListener {

    /**
     * Assigned in initView; its release listener clears the highlighted item.
     */
    private lateinit var audioPlayer: AudioPlayerUtils
    /**
     * Set only when the host activity implements OnStartRewardAd. When it stays null, the OK
     * button in adPress just closes the dialog and no ad starts.
     */
    private var mStartRewardAd: OnStartRewardAd? = null
    /**
     * -1 means not known yet. 1 locks single items. A value above 1 is the size of each locked
     * group after the first. 0 or a negative value means no grouping. initView reads it from
     * preferences, and getAudioAd skips the network whenever it is positive.
     */
    private var audioLockCount = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The reward flow needs a host activity that can start the ad, so any other context leaves
        // the field unset.
        if (context is OnStartRewardAd) {
            mStartRewardAd = context
        }
    }

    /**
     * Reused across reloads; initData clears it before filling it again.
     */
    private val voiceData: ArrayList<VoiceItem> by lazy {
        ArrayList<VoiceItem>()
    }
    /**
     * Only "choose_dog" selects the dog arrays, assets, ad unit and preference keys. Any other
     * value gets the cat versions.
     */
    private var petType: String = "choose_cat"

    override fun getLayoutId(): Int {
        return R.layout.frament_translation_cat
    }

    /**
     * Holds the display label of the last tapped clip. Inner items whose label equals it are drawn
     * with the selected background.
     */
    var selectAudio = ""

    override fun onClick(v: View?) {
    }

    /**
     * Runs once the view exists. It reads the pet type and the cached lock count, sets up the
     * player and the outer list, and then starts the requests that fill that list.
     */
    override fun initView(view: View?) {
        arguments?.run {
            petType = getString("pet_type", "choose_cat")
        }
        audioLockCount = ShareUtils.getInt(context, "audioLockCount", -1)
        AppUtil.setImmerseLayoutPadding(context, requireView().findViewById<LinearLayoutCompat>(R.id.content_layout))
        // When the player is released, the selection is cleared and all groups are rebound, so no
        // item stays highlighted after playback stops.
        audioPlayer = AudioPlayerUtils(context!!).apply {
            setOnReleaseListener(object : AudioPlayerUtils.OnReleaseListener {
                override fun onRelease() {
                    selectAudio = ""
                    groupAdapter.notifyDataSetChanged()
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .sizeResId(R.dimen.dp_5)
                .showLastDivider()
                .color(Color.TRANSPARENT).build()
        )
        // Adds a 10dp spacer as the adapter header. Because of it, group positions in convert must
        // subtract headerLayoutCount.
        val headView = View(context)
        headView.layoutParams = ViewGroup.LayoutParams(0, SizeUtils.dp2px(10f))
        groupAdapter.addHeaderView(headView)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = groupAdapter
        getData()
    }

    /**
     * Runs only when ads are enabled. It picks the banner unit by pet type, and the container is
     * hidden on failure and shown on load.
     */
    private fun loadBannerAd() {
        if (activity != null && BaseApplication.showAd) {
            val adView = AdView(activity)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = if (petType == "choose_dog") {
                "<DOG_BANNER_AD_UNIT_ID>"
            } else {
                "<CAT_BANNER_AD_UNIT_ID>"
            }

            val adContainer = requireView().findViewById<FrameLayout>(R.id.ad_view_container)
            // Clears the container first, so a repeat call, such as after the network reconnects,
            // replaces the old banner instead of stacking a second one.
            adContainer.removeAllViews()
            adContainer.addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    view?.findViewById<FrameLayout>(R.id.ad_view_container)?.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container is shown only while the fragment is still attached to an
                    // activity and has its view.
                    if (this@TranslationCatFragment.activity != null) {
                        view?.findViewById<FrameLayout>(R.id.ad_view_container)?.visibility = View.VISIBLE
                    }
                }
            }
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Builds the groups from resource arrays. Entries in the "_net" array are the asset file names
     * that are played, and the matching entries in the other array are the labels shown.
     */
    private fun initData() {
        // Resources need an attached context, so a detached fragment builds nothing.
        context ?: return
        voiceData.clear()
        val keys = if (petType == "choose_dog") {
            resources.getStringArray(R.array.dog_voice_net)
        } else {
            resources.getStringArray(R.array.cat_voice_net)
        }
        val values = if (petType == "choose_dog") {
            resources.getStringArray(R.array.dog_voice)
        } else {
            resources.getStringArray(R.array.cat_voice)
        }

        // Split the voices into groups so that groups after the first can be locked behind a rewarded ad
        if (BaseApplication.showAd && audioLockCount > 0 && audioLockCount != 1) {
            var item = VoiceItem()
            voiceData.add(item)
            // The loop walks the label array and reads keys at the same index, so the file-name
            // array must be at least as long as the label array.
            for (i in values.indices) {
                // The first group always holds items 0 and 1, and each later group holds
                // audioLockCount items. For i = 1, (1 - 2) % n is -1 in Kotlin, so item 1 stays in
                // the first group. With audioLockCount = 4 and 10 voices, the groups are 0–1, 2–5
                // and 6–9.
                if (i > 0 && (i - 2) % audioLockCount == 0) {
                    item = VoiceItem()
                    voiceData.add(item)
                }
                item.voiceDataList.add(keys[i])
                item.voiceList.add(values[i])
            }
        } else {
            val item = VoiceItem()
            item.voiceDataList.addAll(keys)
            item.voiceList.addAll(values)
            voiceData.add(item)
        }
        // Hands the same list instance to the adapter, which then redraws every group.
        groupAdapter.setNewData(voiceData)
    }

    private val handler by lazy {
        Handler()
    }

    /**
     * The outer adapter draws one row per VoiceItem, and each row hosts its own nested grid. It is
     * lazy, so the release listener and initView can both reach it.
     */
    private val groupAdapter by lazy {
        object : BaseQuickAdapter<VoiceItem, BaseViewHolder>(R.layout.item_home_page_translation_group) {

            override fun convert(holder: BaseViewHolder?, bean: VoiceItem?) {
                holder?.run {
                    // Index into data, not into the adapter. With the one header, adapter position
                    // 1 is group 0. The click listeners below capture this value at bind time.
                    val groupPosition = adapterPosition - headerLayoutCount
                    val recyclerView = holder.getView<RecyclerView>(R.id.recyclerview)
                    val flLock = holder.getView<FrameLayout>(R.id.fl_lock)
                    flLock.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            adPress(groupPosition, bean?.voiceList)
                        }
                    })
                    // Group 0 is never locked. For a later group, the overlay shows until the
                    // preference "petDogUnLock<group>" or "petCatUnLock<group>" is true; the
                    // second group, for example, checks "petCatUnLock1".
                    if (BaseApplication.showAd && audioLockCount >= 0 && groupPosition != 0 && audioLockCount != 1) {
                        if (petType == "choose_dog") {
                            flLock.visibility = if (!ShareUtils.getBoolean(context, "petDogUnLock$groupPosition", false)) View.VISIBLE else View.GONE
                        } else {
                            flLock.visibility = if (!ShareUtils.getBoolean(context, "petCatUnLock$groupPosition", false)) View.VISIBLE else View.GONE
                        }
                    } else {
                        flLock.visibility = View.GONE
                    }
                    // Row views are recycled, so the spacing decoration is added only the first
                    // time. Adding it on every bind would grow the gaps each time.
                    if (recyclerView.itemDecorationCount== 0) {
                        recyclerView.addItemDecoration(
                            GridItemDecoration.Builder(context)
                                .setHorizontalSpan(R.dimen.dp_5)
                                .setVerticalSpan(R.dimen.dp_10)
                                .setColorResource(R.color.transparent)
                                .setShowLastLine(false)
                                .build()
                        )
                    }
                    // The inner adapter is created once per recycled row. Data that depends on the
                    // group is applied on every bind further down.
                    if (recyclerView.adapter == null) {
                        recyclerView.layoutManager = GridLayoutManager(context, 2)
                        recyclerView.adapter =
                            object : BaseQuickAdapter<String, BaseViewHolder>(
                                R.layout.item_home_page_translation
                            ) {
                                override fun convert(helper: BaseViewHolder?, text: String?) {
                                    helper?.run {
                                        // The inner adapter has no header, so this position equals
                                        // the clip's index in the group's voiceList.
                                        val textPosition = helper.adapterPosition
                                        val flLock = helper.getView<FrameLayout>(R.id.fl_lock)
                                        // When audioLockCount is 1, every grid item after the first
                                        // two is locked on its own. It uses the same preference
                                        // keys as the groups, but with the item position instead
                                        // of a group index.
                                        if (BaseApplication.showAd && audioLockCount == 1 && textPosition > 1) {
                                            if (petType == "choose_dog") {
                                                flLock.visibility = if (!ShareUtils.getBoolean(context, "petDogUnLock$textPosition", false)) View.VISIBLE else View.GONE
                                            } else {
                                                flLock.visibility = if (!ShareUtils.getBoolean(context, "petCatUnLock$textPosition", false)) View.VISIBLE else View.GONE
                                            }
                                        } else {
                                            flLock.visibility = View.GONE
                                        }
                                        // The position passed here is the item position, so the
                                        // unlock is stored under that position rather than under a
                                        // group index.
                                        flLock.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(p0: View?) {
                                                adPress(textPosition, bean?.voiceList)
                                            }
                                        })
                                        val itemRoot = helper.getView<View>(R.id.rl_item_root)
                                        // Dog items use deep blue when selected and blue
                                        // otherwise; cat items use pink or light pink. Matching is
                                        // by label text, so every item whose label equals
                                        // selectAudio is drawn as selected.
                                        itemRoot.background = ContextCompat.getDrawable(
                                            context!!, if (petType == "choose_dog")
                                                if (text == selectAudio) R.drawable.corner_rasius_deep_blue_23dp
                                            else
                                                R.drawable.corner_rasius_blue_23dp
                                            else
                                                if (text == selectAudio) R.drawable.corner_rasius_pink_23dp
                                            else R.drawable.corner_rasius_light_pink_23dp
                                        )
                                        helper.setText(R.id.tv_text, text)
                                        helper.setImageResource(
                                            R.id.iv_icon,
                                            if (petType == "choose_dog") R.mipmap.dog_small else R.mipmap.icon_cat
                                        )
                                    }
                                }
                            }
                    }
                    // The cast holds because the only adapter ever set on this inner view is the
                    // one created just above.
                    val rvAdapter = recyclerView.adapter as BaseQuickAdapter<String, BaseViewHolder>
                    // The listener is reassigned on each bind, so after recycling it reads the
                    // file name from the group now shown. It takes the file name at the same index
                    // as the tapped label.
                    rvAdapter.onItemClickListener =
                        BaseQuickAdapter.OnItemClickListener { _, _, textPosition ->
                            val audio =
                                data[groupPosition].voiceDataList[textPosition]
                            selectAudio = rvAdapter.getItem(textPosition).toString()
                            Logs.loge("TAG", audio)
                            playAudio(
                                audio,
                                groupPosition == 0
                                        && textPosition < 2
                            )
                            // Rebinds every group, so the old selection loses its highlight and
                            // the new one gains it.
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
                        }
                    // Supplies this group's labels to the inner grid; the file names stay in
                    // voiceDataList.
                    rvAdapter.setNewData(bean?.voiceList)
                }
            }
        }
    }

    /**
     * Logs a "woof_play" or "meow_play" event with the file name, then plays the asset under
     * "normal/dog" or "normal/cat". For example, name "x" for a cat plays "normal/cat/x.mp3".
     */
    fun playAudio(name: String, isTopTwo: Boolean) {
        if (petType == "choose_dog") {
            event("woof_play", name)
        } else {
            event("meow_play", name)
        }
        val path = if (petType == "choose_dog") "dog" else "cat"
        audioPlayer.playAssetsAudio("normal/$path/$name.mp3", false)
    }

    /**
     * Shows a dialog that cannot be cancelled by the back key. OK hands a reward listener to the
     * host activity, and the close icon just dismisses. The position is a group index for group
     * locks or an item position for per-item locks, and it becomes the suffix of the stored unlock
     * key.
     */
    fun adPress(position:Int,voiceList:List<String>?){
        //观看激励广告
        val rewardAdsDialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_watch_video_hint, null)
        val adsDialog = AlertDialog
            .Builder(context)
            .setView(rewardAdsDialogView)
            .setCancelable(false)
            .show()
        rewardAdsDialogView.findViewById<View>(R.id.tv_ok).setOnClickListener {
            //开始观看奖励广告
            adsDialog.dismiss()
            mStartRewardAd?.onStart(object : MainActivity.OnRewardListener {
                override fun onReward() {
                    // The unlock is recorded only when a lock count is known and positive.
                    // Otherwise the reward leaves every overlay as it is.
                    if (audioLockCount > 0) {
                        if (petType == "choose_dog") {
                            event("woof_unlock", "解锁狗语音频")
                        } else {
                            event("meow_unlock", "解锁猫语音频")
                        }
                        if (petType == "choose_dog") {
                            ShareUtils.putBoolean(
                                context,
                                "petDogUnLock$position",
                                true
                            )
                        } else {
                            ShareUtils.putBoolean(
                                context,
                                "petCatUnLock$position",
                                true
                            )
                        }
                        // Rebinding makes convert read the new preference, so the overlay for this
                        // position goes away.
                        groupAdapter.notifyDataSetChanged()
                        // The success dialog is built inside runOnUiThread and is not shown when
                        // the fragment has no activity.
                        activity?.runOnUiThread {
                            val resultView =
                                LayoutInflater.from(context)
                                    .inflate(R.layout.dialog_get_write_permission, null)
                            resultView.findViewById<TextView>(R.id.content).setText(R.string.unlock_success)
                            val resultDialog = AlertDialog
                                .Builder(context)
                                .setView(resultView)
                                .setCancelable(false)
                                .show()
                            resultView.findViewById<View>(R.id.tv_ok).setOnClickListener {
                                resultDialog.dismiss()
                            }
                        }
                    }
                }

                // A failed ad load is only logged; the lock stays in place.
                override fun onLoadFailed(errorStr: String) {
                    Logs.loge("TAG", petType + errorStr)
                }
            })
        }
        rewardAdsDialogView.findViewById<View>(R.id.iv_close).setOnClickListener {
            adsDialog.dismiss()
        }
    }

    /**
     * Works out audioLockCount before the list is built. A cached positive value skips the request
     * entirely.
     */
    private fun getAudioAd(){
        if (audioLockCount > 0) {
            initData()
            return
        }
        activity?.run {
            RequestHelper.getAudioAd(
                this,
                "2",
                2,
                object : RequestHelper.OnDataBack<AudioAdResult> {
                    override fun onData(result: AudioAdResult?) {
                        context ?: return
                        result?.run {
                            // Only code "10000" updates the count. Any other response keeps the
                            // current value, for example -1 on a first launch.
                            if ("10000" == code) {
                                audioLockCount = data
                                // Odd counts above 1 are raised to the next even number, such as 3
                                // to 4 or 5 to 6, so each later group fills whole rows of the
                                // two-column grid. A count of 1 stays as it is and means per-item
                                // locking.
                                if (audioLockCount > 0 && audioLockCount != 1 && audioLockCount % 2 != 0) {
                                    ++audioLockCount
                                }
                                // Saving the count lets later launches skip the request, but only
                                // when it is positive, because of the check at the top.
                                ShareUtils.putInt(
                                    context, "audioLockCount", audioLockCount
                                )
                            }
                        }
                        // Runs whether or not the response was usable, so the list always appears
                        // once a response arrives while the fragment is attached.
                        initData()
                    }

                    // A failed request still builds the list, using the current lock count.
                    override fun onFail(code: String?, msg: String?) {
                        context ?: return
                        initData()
                    }
                })
        }
    }

    /**
     * When the network comes back, both requests run again. This may regroup the voices and add
     * a new banner in place of the old one.
     */
    override fun onNetConnected(networkType: NetworkUtils.NetworkType?) {
        getData()
    }

    override fun onNetDisconnected() {

    }

    /**
     * Asks the server whether ads apply to this app version. Any result other than code "10000",
     * and any failure, turns ads on. Both follow-up calls read showAd, so it must be set before
     * they run.
     */
    private fun getData() {
        context?.run {
            RequestHelper.getAdByVersion(
                this, "2", AppUtil.getAppVersionCode(
                    this
                ), object : RequestHelper.OnDataBack<AdResult> {
                    override fun onData(result: AdResult?) {
                        if (result != null && "10000" == result.code) {
                            BaseApplication.showAd = result.data
                        } else {
                            BaseApplication.showAd = true
                        }
                        // The voice list is built before the banner is requested, and each depends
                        // only on showAd and the lock count.
                        getAudioAd()
                        loadBannerAd()
                    }

                    override fun onFail(code: String?, msg: String?) {
                        BaseApplication.showAd = true
                        getAudioAd()
                        loadBannerAd()
                    }
                })
        }

    }

    /**
     * Calls the player's releaseWithListener when the fragment is hidden. onStop and onDestroy
     * below call it the same way.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            audioPlayer.releaseWithListener()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.releaseWithListener()
    }

    override fun onStop() {
        super.onStop()
        audioPlayer.releaseWithListener()
    }

    /**
     * Implemented by the host activity. onStart receives a MainActivity.OnRewardListener, whose
     * onReward unlocks the position and whose onLoadFailed only logs.
     */
    interface OnStartRewardAd {
        fun onStart(listener: MainActivity.OnRewardListener)
    }

}
