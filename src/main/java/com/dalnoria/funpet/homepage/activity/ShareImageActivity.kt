/*
 * Shows one saved image passed in the intent extra "IMAGE_BEAN" and lets the user go back, open it
 * in the editor, or delete it. Deletion is two-step: the delete button only opens a dialog, and
 * the dialog's OnDeleteImageClick event, received over EventBus, does the work. That subscription
 * is registered in initView and dropped in onDestroy. The handler removes the database rows whose
 * FileName matches, posts RefreshSqlPetImages so other screens can reload, and closes the screen.
 */
package com.dalnoria.funpet.homepage.activity

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.sql.ImageBeanDao
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.eventPhotoEdit
import com.dalnoria.funpet.utils.showDeleteImageDialog
import com.dalnoria.funpet.utils.showImageEditActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：用于用户分享的图片
 **/
class ShareImageActivity : CommonActivity(), View.OnClickListener {

    /**
     * 要分享的记录
     */
    private val image by lazy {
        // The first read happens in initData; if the extra is missing or not an ImageBean, the
        // cast throws there.
        intent.getSerializableExtra("IMAGE_BEAN") as ImageBean
    }

    /**
     * Recycled and set to null in onDestroy, so its pixel memory goes with the activity.
     */
    var shareImage: Bitmap? = null

    var isCreatingBitmap = false


    override fun initView() {
        // Registered here so the delete event from the dialog reaches onDeleteImageClick; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_edit).setOnClickListener(this)

        if (image.fileName.startsWith("http")) {
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(image.fileName)
        } else {
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(Uri.parse("file://${image.fileName}"))
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_delete -> {
                // Nothing is deleted here; the delete runs only when the dialog's event reaches
                // onDeleteImageClick.
                showDeleteImageDialog(this, 1, false)
            }
            R.id.tv_edit -> {
                eventPhotoEdit()
                // The editor gets this image's path and an empty list.
                showImageEditActivity(this, image.fileName, arrayListOf<ImageBean>())
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        shareImage?.let {
            it.recycle()
            shareImage = null
        }
    }

    override fun intiLayout(): Int {
        return R.layout.activity_share_image
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * 选择删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteImageClick(event: EventBusNotice.OnDeleteImageClick) {
        // Matches on file name, so every row with the same name is deleted, not just this record.
        BaseApplication.imageDao.queryBuilder().where(ImageBeanDao.Properties.FileName.eq(image.fileName)).buildDelete().executeDeleteWithoutDetachingEntities()
        ToastHelper.showToast(applicationContext, resources.getString(R.string.delete_success))
        // Other screens subscribed to this event can reload their image lists from the database.
        EventBus.getDefault().post(EventBusNotice.RefreshSqlPetImages(""))
        finish()
    }

}
