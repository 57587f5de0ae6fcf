/*
 * Room access to the activity media table: an insert that replaces on conflict, an observable
 * read, and a clear of all rows.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import com.syvobex.kinderparents.model.home.ActivityMediaDataModel

@Dao
interface ActivityMediaDao {

    @Insert(onConflict = REPLACE)
    suspend fun insert(model: ActivityMediaDataModel)

    /**
     * The LiveData re-emits whenever the table changes and maps the result to a single row.
     */
    @Query("select * from activity_media_data_model")
    fun getAll(): LiveData<ActivityMediaDataModel>

    @Query("delete from activity_media_data_model")
    fun deleteAll()
}
