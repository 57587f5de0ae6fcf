/*
 * Gives access to the student table through an abstract class, so it can hold a concrete helper
 * alongside the queries Room generates.
 */
package com.syvobex.kinderparents.localstorage.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import com.syvobex.kinderparents.extension.getDistinct
import com.syvobex.kinderparents.model.StudentModel

@Dao
abstract class StudentDao {

    @Insert(onConflict = REPLACE)
    abstract suspend fun insert(model:StudentModel)

    /**
     * Returns only rows whose status_id_fk equals 2.
     */
    @Query("select * from StudentModel where status_id_fk = 2")
    abstract fun getAll(): LiveData<StudentModel>

    /**
     * This method is concrete, so Room does not generate it; it wraps getAll through the
     * getDistinct extension.
     */
    fun getAllByIdDistinctLiveData(): LiveData<StudentModel> {
        return getAll().getDistinct()
    }

    @Query("delete from StudentModel")
    abstract fun deleteAll()
}
