package com.syvobex.kinderparents.model.lunchmenu

data class LocalLunchMenuModel(
    val studentId: String,
    val lunchMenuDate: String,
    val isCompleted: Boolean,
    val isSynced: Boolean,
    val updatedOn: Long?,
    val lunchMenuData: String?
) {
    /**
     * This sits outside the constructor, so equals, hashCode and copy ignore it. It starts at 0
     * until assigned.
     */
    var id: Int = 0
}
