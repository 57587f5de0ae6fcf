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

    @SerializedName("StartTime")
    @Expose
    private var startTime: String? = null
    fun getStartTime(): String? {
        return startTime
    }

    @SerializedName("EndTime")
    @Expose
    private var endTime: String? = null

    @SerializedName("ActivityDetail")
    @Expose
    private var activityDetail: ActivityDetail? = null
    fun getActivityDetail(): ActivityDetail? {
        return activityDetail
    }

    @SerializedName("ScheduleLogDetail")
    @Expose
    private var scheduleLogDetail: ScheduleLogDetail? = null
    fun getScheduleLogDetail(): ScheduleLogDetail? {
        return scheduleLogDetail
    }

    @SerializedName("Photos")
    @Expose
    private var photos: List<Photo?>? = null
    fun getPhotos(): List<Photo?>? {
        return photos
    }
    /**
     * Only the id, media and parent details of a photo can be read from outside. The captured time
     * has no getter.
     */
    inner class Photo {

        @SerializedName("StudentMediaId")
        @Expose
        private var studentMediaId: String? = null
        fun getStudentMediaId(): String? {
            return studentMediaId
        }

        @SerializedName("MediaCapturedTime")
        @Expose
        private var mediaCapturedTime: String? = null

        @SerializedName("Media")
        @Expose
        private var media: Media? = null
        fun getMedia(): Media? {
            return media
        }

        @SerializedName("ParentDetails")
        @Expose
        private var parentDetails: List<ParentDetail?>? = null
        fun getParentDetails(): List<ParentDetail?>? {
            return parentDetails
        }

    }
    /**
     * Apart from parentActions, every field here is private and has no getter, so it can only be
     * reached by reflection.
     */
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
         * This is the only public, writable field in this class.
         */
        @SerializedName("ParentActions")
        @Expose
        var parentActions: List<ParentAction?>? = null

    }
    /**
     * This class is nested, not inner, so it holds no outer reference. Its constructor has no
     * defaults, so there is no no-arg constructor and Gson builds it without running the
     * constructor. Absent keys stay null.
     */
    class ParentAction (
        @SerializedName("StudentMediaActionId")
        @Expose
        val studentMediaActionId: Int?,

        @SerializedName("Name")
        @Expose
         private val name: String?)

    /**
     * Only the url can be read. The id and type ids are filled by Gson but have no getter.
     */
    inner class Media {
        @SerializedName("MediaId")
        @Expose
        private var mediaId: String? = null

        @SerializedName("Url")
        @Expose
        private var url: String? = null
        fun getUrl(): String? {
            return url
        }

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
        private var name: String? = null
        fun getName(): String? {
            return name
        }

        @SerializedName("ColorCode")
        @Expose
        private var colorCode: String? = null
        fun getColorCode(): String? {
            return colorCode
        }

        @SerializedName("ImageName")
        @Expose
        private var imageName: String? = null

        @SerializedName("ImageUrl")
        @Expose
        private var imageUrl: String? = null
        fun getImageUrl(): String? {
            return imageUrl
        }

        @SerializedName("PNGImageUrl")
        @Expose
        private var pngImageUrl: String? = null
        fun getPngImageUrl(): String? {
            return pngImageUrl
        }

    }

    /**
     * The log and schedule ids are kept as strings, as they appear in the JSON.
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
        private var description: String? = null
        fun getDescription(): String? {
            return description
        }

        @SerializedName("MaterialUsed")
        @Expose
        private var materialUsed: String? = null
        fun getMaterialUsed(): String? {
            return materialUsed
        }

        @SerializedName("Objectives")
        @Expose
        private var objectives: String? = null
        fun getObjectives(): String? {
            return objectives
        }

    }

}
