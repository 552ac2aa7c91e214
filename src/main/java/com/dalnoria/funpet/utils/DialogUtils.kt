/*
 * Top-level helpers that build and show dialogs from an Activity: a promotional image popup, a
 * single-button notice, an app update prompt, a download progress dialog and a delete
 * confirmation. Each returns without showing anything when the activity is null or finishing. The
 * results flow back through caller callbacks, a DownloadTask's progress listener, or EventBus
 * posts.
 */
package com.dalnoria.funpet.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.entity.ActivityBean
import com.dalnoria.funpet.utils.update_app.CommonProgressDialog
import com.dalnoria.funpet.utils.update_app.DownloadTask
import org.greenrobot.eventbus.EventBus

fun showActivityDialog(activity: Activity, bean: ActivityBean){
    if (!activity.isFinishing) {
        val dialog = Dialog(activity, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_activity)
        // Tapping the image calls eventPopup and opens bean.url in a web view but leaves the
        // dialog open; only the close icon dismisses it.
        dialog.findViewById<View>(R.id.sd_img).setOnClickListener { v ->
            eventPopup()
            showWebViewActivity(activity, bean.url, "")
        }
        setControllerListener(dialog.findViewById<SimpleDraweeView>(R.id.sd_img),
                bean.image, AppUtil.dip2px(activity, 250))
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER)
        // The window fills the screen in both directions, and touches outside the content do not
        // close it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}

fun showDialog(context: Activity?, content: String, onPositiveListener: MaterialDialog.SingleButtonCallback) {
    if (context != null && !context.isFinishing) {
        val builder = MaterialDialog.Builder(context)
        // With autoDismiss off and cancel disabled, the dialog closes only if the positive
        // callback dismisses it.
        builder.autoDismiss(false)
                .cancelable(false)
                .content(content)
                .positiveColor(context.resources.getColor(R.color.color_FF597D))
                .positiveText("确定")
                .onPositive(onPositiveListener)
        builder.show()
    }
}

fun showUpdateAppDialog(context: Context?,
                          isForceUpdate: Boolean,
                          title: String,
                          content: String, negativeListener: MaterialDialog.SingleButtonCallback,
                          positiveListener: MaterialDialog.SingleButtonCallback?) {
    if (context != null) {
        // The context must be an Activity, or this cast throws.
        val activity = context as Activity
        if (!activity.isFinishing) {
            val builder = MaterialDialog.Builder(context)
            builder.autoDismiss(false)
                    .cancelable(false)
                    .title(title)
                    .content(content)
                    .negativeText(activity.resources.getString(R.string.update_app))
                    .negativeColor(activity.resources.getColor(R.color.color_FF597D))
                    .onNegative(negativeListener)

            // A forced update shows only the update button; otherwise positiveListener must be
            // non-null, or the !! throws.
            if (!isForceUpdate) {
                builder.positiveText(activity.resources.getString(R.string.cancel))
                        .positiveColor(activity.resources.getColor(R.color.color_8F8F8F))
                        .onPositive(positiveListener!!)
            }
            builder.dismissListener { }
            builder.show()
        }
    }
}

fun showUpdateDialog(context: Activity?, content: String, url: String, downloadTask: DownloadTask) {
    if (context != null && !context.isFinishing) {
        val pBar = CommonProgressDialog(context)
        pBar.setCanceledOnTouchOutside(false)
        pBar.setMessage("正在下载")
        pBar.setCancelable(false)
        pBar.setMax(100)
        // The listener is set before execute so onStart can show the bar and onEnd can dismiss it;
        // percent maps onto the 0–100 range set above.
        downloadTask.setOnProgressChangedListener(object : DownloadTask.OnProgressChangedListener {
            override fun onChanged(percent: Int) {
                pBar.setProgress(percent)
            }

            override fun onStart() {
                pBar.show()
            }

            override fun onEnd() {
                pBar.dismiss()
            }
        })
        downloadTask.execute(url)
        pBar.setOnCancelListener { downloadTask.cancel(true) }
    }
}

fun showDeleteImageDialog(activity: Activity, size: Int, isAlbum: Boolean) {
    if (!activity.isFinishing) {
        val dialog = Dialog(activity, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_delete_image)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)

        tvTitle.text = activity.resources.getString(R.string.dialog_delete_title)
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener {
            dialog.dismiss()
            // isAlbum chooses which delete event is posted; the empty string is passed as the
            // event's argument.
            if (isAlbum) {
                EventBus.getDefault().post(EventBusNotice.OnDeleteImagesClick(""))
            } else {
               EventBus.getDefault().post(EventBusNotice.OnDeleteImageClick(""))
            }
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        val window = dialog.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
