/*
 * Keeps a single activity media record that callers observe through allData as LiveData and
 * replace through insert.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.ActivityMediaDao
import com.syvobex.kinderparents.model.home.ActivityMediaDataModel

class ActivityMediaDataRepo(private val activityMediaDao: ActivityMediaDao) {

    val allData: LiveData<ActivityMediaDataModel> = activityMediaDao.getAll()

    suspend fun insert(model: ActivityMediaDataModel) {
        // The table is cleared before the insert, so after this call observers see the new model
        // rather than one sitting beside an older row.
        activityMediaDao.deleteAll()
        activityMediaDao.insert(model)
    }

}
