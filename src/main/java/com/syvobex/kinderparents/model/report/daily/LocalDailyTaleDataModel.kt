package com.syvobex.kinderparents.model.report.daily

/**
 * New records default to last, completed and unsynced.
 */
data class LocalDailyTaleDataModel (

    private val studentId:String = "",

    private val dailyTaleDate:String = "",

    private val isLastDailyTale:Boolean = true,

    private val isCompleted:Boolean = true,

    private val isSynced:Boolean = false,

    private val dailyTaleData:String? = null
){

    /**
     * Declared outside the constructor, so equals, hashCode and toString ignore it, and copy()
     * leaves it 0.
     */
    var id: Int = 0


    fun getStudentId() = this.studentId

    fun getDailyTaleDate() = this.dailyTaleDate

    fun isLastDailyTale() = this.isLastDailyTale

    fun isCompleted() = this.isCompleted

    fun isSynced() = this.isSynced

    fun getDailyTaleData() = this.dailyTaleData
}
