/*
 * Receives the Bitmap produced once an image load has been converted.
 */
package com.syvobex.kinderparents.listener

import android.graphics.Bitmap

interface OnImageLoadBitmap {
    fun imageLoadBitmapConvert(bitmap: Bitmap)
}
