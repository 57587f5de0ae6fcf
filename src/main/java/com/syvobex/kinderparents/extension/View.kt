/*
 * Click helpers that add PushDownAnim's press effect, with a 0.89 scale, a 50 ms push and a 75 ms
 * release, then run the real click 80 ms later.
 */
package com.syvobex.kinderparents.extension

import android.os.Handler
import android.view.View
import com.syvobex.kinderparents.listener.DialogAnimatedClickListener
import com.thekhaeng.pushdownanim.PushDownAnim

fun View.setAnimatedOnClickListener(clickListener: View.OnClickListener) {
    PushDownAnim.setPushDownAnimTo(this).setScale(0, 0.89f)
        .setDurationPush(50).setDurationRelease(75).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
        .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener {
            // The 80 ms delay outlasts the 75 ms release, so the action runs after the view
            // springs back; Handler() uses the Looper of the thread handling the click.
            Handler().postDelayed({
                clickListener.onClick(this)
            }, 80)
        }
}

fun View.setAnimatedOnOkClickListener(clickListener: DialogAnimatedClickListener) {
    PushDownAnim.setPushDownAnimTo(this).setScale(0, 0.89f)
        .setDurationPush(50).setDurationRelease(75).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
        .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener {
            // Same timing, but the view is reported to DialogAnimatedClickListener.onClicked.
            Handler().postDelayed({
                clickListener.onClicked(this)
            }, 80)
        }
}
