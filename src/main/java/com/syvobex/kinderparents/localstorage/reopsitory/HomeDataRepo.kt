/*
 * Holds the home data record. insert clears the table and then writes the model, while deleteData
 * only clears it.
 */
package com.syvobex.kinderparents.localstorage.reopsitory

import androidx.lifecycle.LiveData
import com.syvobex.kinderparents.localstorage.dao.HomeDataDao
import com.syvobex.kinderparents.model.home.HomeDataModel

class HomeDataRepo(private val homeDataDao: HomeDataDao) {

    val allData: LiveData<HomeDataModel> = homeDataDao.getAll()

    suspend fun insert(model: HomeDataModel) {
        // Clearing comes first, so observers of allData then get only the newly inserted model.
        homeDataDao.deleteAll()
        homeDataDao.insert(model)
    }

    fun deleteData (){
        homeDataDao.deleteAll()
    }



}
