/*
 * Starts the app's screens from an Activity and puts each screen's inputs into Intent extras under
 * fixed keys: PATH, STICK_URL, IMAGE_BEAN, WEB_URL and WEB_TITLE. The target screens must read
 * them back under the same names. On the JVM the plain function and the extension would both be
 * static methods taking one Activity, so the extension carries a different JvmName to avoid a
 * clash.
 */
package com.dalnoria.funpet.utils

import android.app.Activity
import android.content.Intent
import com.dalnoria.funpet.MainActivity
import com.dalnoria.funpet.homepage.activity.EditCompleteActivity
import com.dalnoria.funpet.homepage.activity.ImageEditAcivity
import com.dalnoria.funpet.homepage.activity.PetChosenActivity
import com.dalnoria.funpet.homepage.activity.WebViewActivity
import com.dalnoria.funpet.sql.ImageBean
import java.io.Serializable

fun showMainActivity(activity: Activity) {
    activity.startActivity(Intent(activity, MainActivity::class.java))
}

// PetChosenActivity calls it without an argument
@JvmName("showMainActivityFromThis")
fun Activity.showMainActivity() = showMainActivity(this)

fun showPetChosenActivity(activity: Activity) {
    activity.startActivity(Intent(activity, PetChosenActivity::class.java))
}

// list: the stickers offered in the editor
fun showImageEditActivity(activity: Activity, path: String, list: ArrayList<*>) {
    // An ArrayList is Serializable, so the cast always holds; its elements must also be
    // serializable for the extra to be written.
    activity.startActivity(
        Intent(activity, ImageEditAcivity::class.java)
            .putExtra("PATH", path)
            .putExtra("STICK_URL", list as Serializable)
    )
}

fun showEditCompleteActivity(activity: Activity, imageBean: ImageBean) {
    // ImageBean is Serializable, so it travels as a Serializable extra.
    activity.startActivity(Intent(activity, EditCompleteActivity::class.java).putExtra("IMAGE_BEAN", imageBean))
}

fun showWebViewActivity(activity: Activity, url: String, title: String) {
    activity.startActivity(
        Intent(activity, WebViewActivity::class.java).putExtra("WEB_URL", url).putExtra("WEB_TITLE", title)
    )
}

// Only http(s) links open, in the web view; other links are ignored
fun urlJump(activity: Activity, url: String, title: String) {
    if (url.startsWith("http://") || url.startsWith("https://")) {
        showWebViewActivity(activity, url, title)
    }
}
