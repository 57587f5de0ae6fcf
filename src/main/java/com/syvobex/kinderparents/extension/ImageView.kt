/*
 * Glide-based helpers that put images into views from resource ids, remote URLs or local files, or
 * hand a decoded Bitmap to an OnImageLoadBitmap callback. Each request starts from
 * Glide.with(context), so it follows that context's lifecycle. Most requests turn off animation
 * and transformation, so the view's own scale type decides how the image fits. URL requests cache
 * both source and decoded data on disk and pick GIF decoding by a substring match on the URL. The
 * bitmap variants do nothing at all when the URL is null or empty.
 */
package com.syvobex.kinderparents.extension

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnImageLoadBitmap
import java.io.File

/**
 * Loads a drawable resource id; with dontTransform, Glide skips the fit or crop transform it would
 * otherwise pick from the ImageView's scaleType.
 */
@SuppressLint("CheckResult")
fun AppCompatImageView.loadLocalImage(mContext: Context, resId: Int) {
    Glide.with(mContext)
        .load(resId)
        .apply(
            RequestOptions().dontAnimate().dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        )
        .into(this)
}

@SuppressLint("CheckResult")
fun AppCompatImageView.loadImageFromURL(mContext: Context, url: String, @DrawableRes placeholder: Int, @DrawableRes error: Int = placeholder) {
    val requestOptions = RequestOptions()
    val options =
        RequestOptions().placeholder(placeholder).error(error).dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()

    // This is a plain substring test, so "a.gif?size=2" also matches, and asGif() forces GIF
    // decoding for every matching URL.
    if (url.contains(".gif")) {
        Glide.with(mContext).asGif().load(url).apply(options).into(this)
    } else {
        Glide.with(mContext).load(url).apply(options).into(this)
    }
}

@SuppressLint("CheckResult")
fun ShapeableImageView.loadImageFromURL(mContext: Context,url: String,@DrawableRes placeholder: Int,@DrawableRes error: Int = placeholder) {
    val requestOptions = RequestOptions()
    val options =
        RequestOptions().placeholder(placeholder).error(error).dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()

    if (url.contains(".gif")) {
        Glide.with(mContext).asGif().load(url).apply(options).into(this)
    } else {
        // URLs containing ".svg" start no request, so the view keeps whatever it showed before,
        // and neither the placeholder nor the error drawable is set.
        if (url.contains(".svg")) {
            // SVG images are not loaded
        } else {
            Glide.with(mContext).load(url).apply(options).into(this)
        }
    }
}

/*---------------------- BITMAP---------------*/
fun loadImageBitmap(mContext: Context, url: String?, placeholder: Int, error: Int,onImageLoadBitmap: OnImageLoadBitmap){
    // Null or empty URLs return without loading and without calling the callback; the listener
    // hears only of a successful decode.
    url?.let {
        if (url.isNotEmpty()){
            Glide.with(mContext)
                .asBitmap()
                .load(url)
                .error(error)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : CustomTarget<Bitmap?>(){
                    // A CustomTarget built without size arguments asks Glide for the image at its
                    // original dimensions.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        onImageLoadBitmap.imageLoadBitmapConvert(resource)
                    }

                    // No view shows the bitmap here, so a clear needs no view update.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }
}
/**
 * Same request as the function above, but the target also drives this view: the placeholder on
 * start, the bitmap on success and the error drawable on failure.
 */
fun AppCompatImageView.loadImageBitmap(mContext: Context, url: String?, placeholder: Int, error: Int,onImageLoadBitmap: OnImageLoadBitmap){
    url?.let {
        if (url.isNotEmpty()){
            Glide.with(mContext)
                .asBitmap()
                .load(url)
                .error(error)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : CustomTarget<Bitmap?>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // The listener receives the bitmap before it is set on the view.
                        onImageLoadBitmap.imageLoadBitmapConvert(resource)
                        this@loadImageBitmap.setImageBitmap(resource)
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        this@loadImageBitmap.setImageDrawable(placeholder)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        this@loadImageBitmap.setImageDrawable(errorDrawable)
                    }

                    // Swapping back to the placeholder drops the view's reference to the bitmap
                    // Glide is releasing.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        this@loadImageBitmap.setImageDrawable(placeholder)
                    }
                })
        }
    }
}
/**
 * Shows a picked local file, with user_no_image both while loading and if decoding fails; no disk
 * cache strategy is set here, so Glide's default applies.
 */
@SuppressLint("CheckResult")
fun loadSelectedImageFromCameraGallery(mContext: Context, imageView: AppCompatImageView, image: File) {
    val options = RequestOptions().placeholder(R.drawable.user_no_image)
        .error(R.drawable.user_no_image)
        .dontAnimate().dontTransform()

    Glide.with(mContext).load(image).apply(options).into(imageView)

}
/**
 * Same as above for a ShapeableImageView; any rounded look comes from the view's shape, since
 * dontTransform stops Glide from cropping.
 */
@SuppressLint("CheckResult")
fun loadSelectedImageFromCameraGalleryCircle(mContext: Context, imageView: ShapeableImageView, image: File) {
    val options = RequestOptions().placeholder(R.drawable.user_no_image)
        .error(R.drawable.user_no_image)
        .dontAnimate().dontTransform()

    Glide.with(mContext).load(image).apply(options).into(imageView)

}
