/*
 * Room queries for stored daily tale records, keyed by student and tale date and tracked with
 * synced and deleted flags. Reads return LiveData, while writes replace, upsert, flag or delete
 * rows.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Upsert
import com.syvobex.kinderparents.model.report.daily.LocalDailyTaleDataModel

@Dao
interface DailyTaleDao {
    @Insert(onConflict = REPLACE)
    suspend fun insert(model: LocalDailyTaleDataModel)

    /**
     * Ascending isSynced puts unsynced rows first, then the newest tale_date. With limit 1 only
     * one row comes back, so an older unsynced tale wins over a newer synced one.
     */
    @Query("select * from local_daily_tale_data_model order by isSynced, tale_date DESC limit 1")
    fun getAll(): LiveData<LocalDailyTaleDataModel>

    /**
     * Lists only rows flagged as deleted or synced, newest first.
     */
    @Query("select * from local_daily_tale_data_model where student_id = :studentId and (isDeleted or isSynced)order by tale_date DESC")
    fun getAllDailyTale(studentId: String): LiveData<List<LocalDailyTaleDataModel>>

    @Query("select * from local_daily_tale_data_model where student_id = :studentId and (isDeleted or isSynced) order by tale_date DESC limit :limit")
    fun getLastDailyTale(studentId: String, limit: Int): LiveData<List<LocalDailyTaleDataModel>>

    @Query("select * from local_daily_tale_data_model where student_id = :studentId and  tale_date =:date ")
    fun getDailyTale(studentId: String, date: String): LiveData<LocalDailyTaleDataModel>

    /**
     * Upsert inserts rows with new keys and updates rows with existing keys in place.
     */
    @Upsert
    suspend fun insertAll(models: List<LocalDailyTaleDataModel>)

    @Query("delete from local_daily_tale_data_model where student_id == :studentId and is_synced = 0 and tale_date = :date")
    fun delete(studentId: String, date: String)

    /**
     * Sets isSynced on every row of the student whose isDeleted matches the argument.
     */
    @Query("update  local_daily_tale_data_model set isSynced = :isSynced where student_id == :studentId and isDeleted = :isDeleted")
    fun update(studentId: String, isSynced: Boolean, isDeleted: Boolean)

    /**
     * Returns the number of rows removed.
     */
    @Query("delete from local_daily_tale_data_model where student_id == :studentId and isSynced = :isSynced and isDeleted = :isDeleted")
    fun delete(studentId: String, isSynced: Boolean, isDeleted: Boolean): Int
}
