/*
 * Loads images into Fresco SimpleDraweeViews. Each function builds an image request, wraps it in a
 * drawee controller and assigns that controller to the view. A controller listener reshapes the
 * view once the final image arrives. showGifImage and showResizeImg pass the view's current
 * controller as the old one so Fresco can reuse it. setControllerListener builds a fresh
 * controller and sizes the view from the decoded image's aspect ratio.
 */
package com.dalnoria.funpet.utils

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.ViewGroup

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * reqWidth and reqHeight serve twice: as the decode size limit, and as the view's final layout
 * size once the image is set.
 */
fun showGifImage(draweeView: SimpleDraweeView, filePath: String, reqWidth: Int, reqHeight: Int) {

    // autoRotate turns the image according to its orientation metadata, and local thumbnail
    // previews let a stored thumbnail show before the full decode.
    val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(filePath))
        .setRotationOptions(RotationOptions.autoRotate())
        .setLocalThumbnailPreviewsEnabled(true)
        .setResizeOptions(ResizeOptions(reqWidth, reqHeight))
        .build()

    val controller = Fresco.newDraweeControllerBuilder()
        .setImageRequest(imageRequest)
        .setAutoPlayAnimations(true)
        .setOldController(draweeView.controller)
        .setControllerListener(object : BaseControllerListener<ImageInfo>() {

            override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, anim: Animatable?) {
                // If there is no image info, the layout is left as it was.
                imageInfo?:return
                val layoutParams = draweeView.layoutParams
                // The view is forced to the requested size, not the image's own dimensions.
                layoutParams.width = reqWidth
                layoutParams.height = reqHeight
                draweeView.requestLayout()
            }
        })
        .build()
    draweeView.controller = controller
}

fun showResizeImg(uri: Uri, draweeView: SimpleDraweeView?, width: Int, height: Int) {
    // A null view makes the call do nothing.
    if (draweeView == null){
        return
    }
    // Any IllegalArgumentException while building is swallowed before the controller is assigned,
    // so the view keeps its previous content.
    try {
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(ResizeOptions(width, height))
                .build()

        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.controller)
                .setControllerListener(BaseControllerListener<ImageInfo>())
                .build()
        draweeView.controller = controller
    }catch (ignore:IllegalArgumentException){

    }

}


fun setControllerListener(simpleDraweeView: SimpleDraweeView, imagePath: String, imageWidth: Int) {
    // The layout params are captured once here and changed later inside the callback, then
    // assigned back to the view.
    val layoutParams = simpleDraweeView.layoutParams
    val listener = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
            imageInfo?:return
            val height = imageInfo.height
            val width = imageInfo.width
            layoutParams.width = imageWidth
            // The width is fixed and the height keeps the image's aspect ratio: an 800x600 image
            // with imageWidth 400 gives 400*600/800 = 300.
            layoutParams.height = ((imageWidth * height).toFloat() / width).toInt()
            simpleDraweeView.layoutParams = layoutParams
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
            Logs.logi("TAG", "Intermediate image received")
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
            throwable!!.printStackTrace()
        }
    }
    val controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
            .setUri(Uri.parse(imagePath)).build()
    simpleDraweeView.controller = controller
}
