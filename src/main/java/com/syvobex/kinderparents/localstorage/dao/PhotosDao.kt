/*
 * Room access for photos data: an insert that replaces on conflict, a LiveData read, and a delete
 * of all rows.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import com.syvobex.kinderparents.model.photos.PhotosDataModel

@Dao
interface PhotosDao{

    @Insert(onConflict = REPLACE)
    suspend fun insert(model:PhotosDataModel)

    @Query("select * from photos_data_model")
    fun getAll(): LiveData<PhotosDataModel>

    /**
     * Runs synchronously, and the database builder does not allow main-thread queries.
     */
    @Query("delete from photos_data_model")
    fun deleteAll()
}
