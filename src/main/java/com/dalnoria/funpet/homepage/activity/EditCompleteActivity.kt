/*
 * Shows the image file named by the ImageBean passed in the intent, under a save-success title,
 * with the back icon visible and the right-hand text hidden. The activity registers with the
 * default EventBus in initView and unregisters in onDestroy. While it is registered, a
 * share-to-community notice makes it record the event and close.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventPhotoPostEdit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditCompleteActivity : CommonActivity(), View.OnClickListener {

    var shareImage: Bitmap? = null
    var isCreatingBitmap = false

    /**
     * Read once, on first use. The intent must carry a serializable ImageBean under IMAGE_BEAN,
     * because a missing extra makes the non-null cast throw.
     */
    val editImage: ImageBean by lazy {
        intent.getSerializableExtra("IMAGE_BEAN") as ImageBean
    }

    override fun intiLayout(): Int {
        return R.layout.activity_edit_complete
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun initData() {
        findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI("file://" + editImage.fileName)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        findViewById<ImageView>(R.id.iv_back).apply { visibility = View.VISIBLE }
        findViewById<TextView>(R.id.tv_right).apply { visibility = View.GONE }
        findViewById<TextView>(R.id.tv_title).apply { text = getString(R.string.save_success) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.dalnoria.funpeti18n.R.id.iv_back -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Recycling frees the pixel memory, and clearing the field keeps later code from using a
        // recycled bitmap.
        shareImage?.let {
            it.recycle()
            shareImage = null
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, whatever thread posted the notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoShareToCommunityAction(event: EventBusNotice.DoShareToCommunityAction) {
        eventPhotoPostEdit()
        finish()
    }

}
