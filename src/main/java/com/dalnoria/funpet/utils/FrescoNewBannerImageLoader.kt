package com.dalnoria.funpet.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.dalnoria.funpet.homepage.entity.BannerItem
import com.facebook.drawee.view.SimpleDraweeView
import com.youth.banner.loader.ImageLoader

/**
 * Banner pages as Fresco views, decoded at width x height; path is a BannerItem or a URL.
 */
class FrescoNewBannerImageLoader(private val width: Int, private val height: Int) : ImageLoader() {

    override fun createImageView(context: Context): ImageView = SimpleDraweeView(context)

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val url = if (path is BannerItem) path.banner_image_url else path.toString()
        showResizeImg(Uri.parse(url), imageView as SimpleDraweeView, width, height)
    }
}
