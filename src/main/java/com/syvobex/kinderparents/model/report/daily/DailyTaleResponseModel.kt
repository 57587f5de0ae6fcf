/*
 * Holds one student's daily report as Gson reads it from JSON. Each field is bound to the JSON key
 * in its SerializedName annotation, not to its Kotlin name. Nested records such as diaper changes,
 * meals, feedings and activities are held as lists of their own item classes. Dates and in and out
 * times stay as raw strings, with no parsing here.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves that property null, and
 * callers must handle null for each one. Because all parameters have defaults, Kotlin also emits a
 * no-argument constructor that Gson can use. Private properties are still filled by Gson through
 * reflection and still count in the generated equals, hashCode and toString, but outside code
 * cannot read them. An empty JSON array gives an empty list, while an absent key gives null.
 */
data class DailyTaleResponseModel(

    @field:SerializedName("TransactionalEmailDetails")
    private val transactionalEmailDetails: List<Any?>? = null,

    @field:SerializedName("StudentId")
    val studentId: String? = null,

    @field:SerializedName("SpecialNotes")
    val specialNotes: String? = null,

    @field:SerializedName("DailyTaleTypeName")
    private val dailyTaleTypeName: String? = null,

    @field:SerializedName("ClassroomName")
    private val classroomName: String? = null,

    @field:SerializedName("ItemsNeeded")
    val itemsNeeded: List<ItemsNeededItem>? = null,

    @field:SerializedName("MyTeacherTodayName")
    val myTeacherTodayName: String? = null,

    @field:SerializedName("StudentDailyMoodReport")
    val studentDailyMoodReport: List<StudentDailyMoodReportItem?>? = null,

    @field:SerializedName("Meals")
    val meals: List<MealsItem?>? = null,

    @field:SerializedName("ThisWeekTheme")
    val thisWeekTheme: String? = null,

    @field:SerializedName("ClassroomId")
    private val classroomId: String? = null,

    @field:SerializedName("StudentDailyReportId")
    private val studentDailyReportId: String? = null,

    @field:SerializedName("StudentMedia")
    val studentMedia: StudentMedia? = null,

    @field:SerializedName("IsGenerated")
    private val isGenerated: Boolean? = null,

    @field:SerializedName("QuietTimes")
    val quietTimes: List<QuietTimeItem>? = null,

    @field:SerializedName("OutTime")
    val outTime: String? = null,

    @field:SerializedName("ClassroomColorCode")
    private val classroomColorCode: String? = null,

    @field:SerializedName("MyTeacherTodayId")
    private val myTeacherTodayId: String? = null,

    @field:SerializedName("MyActivities")
    val myActivities: List<MyActivities>? = null,

    @field:SerializedName("Date")
    val date: String? = null,

    @field:SerializedName("DropOffNote")
    val dropOffNote: DropoffNote? = null,

    @field:SerializedName("MonthlyThemeId")
    private val monthlyThemeId: String? = null,

    @field:SerializedName("InTime")
    val inTime: String? = null,

    @field:SerializedName("TeacherNotes")
    val teacherNotes: String? = null,

    @field:SerializedName("Feedings")
    val feedings: List<FeedingsItem?>? = null,

    @field:SerializedName("StudentName")
    val studentName: String? = null,

    @field:SerializedName("Day")
    private val day: String? = null,

    @field:SerializedName("DailyTaleTypeId")
    private val dailyTaleTypeId: Int? = null,

    @field:SerializedName("WeeklyThemeId")
    private val weeklyThemeId: String? = null,

    @field:SerializedName("ThisMonthTheme")
    val thisMonthTheme: String? = null,

    @field:SerializedName("DiaperChanges")
    val diaperChanges: List<DiaperChangesItem>? = null
)
