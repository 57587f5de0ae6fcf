/*
 * Gson model for the schedule held by a student, nested in UnScheduleMessageData and nesting
 * StudentProgramDetail in turn. It keeps the standard start and end time strings next to custom
 * ones and an IsProgramScheduleTimeCustomized flag, and the class itself never picks between the
 * two pairs.
 */
package com.syvobex.kinderparents.model.nfcDialog.CheckInOutUnScheduleMessage

import com.google.gson.annotations.SerializedName

/**
 * EffectiveProgramScheduleName is typed Any, so Gson fills it with whatever JSON shape arrives
 * (string, number, map, list or null), and readers must cast it.
 */
data class StudentProgramScheduleDetail(
    @SerializedName("EffectiveProgramScheduleName")
    private var effectiveProgramScheduleName: Any,
    @SerializedName("IsAddOnProgramSchedule")
    private var isAddOnProgramSchedule: Boolean,
    @SerializedName("IsProgramScheduleTimeCustomized")
    private var isProgramScheduleTimeCustomized: Boolean,
    @SerializedName("ProgramScheduleCustomEndTime")
    private var programScheduleCustomEndTime: String,
    @SerializedName("ProgramScheduleCustomStartTime")
    private var programScheduleCustomStartTime: String,
    @SerializedName("ProgramScheduleEndTime")
    private var programScheduleEndTime: String,
    @SerializedName("ProgramScheduleId")
    private var programScheduleId: String,
    @SerializedName("ProgramScheduleName")
    private var programScheduleName: String,
    @SerializedName("ProgramScheduleStartTime")
    private var programScheduleStartTime: String,
    @SerializedName("StudentId")
    private var studentId: String,
    @SerializedName("StudentProgramDetail")
    private var studentProgramDetail: StudentProgramDetail
)
