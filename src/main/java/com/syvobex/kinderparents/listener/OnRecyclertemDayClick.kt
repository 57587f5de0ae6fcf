/*
 * Day-item click callback that carries the view, the position, text and an optional integer value.
 */
package com.syvobex.kinderparents.listener

import android.view.View

interface OnRecyclertemDayClick {
    fun onItemClick(view: View, position: Int, data:String, value:Int?)
}
