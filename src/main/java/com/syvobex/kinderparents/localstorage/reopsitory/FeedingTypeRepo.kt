/*
 * Exposes the stored feeding types as an observable LiveData list and writes a whole list in one
 * insertAll call without deleting anything first.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.FeedingTypeDao
import com.syvobex.kinderparents.model.main.FeedingTypeModel

class FeedingTypeRepo(private val feedingTypeDao: FeedingTypeDao) {

    val allData: LiveData<List<FeedingTypeModel>> = feedingTypeDao.getAll()

    suspend fun insert(list: List<FeedingTypeModel>) {
        feedingTypeDao.insertAll(list)
    }

}
