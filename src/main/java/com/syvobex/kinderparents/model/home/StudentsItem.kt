package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * One entry of FamilyWiseDetail.Students in the home data. studentDetail, lessonPlanDetail and
 * mediaDetail come from the JSON; familyId, isCurrentStudent and notificationCount are filled in
 * by the app (MainActivity) and are not part of the response. Every property has a default, so
 * Gson builds it through the no-arg constructor and the app-side defaults apply.
 */
data class StudentsItem(

    @SerializedName("StudentDetail")
    val studentDetail: StudentDetail? = null,

    @SerializedName("LessonPlanDetail")
    val lessonPlanDetail: LessonPlanDetail? = null,

    @SerializedName("MediaDetail")
    val mediaDetail: List<MediaDetailItem>? = null
) : SelectableItem() {

    /** Copied from the family the student was listed under. */
    var familyId: String? = null

    /** True for the student selected in the drawer. */
    var isCurrentStudent: Boolean = false

    /** Unread items for this student, shown as the badge in the drawer. */
    var notificationCount: Int = 0
}
