/*
 * Recycler item click callback that carries the view, the position and an optional text payload.
 */
package com.syvobex.kinderparents.listener

import android.view.View

interface OnRecyclerItemClick {
    fun onItemClick(view: View, position: Int, data:String= "")
}
