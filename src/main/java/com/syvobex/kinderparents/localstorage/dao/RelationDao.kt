/*
 * Upserts relation rows and observes them ordered by weight, highest first.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.syvobex.kinderparents.model.main.RelationsModel

@Dao
interface RelationDao{

    /**
     * Rows with existing keys are updated in place, and new ones are inserted.
     */
    @Upsert
    suspend fun insertAll(models:List<RelationsModel>)

    @Query("select * from RelationsModel order by weight DESC")
    fun getAllRelations(): LiveData<List<RelationsModel>>
}
