/*
 * Stores and observes feeding type rows; inserting a row whose key already exists replaces it.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import com.syvobex.kinderparents.model.main.FeedingTypeModel

@Dao
interface FeedingTypeDao{

    @Insert(onConflict = REPLACE)
    suspend fun insertAll(model:List<FeedingTypeModel>)

    /**
     * Emits the full list again each time the table changes.
     */
    @Query("select * from FeedingTypeModel")
    fun getAll(): LiveData<List<FeedingTypeModel>>
}
