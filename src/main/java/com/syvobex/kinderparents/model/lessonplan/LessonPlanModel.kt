/*
 * Describes one lesson plan entry as Gson reads it from JSON: a classroom, a start date and times,
 * an activity, a schedule log and a list of photos. Each photo carries its media and the parents
 * linked to it, and each parent carries a list of actions, so the tree runs LessonPlanModel →
 * Photo → ParentDetail → ParentAction. Every field is nullable, because any key may be missing,
 * and values are kept as sent, with dates and times left as strings.
 */
package com.syvobex.kinderparents.model.lessonplan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LessonPlanModel {

    @SerializedName("ClassroomId")
    @Expose
    private var classroomId: String? = null

    @SerializedName("StartDate")
    @Expose
    private var startDate: String? = null

    /**
     * Only reading is public; the private setter means that, in this code, only Gson's parsing
     * writes the value.
     */
    @SerializedName("StartTime")
    @Expose
    var startTime: String? = null
        private set

    @SerializedName("EndTime")
    @Expose
    private var endTime: String? = null

    @SerializedName("ActivityDetail")
    @Expose
    var activityDetail: ActivityDetail? = null
        private set

    @SerializedName("ScheduleLogDetail")
    @Expose
    var scheduleLogDetail: ScheduleLogDetail? = null
        private set

    /**
     * Elements may themselves be null if the JSON array holds null entries.
     */
    @SerializedName("Photos")
    @Expose
    var photos: List<Photo?>? = null
        private set
    inner class Photo {

        @SerializedName("StudentMediaId")
        @Expose
        var studentMediaId: String? = null
            private set

        @SerializedName("MediaCapturedTime")
        @Expose
        private var mediaCapturedTime: String? = null

        @SerializedName("Media")
        @Expose
        var media: Media? = null
            private set

        @SerializedName("ParentDetails")
        @Expose
        var parentDetails: List<ParentDetail?>? = null
            private set

    }
    inner class ParentDetail {

        @SerializedName("ParentId")
        @Expose
        private var parentId: String? = null

        @SerializedName("ParentName")
        @Expose
        private var parentName: String? = null

        @SerializedName("RelationshipId")
        @Expose
        private var relationshipId: Int? = null

        @SerializedName("RelationshipName")
        @Expose
        private var relationshipName: String? = null

        /**
         * Unlike its siblings, this list has a public setter, so callers can replace a parent's
         * actions after parsing.
         */
        @SerializedName("ParentActions")
        @Expose
        var parentActions: List<ParentAction?>? = null

    }
    /**
     * A nested, not inner, class whose properties are constructor vals, so its values cannot
     * change once it is built.
     */
    class ParentAction (
        @SerializedName("StudentMediaActionId")
        @Expose
        val studentMediaActionId: Int?,

        @SerializedName("Name")
        @Expose
         private val name: String?)

    inner class Media {
        @SerializedName("MediaId")
        @Expose
        private var mediaId: String? = null

        @SerializedName("Url")
        @Expose
        var url: String? = null
            private set

        @SerializedName("MediaTypeId")
        @Expose
        private var mediaTypeId: Int? = null

        @SerializedName("MediaEntityTypeId")
        @Expose
        private var mediaEntityTypeId: Int? = null

    }

    inner class ActivityDetail {
        @SerializedName("LessonPlanActivityId")
        @Expose
        private var lessonPlanActivityId: Int? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null
            private set

        @SerializedName("ColorCode")
        @Expose
        var colorCode: String? = null
            private set

        @SerializedName("ImageName")
        @Expose
        private var imageName: String? = null

        @SerializedName("ImageUrl")
        @Expose
        var imageUrl: String? = null
            private set

        @SerializedName("PNGImageUrl")
        @Expose
        var pngImageUrl: String? = null
            private set

    }

    /**
     * Text fields describing what the scheduled lesson covered, each null when its key is absent.
     */
    inner class ScheduleLogDetail {
        @SerializedName("LessonPlanScheduleLogId")
        @Expose
        private var lessonPlanScheduleLogId: String? = null

        @SerializedName("LessonPlanScheduleId")
        @Expose
        private var lessonPlanScheduleId: String? = null

        @SerializedName("Description")
        @Expose
        var description: String? = null
            private set

        @SerializedName("MaterialUsed")
        @Expose
        var materialUsed: String? = null
            private set

        @SerializedName("Objectives")
        @Expose
        var objectives: String? = null
            private set

    }

}
