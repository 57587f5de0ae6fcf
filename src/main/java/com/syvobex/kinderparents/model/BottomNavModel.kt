/*
 * One bottom navigation item; only isSelected and notificationCount can change after construction.
 */
package com.syvobex.kinderparents.model

data class BottomNavModel (
    var isSelected:Boolean = false,
    val title:String = " ",
    val icon: Int = 0,
    val bgColor:Int = 0,
    var notificationCount: Int = 0,
    private val isShowNotification:Boolean = false
)
