package com.syvobex.kinderparents.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner that also reports a pick of the item that is already selected. The state and city
 * pickers reuse one spinner for several lists, so a pick at the position left by the previous list
 * is still a new choice.
 */
class ReselectSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    override fun setSelection(position: Int) {
        val reselected = position == selectedItemPosition
        super.setSelection(position)
        if (reselected) reportPick(position)
    }

    override fun setSelection(position: Int, animate: Boolean) {
        val reselected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (reselected) reportPick(position)
    }

    // Without a laid-out item the next layout reports the selection itself.
    private fun reportPick(position: Int) {
        selectedView?.let { onItemSelectedListener?.onItemSelected(this, it, position, selectedItemId) }
    }
}
