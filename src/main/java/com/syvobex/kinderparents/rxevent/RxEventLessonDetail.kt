/*
 * Namespaces two single-string event payloads; data-class equality includes the private field too.
 */
package com.syvobex.kinderparents.rxevent

class RxEventLessonDetail {
    data class EventStudentProfile(private val studentChanges: String)

    data class EventLessonDetailPosition(val positionDate: String)
}
