/*
 * Caches lunch menus for each student and date, with lookup and removal by that pair.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel

@Dao
interface LunchMenuPlanDao {

    @Insert(onConflict = REPLACE)
    suspend fun insert(model: LocalLunchMenuModel)

    /**
     * Both student_id and date must match. The LiveData emits null while no matching row exists.
     */
    @Query("select * from local_lunch_menu_model where student_id = :studentId and date = :date")
    fun getLunchMenuByDate(studentId: String,date: String): LiveData<LocalLunchMenuModel>

    /**
     * Deletes every row for that student and date.
     */
    @Query("delete from local_lunch_menu_model where student_id == :studentId and date = :date")
    fun delete(studentId: String, date: String)
}
