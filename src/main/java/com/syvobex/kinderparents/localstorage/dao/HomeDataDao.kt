/*
 * Keeps the home data table: an insert that replaces on conflict, a LiveData read, and a delete of
 * all rows.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import com.syvobex.kinderparents.model.home.HomeDataModel

@Dao
interface HomeDataDao{

    @Insert(onConflict = REPLACE)
    suspend fun insert(model:HomeDataModel)

    @Query("select * from home_data_model")
    fun getAll(): LiveData<HomeDataModel>

    /**
     * This is not a suspend function, so callers must run it off the main thread.
     */
    @Query("delete from home_data_model")
    fun deleteAll()
}
