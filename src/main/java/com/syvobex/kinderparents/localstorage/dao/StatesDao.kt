/*
 * Upserts state rows in bulk and observes the whole table as a list.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.syvobex.kinderparents.model.main.StateModel

@Dao
interface StatesDao{

    /**
     * Upsert updates rows with existing keys and inserts the rest.
     */
    @Upsert
    suspend fun insertAll(models:List<StateModel>)

    @Query("select * from StateModel")
    fun getAllStates(): LiveData<List<StateModel>>
}
