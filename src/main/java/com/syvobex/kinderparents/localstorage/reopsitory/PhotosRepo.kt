/*
 * Keeps one photos record observable through allData. insert wipes the table before writing the
 * new model, so the old record is not kept beside it.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.PhotosDao
import com.syvobex.kinderparents.model.photos.PhotosDataModel

class PhotosRepo(private val photosDao: PhotosDao) {

    val allData: LiveData<PhotosDataModel> = photosDao.getAll()

    suspend fun insert(model: PhotosDataModel) {
        photosDao.deleteAll()
        photosDao.insert(model)
    }

}
