package com.syvobex.kinderparents.model.report.daily

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New records default to last, completed and unsynced.
 */
@Entity(tableName = "local_daily_tale_data_model")
data class LocalDailyTaleDataModel (

    @ColumnInfo(name = "student_id") private val studentId:String = "",

    @ColumnInfo(name = "tale_date") private val dailyTaleDate:String = "",

    private val isLastDailyTale:Boolean = true,

    private val isCompleted:Boolean = true,

    private val isSynced:Boolean = false,

    private val dailyTaleData:String? = null
){

    /**
     * Declared outside the constructor, so equals, hashCode and toString ignore it, and copy()
     * leaves it 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * Columns DailyTaleDao names besides isSynced; the app never sets them. isDeleted true lets
     * "(isDeleted or isSynced)" pass unsynced date rows; is_synced 0 lets delete(studentId, date)
     * clear every row of that date.
     */
    var isDeleted: Boolean = true
    @ColumnInfo(name = "is_synced") var syncedColumn: Boolean = false


    fun getStudentId() = this.studentId

    fun getDailyTaleDate() = this.dailyTaleDate

    fun isLastDailyTale() = this.isLastDailyTale

    fun isCompleted() = this.isCompleted

    fun isSynced() = this.isSynced

    fun getDailyTaleData() = this.dailyTaleData
}
